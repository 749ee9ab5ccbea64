/*
 * Requests the account's activation state under flag 50087 and acts on the parsed ActiatingBean.
 * Codes 0 and 3 call back and show a toast. Codes 1 and 2 store the code in the "popgame"
 * preferences and show HebeiDialog, and code 1 also sends a personal-info request with flag 50050.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ActiatingBean;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class UserActiatingHandler extends BaseHandler {
	/**
	 * Shadows the inherited context with the same value passed to super.
	 */
	Context context;
	UserActiatingInterface userActiatingInterface;
	/**
	 * Created on the first activation code 1 and reused afterwards.
	 */
	private DCPersonInfoHandler personinfoHandler;
	public UserActiatingHandler(Context context,UserActiatingInterface userActiatingInterface) {
		super(context, null);
		this.context = context;
		this.userActiatingInterface=userActiatingInterface;
	}

	@Override
	public void onSuccess(Object result, Object taskflag) {
		super.onSuccess(result, taskflag);
		String statuscode = (String)taskflag;
		if(statuscode.equals("50087")){
			String response = (String)result;
			ResultData<ActiatingBean> resultData = new ResultData<ActiatingBean>();
			Type type = new TypeToken<ResultData<ActiatingBean>>() {}.getType();
			resultData = (ResultData<ActiatingBean>) GsonUtil.fromJson(response, type);
			// Any nonzero status with data counts as success; status 0 or missing data goes to the
			// else branch.
			if(resultData.getStatus()!=0&&resultData.getData()!=null){
				// Ownership_place is written to the inherited sp before the switch; cases 1 and 2
				// then reassign sp to the "popgame" preferences.
				SharedPreferences.Editor editors = sp.edit();
				editors.putString("Ownership_place", resultData.getData().getOwnership_place());
				editors.commit();
				String msg = resultData.getMsg();
				// is_activation must be numeric text or parseInt throws NumberFormatException;
				// values outside 0 to 3 change nothing beyond Ownership_place.
				switch (Integer.parseInt(resultData.getData().getIs_activation())) {
				case 0://未激活用户
					userActiatingInterface.userActiatingCallBack();
					toast(context.getApplicationContext().getResources().getString(
							R.string.not_active));
					break;
				case 1:
					sp = context.getSharedPreferences(
							"popgame", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("is_activation", resultData.getData().getIs_activation());
					editor.commit();
					UtilTools.HebeiDialog(context, msg, userActiatingInterface);
					visitPersonInfo();
					break;
				case 2:
					sp = context.getSharedPreferences(
							"popgame", Context.MODE_PRIVATE);
					SharedPreferences.Editor editors2 = sp.edit();
					editors2.putString("is_activation", resultData.getData().getIs_activation());
					editors2.commit();
					UtilTools.HebeiDialog(context, msg, userActiatingInterface);
					break;
				case 3://未绑定手机
					userActiatingInterface.userActiatingCallBack();
					toast(context.getApplicationContext().getResources().getString(
							R.string.not_bind_phone));
					break;
				default:
					break;
				}
			}else{
				// Status 0 with data still stores is_activation and shows the server message; with
				// no data nothing happens.
				if(resultData!=null&&resultData.getData()!=null){
					sp = context.getSharedPreferences(
							"popgame", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("is_activation", resultData.getData().getIs_activation());
					editor.commit();
					toast(resultData.getMsg());
				}
				
			}
		}
	}
	
	/**
	 * Sends the stored user id (empty string when none is saved), IMSI and SIM serial under flag
	 * 50087. The reply arrives in onSuccess or onFailure.
	 */
	public void activatingAccountAction(){
		Map<String, Object> paramMap = new HashMap<String, Object>(); 
		paramMap.put("id", sp.getString("id", ""));
		paramMap.put("imsi", UtilTools.getPhoneIMSI(context));
		paramMap.put("imsn", UtilTools.getPhoneSimSerialNumber(context));
		stratAction(paramMap, "50087",
				"http://server.example/i.php?a=50087");
	}
	
	private void toast(String msg) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFailure(Throwable error, String responseBody, Object taskflag) {
		super.onFailure(error, responseBody, taskflag);
		String statuscode = (String)taskflag;
		if (statuscode.equals("50087")) {
			toast(context.getApplicationContext().getResources().getString(
					R.string.open_fail_text));
		}
	}

	@Override
	public void cancleRequestListener() {
		
	}
	
	/**
	 * Reads id and ss_id, each defaulting to empty, from its own "popgame" preferences instance.
	 * The request's result is not handled in this class.
	 */
	private void visitPersonInfo(){
		SharedPreferences sp = context.getSharedPreferences(
				"popgame", Context.MODE_PRIVATE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		
		//玩家个人信息接口
		if (personinfoHandler == null) {
			personinfoHandler = new DCPersonInfoHandler(context, null);
		}
		personinfoHandler.stratAction(map, "50050", "http://server.example/i.php?a=50050");
	}
	
	public interface UserActiatingInterface{
		public void userActiatingCallBack();
	}
}
