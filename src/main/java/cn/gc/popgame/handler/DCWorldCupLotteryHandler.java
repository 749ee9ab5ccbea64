/*
 * Receives network callbacks for the lottery screen and forwards results to FootballActivity by
 * refresh code. After checkStatus accepts a result, its task tag picks the code: 50200 gives
 * 100020, 50201 gives 100030, 50002 gives 100040. Any failure is sent with code 400 and the error
 * message. The context passed in must be a FootballActivity and task tags must be Strings, or the
 * casts throw.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.SharedPreferences;

import cn.gc.popgame.tools.net.task.OnTasksListener;
import cn.gc.popgame.ui.activity.FootballActivity;

public class DCWorldCupLotteryHandler extends BaseHandler implements  OnTasksListener 
{
	private Context mContext;
	public SharedPreferences sp;
	
	public DCWorldCupLotteryHandler(Context ctx) {
		super(ctx, null);
		this.mContext = ctx;
		sp = this.mContext.getSharedPreferences("popgame", Context.MODE_PRIVATE);
	}
	/**
	 * Casts the tag to String; a non-String tag throws ClassCastException.
	 */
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
			 if(changeString(taskflag).equals("50200")){//抽奖请求接口
				((FootballActivity)this.mContext).viewRefresh(100020, result);
			 }else if(changeString(taskflag).equals("50201")){//抽奖结果请求接口
				((FootballActivity)this.mContext).viewRefresh(100030, result);
			 }else if(changeString(taskflag).equals("50002")){//请求我的夺宝列表
				((FootballActivity)this.mContext).viewRefresh(100040, result);
			 }else if(changeString(taskflag).equals("50002")){//请求我的夺宝列表
				((FootballActivity)this.mContext).viewRefresh(100040, result);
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
