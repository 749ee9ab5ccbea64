/*
 * Dispatches replies to the login, registration and password activities that hold the handler,
 * keyed by task flag. Most flags map to one fixed activity and view code. Flag 50080 instead picks
 * among LoginActivity, OneKeyRegistActivity and BootstrpViewPagerActivity by context type. Every
 * failure passes code 400 with the message.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.BootstrpViewPagerActivity;
import cn.gc.popgame.ui.activity.GetPasswordActivity;
import cn.gc.popgame.ui.activity.LoginActivity;
import cn.gc.popgame.ui.activity.NewRegisterActivity;
import cn.gc.popgame.ui.activity.OneKeyRegistActivity;

public class LoginHandler extends BaseHandler {

    /**
     * Holds the same Context given to super; every routing cast uses it.
     */
    private Context mContext;

    public LoginHandler(Context context) {
        super(context, null);
        mContext = context;
    }

    /**
     * Casts the task flag to String; a non-String flag throws ClassCastException, and a null one
     * fails at the following equals call.
     */
    private String changeString(Object taskflag) {
        String str = (String) taskflag;
        return str;
    }

    @Override
    public void onSuccess(Object result, Object taskflag) {
        super.onSuccess(result, taskflag);
        // Fixed routes: 50082 and 50081 go to NewRegisterActivity with codes 1000110 and 1000210;
        // 50083 and 50055 go to GetPasswordActivity with 100013 and 100014; 50054 and 50084 go to
        // LoginActivity with 1200 and 100020.
        if (changeString(taskflag).equals("50080")) {
            // If the context is none of the three types, the 50080 success is dropped.
            if (mContext instanceof LoginActivity) {
                ((LoginActivity) mContext).viewRefresh(100010, result);
            } else if (mContext instanceof OneKeyRegistActivity) {
                ((OneKeyRegistActivity) mContext).viewRefresh(100010, result);
            } else if (mContext instanceof BootstrpViewPagerActivity) {
                ((BootstrpViewPagerActivity) mContext).viewRefresh(100010, result);

            }

        } else if (changeString(taskflag).equals("50082")) {
            ((NewRegisterActivity) mContext).viewRefresh(1000110, result);
        } else if (changeString(taskflag).equals("50083")) {
            ((GetPasswordActivity) mContext).viewRefresh(100013, result);
        } else if (changeString(taskflag).equals("50055")) {
            ((GetPasswordActivity) mContext).viewRefresh(100014, result);
        } else if (changeString(taskflag).equals("50081")) {
            ((NewRegisterActivity) mContext).viewRefresh(1000210, result);
        } else if (changeString(taskflag).equals("50054")) {
            ((LoginActivity) mContext).viewRefresh(1200, result);
        } else if (changeString(taskflag).equals("50084")) {
            ((LoginActivity) mContext).viewRefresh(100020, result);
        } else if (changeString(taskflag).equals("50082")) {
            ((NewRegisterActivity) mContext).viewRefresh(1000110, result);
        }

    }

    @Override
    public void onFailure(Throwable error, String msg, Object taskflag) {
        super.onFailure(error, msg, taskflag);
        // Failure routing reuses each flag's success target, so the context type must match or the
        // cast throws.
        if (changeString(taskflag).equals("50080")) {
            // On failure, 50080 reaches only LoginActivity or BootstrpViewPagerActivity; a
            // OneKeyRegistActivity context gets no callback.
            if (mContext instanceof LoginActivity) {
                ((LoginActivity) mContext).viewRefresh(400, msg);
            } else if (mContext instanceof BootstrpViewPagerActivity) {
                ((BootstrpViewPagerActivity) mContext).viewRefresh(400, msg);
            }
        } else if (changeString(taskflag).equals("50082")) {
            ((NewRegisterActivity) mContext).viewRefresh(400, msg);
        } else if (changeString(taskflag).equals("50081")) {
            ((NewRegisterActivity) mContext).viewRefresh(400, msg);
        } else if (changeString(taskflag).equals("50054")) {
            ((LoginActivity) mContext).viewRefresh(400, msg);
        } else if (changeString(taskflag).equals("50083")) {
            ((GetPasswordActivity) mContext).viewRefresh(400, msg);
        } else if (changeString(taskflag).equals("50055")) {
            ((GetPasswordActivity) mContext).viewRefresh(400, msg);
        } else if (changeString(taskflag).equals("50084")) {
            ((LoginActivity) mContext).viewRefresh(400, msg);
        } else if (changeString(taskflag).equals("50082")) {
            ((NewRegisterActivity) mContext).viewRefresh(400, msg);

        }
    }

    @Override
    public void cancleRequestListener() {

    }

}
