/*
 * Shows gift packages as rows with a title, an optional category, a "new" marker, a claim count
 * and a claim button. The button's label and enabled state follow each item's gift code status.
 * Tapping the button checks login first: a guest gets a CustomDialog that can open LoginActivity,
 * while a logged-in user triggers getGiftPackage. getGiftPackage reads the stored user id from the
 * "popgame" preferences and sends the user and gift ids through a new GiftPackageHandler. The
 * isShow flag passed to the constructor decides whether the "new" marker can appear at all.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.GiftPackageInfo;
import cn.gc.popgame.handler.GiftPackageHandler;
import cn.gc.popgame.ui.activity.LoginActivity;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.utils.AnimateFirstDisplayListener;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.StringUtils;
import cn.gc.popgame.utils.UtilTools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftPackageAdapter extends BaseAdapter {
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	List<GiftPackageInfo> giftPackageInfos;
	LayoutInflater mInflater;
	Context context;
	DisplayImageOptions options;
	/**
	 * Set once at construction; when false, no row shows the new_gift_package marker, whatever its
	 * newflag says.
	 */
	private boolean isShow ;

	public GiftPackageAdapter(Context context,
			List<GiftPackageInfo> giftPackageInfos,boolean isShow) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.giftPackageInfos = giftPackageInfos;
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_loading)
				.showImageForEmptyUri(R.drawable.default_loading)
				.showImageOnFail(R.drawable.default_loading).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		this.isShow = isShow;
	}

	@Override
	public int getCount() {
		return giftPackageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return giftPackageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when there is nothing to recycle. Its views are found once and
		// kept in the tag, and later binds read them back from there.
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.gift_package_list_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.titleTextView = (TextView) contentView
					.findViewById(R.id.game_title);
			viewHolder.giftDate = (TextView) contentView
					.findViewById(R.id.gift_date);
			viewHolder.gameType = (TextView) contentView
					.findViewById(R.id.game_type);
			viewHolder.downloadButton = (Button) contentView
					.findViewById(R.id.download_button);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}

		final GiftPackageInfo gameInfo = giftPackageInfos.get(position);

		viewHolder.titleTextView.setText(gameInfo.getName());
		// 游戏类型
		if (TextUtils.isEmpty(gameInfo.getGame_cate())) {
			viewHolder.gameType.setVisibility(View.GONE);
		} else {
			viewHolder.gameType.setText(gameInfo.getGame_cate());
			viewHolder.gameType.setVisibility(View.VISIBLE);
		}
		
		// setCompoundDrawables draws nothing without bounds, so the drawable is given its minimum
		// size first. A new Drawable is fetched on every bind.
		Drawable falg = context.getResources().getDrawable(R.drawable.new_gift_package);
		falg.setBounds(0, 0, falg.getMinimumWidth(),falg.getMinimumHeight()); 
		// The marker needs both newflag 1 and isShow. Otherwise the drawables are cleared, because
		// a recycled row could still carry the marker from its last item.
		if(gameInfo.getNewflag() == 1 &&  isShow){
			viewHolder.titleTextView.setCompoundDrawables(null, null, falg, null);
		}else {
			viewHolder.titleTextView.setCompoundDrawables(null, null, null, null);
		}
		// Builds the "claimed N times" line as HTML so the count from getUsed stands out in a
		// second colour.
		String giftRestDate = "<span><font color=\"#767676\">已领：</font><font color=\"#ff8400\">"
				+ gameInfo.getUsed()
				+ "</font><font color=\"#767676\">次</font></span>";
		viewHolder.giftDate.setText(Html.fromHtml(giftRestDate));
		// 1 means already claimed (disabled), 2 means claimable (enabled) and 3 means none left
		// (disabled). Any other value leaves the text and enabled state from the row's previous
		// item.
		switch (gameInfo.getGift_code_status()) {
		case 1:
			viewHolder.downloadButton.setText(R.string.get_already);
			viewHolder.downloadButton.setEnabled(false);
			break;
		case 2:
			viewHolder.downloadButton.setText(R.string.get_text);
			viewHolder.downloadButton.setEnabled(true);
			break;
		case 3:
			viewHolder.downloadButton.setText(R.string.get_over);
			viewHolder.downloadButton.setEnabled(false);
			break;
		}
		// A new listener is set on every bind and captures this position's gameInfo, so a recycled
		// button acts on the item it now shows.
		viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				boolean isLogined = UtilTools.isLogin(context);
				if (!isLogined) {
					// The confirm callback opens LoginActivity with activity_jump set to true via
					// UtilTools.startActivityByCheckNetWork. The cancel listener is null, so
					// cancelling runs no code here.
					CustomDialog exitDialog = new CustomDialog(
							context,
							null,
							new StringBuilder()
									.append(context
											.getString(R.string.only_login_user))
									.append("|center").toString(), null, null,
							context.getString(R.string.gift_login_soon),
							context.getString(R.string.gift_login_cancle),
							new CustomDialog.CallBackListener() {

								@Override
								public void callBack() {
									Intent intent = new Intent(context,
											LoginActivity.class);
									intent.putExtra("activity_jump", true);
									UtilTools.startActivityByCheckNetWork(
											context, intent);
								}
							}, null);
					exitDialog.show();
				} else {
					getGiftPackage(gameInfo.getId());
				}
			}
		});
		return contentView;
	}

	private class ViewHolder {
		TextView titleTextView;
		TextView gameType;
		TextView giftDate;
		Button downloadButton;
	}

	GiftPackageHandler giftPackageHandler;

	private void getGiftPackage(String giftId) {
		// An empty gift id shows the data_error toast, closes the current activity through
		// AppManager and sends no request.
		if (StringUtils.isEmpty(giftId)) {
			Toast.makeText(context, context.getString(R.string.data_error),
					Toast.LENGTH_SHORT).show();
			AppManager.getAppManager().finishActivity();
			return;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"popgame", 0);
		// Falls back to an empty string when no id is stored, and the request is still sent with
		// that value.
		String user_id = sharedPreferences.getString("id", "");
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("user_id", user_id);
		parameters.put("gift_id", giftId);
		// Each claim creates a new handler and overwrites the field. The "50027" code and its URL
		// are passed together to stratAction.
		giftPackageHandler = new GiftPackageHandler(context);
		giftPackageHandler.stratAction(parameters, "50027", "http://api.example/i.php?a=50027");
	}
}
