/*
 * Forwards gift-package home data replies to whichever of two activities created the handler. The
 * context type picks the target, and each target accepts only its own task flag: 50230 for
 * GiftPackageHomeTabActivity and 50231 for GiftPackageMySpaceActivity. Success passes the result
 * with code 100010, and failure passes the message with code 400.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.GiftPackageHomeTabActivity;
import cn.gc.popgame.ui.activity.GiftPackageMySpaceActivity;
import cn.gc.popgame.ui.view.CustomDialog;

public class GetPackageHomeDataHandler extends BaseHandler {
    public GetPackageHomeDataHandler(Context context, CustomDialog.CallBackListener onCancleLogin) {
        super(context, onCancleLogin);
    }

    @Override
    public void onLoading(long total, long current) {
    }

    @Override
    public void onSuccess(Object result, Object taskflag) {
        super.onSuccess(result, taskflag);
        // Any other context type, or a flag that does not match the context, is ignored; taskflag
        // must be a String or the cast throws.
        if (context instanceof GiftPackageHomeTabActivity) {
            if (((String) taskflag).equals("50230")) {
                ((GiftPackageHomeTabActivity) context).viewRefresh(100010, result);
            }
        } else if (context instanceof GiftPackageMySpaceActivity) {
            if (((String) taskflag).equals("50231")) {
                ((GiftPackageMySpaceActivity) context).viewRefresh(100010, result);
            }
        }

    }

    @Override
    public void onFailure(Throwable error, String msg, Object taskflag) {
        super.onFailure(error, msg, taskflag);
        if (context instanceof GiftPackageHomeTabActivity) {
            if (((String) taskflag).equals("50230")) {
                ((GiftPackageHomeTabActivity) context).viewRefresh(400, msg);
            }
        } else if (context instanceof GiftPackageMySpaceActivity) {
            if (((String) taskflag).equals("50231")) {
                ((GiftPackageMySpaceActivity) context).viewRefresh(400, msg);
            }
        }
    }

    @Override
    public void onstart() {
    }

    @Override
    public void cancleRequestListener() {
    }


}
