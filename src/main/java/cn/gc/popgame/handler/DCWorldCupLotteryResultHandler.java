/*
 * Handles callbacks for the lottery-result request only: a tag of 50201 that passes checkStatus is
 * sent to FootballActivity as refresh code 100050. Failures go out as code 400 with the message,
 * and the context must be a FootballActivity for either cast to succeed.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.SharedPreferences;

import cn.gc.popgame.tools.net.task.OnTasksListener;
import cn.gc.popgame.ui.activity.FootballActivity;

public class DCWorldCupLotteryResultHandler extends BaseHandler implements  OnTasksListener 
{
	private Context mContext;
	public SharedPreferences sp;
	
	public DCWorldCupLotteryResultHandler(Context ctx) {
		super(ctx, null);
		this.mContext = ctx;
		sp = this.mContext.getSharedPreferences("popgame", Context.MODE_PRIVATE);
	}
	private String changeString(Object taskflag){
		String str = (String)taskflag;
		return str;
	}
	
	@Override
	public void onLoading(long total, long current) {
		
	}
	@Override
	public void onSuccess(Object result, Object taskflag)
	{
		System.out.println("result..............::::"+(String)result);
		 // Other tags, or results rejected by checkStatus, produce no refresh.
		 if(checkStatus(result,context))
		{
			 if(changeString(taskflag).equals("50201")){//抽奖结果请求接口
				((FootballActivity)this.mContext).viewRefresh(100050, result);
			 }
		}
	}

	@Override
	public void onFailure(Throwable error, String msg, Object taskflag) {
		((FootballActivity)this.mContext).viewRefresh( 400, msg);
	}
	@Override
	public void onstart() {
		
	}
	@Override
	public void cancleRequestListener() {
		
	}

}
