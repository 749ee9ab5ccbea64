/*
 * Routes login, registration and password-recovery request results by task flag to the matching
 * activity: it casts the Context to LoginActivity, RegisterActivity or GetPasswordActivity and
 * calls viewRefresh with a code and the payload.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.ui.activity.GetPasswordActivity;
import cn.gc.popgame.ui.activity.LoginActivity;
import cn.gc.popgame.ui.activity.RegisterActivity;

/**登录、注册、找回密码请求结果分发到对应界面*/
public class UpdateAppHandler extends BaseHandler
{
	/**
	 * For each flag the context must be the activity that branch casts to, or the cast throws
	 * ClassCastException.
	 */
	private Context mContext;
	public UpdateAppHandler(Context context)
	{
		super(context, null);
		mContext = context;
	}

	@Override
	public void onstart()
	{
	}

	@Override
	public void onSuccess(Object result, Object taskflag)
	{
		super.onSuccess(result, taskflag);
		// Flags not listed are ignored. Example: flag 50054 with a LoginActivity context calls
		// viewRefresh(1200, result).
		if(changeString(taskflag).equals("50080"))
		{
			((LoginActivity) mContext).viewRefresh(100010,result);
		}else if(changeString(taskflag).equals("50082"))
		{
			((RegisterActivity) mContext).viewRefresh(1000110,result);
		}else if(changeString(taskflag).equals("50083"))
		{
			((GetPasswordActivity) mContext).viewRefresh(100013,result);
		}else if(changeString(taskflag).equals("50055"))
		{
			((GetPasswordActivity) mContext).viewRefresh(100014,result);
			
		}else if(changeString(taskflag).equals("50081"))
		{
			((RegisterActivity) mContext).viewRefresh(1000210,result);
		}else if(changeString(taskflag).equals("50054"))
		{
			((LoginActivity) mContext).viewRefresh(1200,result);
		}else if(changeString(taskflag).equals("50084"))
		{
			((LoginActivity) mContext).viewRefresh(100020,result);
		}
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag)
	{
		super.onFailure(error, msg, taskflag);
		// Uses the same flag-to-activity mapping as onSuccess, but every branch passes 400 and the
		// message instead of the result.
		if(changeString(taskflag).equals("50080"))
		{
			((LoginActivity) mContext).viewRefresh(400,msg);
		}else if(changeString(taskflag).equals("50082"))
		{
			((RegisterActivity) mContext).viewRefresh(400,msg);
		}else if(changeString(taskflag).equals("50081"))
		{
			((RegisterActivity) mContext).viewRefresh(400,msg);
		}else if(changeString(taskflag).equals("50054"))
		{
			((LoginActivity) mContext).viewRefresh(400,msg);
		}else if(changeString(taskflag).equals("50083"))
		{
			((GetPasswordActivity) mContext).viewRefresh(400,msg);
		}else if(changeString(taskflag).equals("50055"))
		{
			((GetPasswordActivity) mContext).viewRefresh(400,msg);
		}else if(changeString(taskflag).equals("50084"))
		{
			((LoginActivity) mContext).viewRefresh(400,msg);
		}
	}

	@Override
	public void onLoading(long count, long current)
	{
	}

	@Override
	public void cancleRequestListener()
	{
	}

	/**
	 * A null flag makes the callers' equals call throw NullPointerException.
	 */
	private String changeString(Object taskflag)
	{
		return (String) taskflag;
	}
}
