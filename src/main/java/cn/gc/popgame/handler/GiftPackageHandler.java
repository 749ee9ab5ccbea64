/*
 * Routes gift-package replies to the activity that owns the handler, choosing the target and its
 * view code from the task flag. Flags 50009 and 50010 go to GiftPackageListActivity, 50026 and
 * 50003 go to GiftsPackageActivity, and 50027 goes to one of four activities picked by context
 * type. Failures reach the same target with code 400 and the message. A successful 50027 also
 * calls visitPersonInfo, which sends a 50050 request through a lazily created DCPersonInfoHandler.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.GiftPackageListActivity;
import cn.gc.popgame.ui.activity.GiftsPackageActivity;
import cn.gc.popgame.ui.activity.SpecialListActivity;
import cn.gc.popgame.ui.activity.SpecialListNewActivity;

import java.util.HashMap;
import java.util.Map;

public class GiftPackageHandler extends BaseHandler {
    /**
     * Created on the first 50027 success and reused for every later one.
     */
    private DCPersonInfoHandler personinfoHandler;

    public GiftPackageHandler(Context context) {
        super(context, null);
    }

    private String changeString(Object taskflag) {
        String str = (String) taskflag;
        return str;
    }

    @Override
    public void onSuccess(Object result, Object taskflag) {
        super.onSuccess(result, taskflag);
        // Each branch casts context to a fixed activity type, so the handler must be built with
        // the matching activity or a ClassCastException follows; unknown flags are ignored.
        if (changeString(taskflag).equals("50009")) {
            ((GiftPackageListActivity) context).viewRefresh(100030, result);
        } else if (changeString(taskflag).equals("50026")) {
            ((GiftsPackageActivity) context).viewRefresh(100031, result);
        } else if (changeString(taskflag).equals("50027")) {
            // The 50050 request goes out before the view update and only on success, never from
            // onFailure.
            visitPersonInfo();
            // SpecialListActivity and SpecialListNewActivity both receive code 10055, and any
            // unmatched context is cast to GiftPackageListActivity with code 100033.
            if (context instanceof GiftsPackageActivity) {
                ((GiftsPackageActivity) context).viewRefresh(100032, result);
            } else if (context instanceof SpecialListActivity) {
                ((SpecialListActivity) context).viewRefresh(10055, result);
            } else if (context instanceof SpecialListNewActivity) {
                ((SpecialListNewActivity) context).viewRefresh(10055, result);
            } else {
                ((GiftPackageListActivity) context).viewRefresh(100033, result);
            }
        } else if (changeString(taskflag).equals("50010")) {
            ((GiftPackageListActivity) context).viewRefresh(100030, result);
        } else if (changeString(taskflag).equals("50003")) {
            ((GiftsPackageActivity) context).viewRefresh(100045, result);
        }
    }

    @Override
    public void onFailure(Throwable error, String msg, Object taskflag) {
        super.onFailure(error, msg, taskflag);
        if (changeString(taskflag).equals("50009")) {
            ((GiftPackageListActivity) context).viewRefresh(400, msg);
        } else if (changeString(taskflag).equals("50026")) {
            ((GiftsPackageActivity) context).viewRefresh(400, msg);
        } else if (changeString(taskflag).equals("50027")) {
            if (context instanceof GiftsPackageActivity) {
                ((GiftsPackageActivity) context).viewRefresh(400, msg);
            } else if (context instanceof SpecialListActivity) {
                ((SpecialListActivity) context).viewRefresh(400, msg);
            } else if (context instanceof SpecialListNewActivity) {
                ((SpecialListNewActivity) context).viewRefresh(400, msg);
            } else {
                ((GiftPackageListActivity) context).viewRefresh(400, msg);
            }
        } else if (changeString(taskflag).equals("50010")) {
            ((GiftPackageListActivity) context).viewRefresh(400, msg);
        } else if (changeString(taskflag).equals("50003")) {
            ((GiftsPackageActivity) context).viewRefresh(400, msg);
        }
    }

    @Override
    public void cancleRequestListener() {

    }

    /*访问个人信息*/
    private void visitPersonInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Both values come from sp with an empty-string default, so a missing id or ss_id is still
        // sent as a key with an empty value.
        map.put("id", sp.getString("id", ""));
        map.put("ss_id", sp.getString("ss_id", ""));

        if (personinfoHandler == null) {
            personinfoHandler = new DCPersonInfoHandler(context, null);
        }
        personinfoHandler.stratAction(map, "50050", "http://service.example/i.php?a=50050");
    }

}
