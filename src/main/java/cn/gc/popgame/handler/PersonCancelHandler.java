/*
 * Builds and sends a signed request itself, outside BaseHandler, and routes the 50084 reply to the
 * screen that created it. stratAction adds the action and MAC address to the map, signs it with
 * the stored secret, registers this object as the NetEngine listener, then sends GET for flag
 * 50050 or POST for any other flag. onSuccess and onFailure act only on flag 50084.
 */
package cn.gc.popgame.handler;

import android.content.Context;
import android.content.SharedPreferences;

import cn.gc.popgame.tools.net.NetEngine;
import cn.gc.popgame.tools.net.task.OnTasksListener;
import cn.gc.popgame.ui.activity.GameHall;
import cn.gc.popgame.ui.activity.ListenBackBaseActivity;
import cn.gc.popgame.utils.SHA;
import cn.gc.popgame.utils.UtilTools;

import java.util.HashMap;
import java.util.Map;

public class PersonCancelHandler implements OnTasksListener
{
    // 上下文
    private Context mContext;
    public SharedPreferences sp;

    public PersonCancelHandler(Context context)
    {
        this.mContext = context;
        // The private "popgame" preferences supply the signing secret.
        sp = this.mContext.getSharedPreferences("popgame", Context.MODE_PRIVATE);
    }

    
    public void stratAction(Map<String, Object> map, Object taskflag, String adrss,String params) {
        try {
            map.put("a", params);
            map.put("mac",UtilTools.getMacAddress(mContext));
            // The map must be a HashMap for this cast; the sign entry is added after signing, so
            // it is not part of its own input.
            String sign = SHA.getSignature((HashMap) map, sp.getString("secret", ""));
            map.put("sign", sign);
            //建立网络引擎
            NetEngine.getNetEngine().setOnTasksListener(this);
            if(changeString(taskflag).equals("50050")){
                NetEngine.getNetEngine().get(map, taskflag, adrss);
            }else {
                NetEngine.getNetEngine().post(map, taskflag, adrss);
            }
        }catch (Exception e)
        {
            // Any exception is only printed and is not passed to the caller.
            e.printStackTrace();
        }
    }

    private String changeString(Object taskflag){
        String str = (String) taskflag;
        return str;
    }

    @Override
    public void onLoading(long total, long current)
    {

    }

    @Override
    public void onSuccess(Object result, Object taskflag)
    {
        if (changeString(taskflag).equals("50084")) {
            if (mContext instanceof ListenBackBaseActivity) {
                ((ListenBackBaseActivity) mContext).refreshView(1, result);
            } else if (mContext instanceof GameHall) {
                ((GameHall) mContext).viewRefresh(7, result);
            }

        }
    }

    @Override
    public void onFailure(Throwable error, String msg, Object taskflag)
    {
        if (changeString(taskflag).equals("50084")) {
            // GameHall receives code 7 for both success and failure, with the result or the
            // message; ListenBackBaseActivity gets 1 or 404.
            if (mContext instanceof ListenBackBaseActivity) {
                ((ListenBackBaseActivity) mContext).refreshView(404, msg);
            } else if (mContext instanceof GameHall) {
                ((GameHall) mContext).viewRefresh(7, msg);
            }
        }
    }

    @Override
    public void onstart()
    {
    }
}
