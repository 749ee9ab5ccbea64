/*
 * Delivers gift-package data over two routes: flag 50009 goes to GiftPackageListActivity with code
 * 100030, and flag 50026 goes to GiftsPackageActivity with code 100031. Failures send code 400
 * with the message instead. Other flags are ignored, and the context must match the flag's
 * activity type or the cast throws.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.GiftPackageListActivity;
import cn.gc.popgame.ui.activity.GiftsPackageActivity;

public class GiftpackageCacheHandler extends BaseHandler {

    public GiftpackageCacheHandler(Context context) {
        super(context, null);
    }

    private String changeString(Object taskflag) {
        String str = (String) taskflag;
        return str;
    }

    @Override
    public void onSuccess(Object result, Object taskflag) {
        super.onSuccess(result, taskflag);
        if (changeString(taskflag).equals("50009")) {
            ((GiftPackageListActivity) context).viewRefresh(100030, result);
        } else if (changeString(taskflag).equals("50026")) {
            ((GiftsPackageActivity) context).viewRefresh(100031, result);
        }

    }

    @Override
    public void onFailure(Throwable error, String msg, Object taskflag) {
        super.onFailure(error, msg, taskflag);
        if (changeString(taskflag).equals("50009")) {
            ((GiftPackageListActivity) context).viewRefresh(400, msg);
        } else if (changeString(taskflag).equals("50026")) {
            ((GiftsPackageActivity) context).viewRefresh(400, msg);
        }
    }

    @Override
    public void cancleRequestListener() {

    }

}
