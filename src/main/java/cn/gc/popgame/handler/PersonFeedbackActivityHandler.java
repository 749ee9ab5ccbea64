/*
 * Passes replies to PersonFeedbackActivity, which the context must be, since each callback casts
 * it without a type check.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.PersonFeedbackActivity;

public class PersonFeedbackActivityHandler extends BaseHandler
{
    // 上下文
    private Context mContext;

    public PersonFeedbackActivityHandler(Context context)
    {
        super(context, null);
        this.mContext = context;
    }

    private String changeString(Object taskflag)
    {
        String str = (String) taskflag;
        return str;
    }

    @Override
    public void onSuccess(Object result, Object taskflag)
    {
        super.onSuccess(result, taskflag);
        // On success, only flag 50061 reaches the view, with code 100010.
        if (changeString(taskflag).equals("50061"))
        {
            ((PersonFeedbackActivity) mContext).viewRefresh(100010, result);
        }
    }

    @Override
    public void onFailure(Throwable error, String msg, Object taskflag)
    {
        // Failures are forwarded with code 400 for any flag, not just 50061.
        super.onFailure(error, msg, taskflag);
        ((PersonFeedbackActivity) mContext).viewRefresh(400, msg);
    }

    @Override
    public void cancleRequestListener()
    {

    }
}
