/*
 * Requests game recommendations and reports the outcome through GetRecommendGameCallBack.
 * getRecommendGame sends flag 50092 only when the network is open. onSuccess parses the reply into
 * a list of GameRecommendation and calls hasRecommendCallBack for status 1 or nonRecommendCallBcak
 * for status 0; parse errors and request failures also end in nonRecommendCallBcak.
 */
package cn.gc.popgame.handler;

import android.content.Context;

import cn.gc.popgame.beans.GameRecommendation;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetRecommendGameHandler extends BaseHandler {
    private Context mContext;
    /**
     * Must be non-null, since every outcome for flag 50092 calls it without a check.
     */
    GetRecommendGameCallBack getRecommendGameCallBack;

    public GetRecommendGameHandler(Context context, GetRecommendGameCallBack getRecommendGameCallBack) {
        super(context, null);
        mContext = context;
        this.getRecommendGameCallBack = getRecommendGameCallBack;
    }

    private String changeString(Object taskflag) {
        String str = (String) taskflag;
        return str;
    }

    @Override
    public void onLoading(long total, long current) {

    }

    @Override
    public void onSuccess(Object result, Object taskflag) {
        String json = (String) result;
        super.onSuccess(result, taskflag);
        if (changeString(taskflag).equals("50092")) {
            try {
                ResultData<List<GameRecommendation>> rusult = new ResultData<List<GameRecommendation>>();
                Type type = new TypeToken<ResultData<List<GameRecommendation>>>() {
                }.getType();
                rusult = GsonUtil.gson.fromJson(json, type);
                // A status other than 0 or 1 calls neither method, so the caller hears nothing.
                if (rusult.getStatus() == 0) {
                    getRecommendGameCallBack.nonRecommendCallBcak();
                } else if (rusult.getStatus() == 1) {
                    getRecommendGameCallBack.hasRecommendCallBack(rusult.getData());
                }
            } catch (Exception e) {
                e.printStackTrace();
                getRecommendGameCallBack.nonRecommendCallBcak();
            }


        }
    }

    @Override
    public void onFailure(Throwable error, String msg, Object taskflag) {
        if (changeString(taskflag).equals("50092")) {
            getRecommendGameCallBack.nonRecommendCallBcak();
        }
    }

    @Override
    public void onstart() {

    }

    @Override
    public void cancleRequestListener() {

    }

    public void getRecommendGame() {
        // When the network is closed, no request is sent and no callback ever fires.
        if (UtilTools.isOpenNetwork(context)) {
            Map<String, Object> map = new HashMap<String, Object>();
            stratAction(map, "50092", "http://service.example/i.php?a=50092");
        }
    }

    /**
     * hasRecommendCallBack receives the parsed data list; nonRecommendCallBcak signals status 0, a
     * failed request or an unreadable reply.
     */
    public interface GetRecommendGameCallBack {
        void hasRecommendCallBack(List<GameRecommendation> recommendation);

        void nonRecommendCallBcak();
    }
}
