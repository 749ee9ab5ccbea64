/*
 * Shows the personal-center page. It offers either a login button or the logged-in user's name,
 * points, candies, unread count and avatar, plus entries to the profile, messages, phone binding
 * and settings. All view updates go through handler: message 1 fills the views from the "popgame"
 * preferences, and message 2 resets them to the logged-out state. Message 1 is sent from initView,
 * onResume, the "person_infomation" broadcast and onActivityResult, so values that other screens
 * write to preferences show up here. The receiver is registered in onCreateView and unregistered
 * in onDestroy, and isSend tells the home screen button whether unread messages exist.
 */
package cn.gc.popgame.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.VersionInfo;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.ui.view.SlidingMenus;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ImageUtils;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * 个人中心主界面
 */
public class PersonInfoFragment extends Fragment implements View.OnClickListener {
	private SharedPreferences sp;
	private View view = null;// 用来存储布局中的view
	private Button bt_login = null, bt_bindPhone = null;// 登录,绑定手机
	private RelativeLayout settingLayout, pop_home_user_message_layouts;
	private ImageView pop_home_user_login_avatar_bnt; // 头像选择
	private TextView tv_message_count, tv_name, tv_jifen, tv_tangguo;
	/**
	 * Values shared by handler, onClick and Load_head_photo; nick and pic_url are filled by
	 * message 1 and passed on to DCPersonInfoActivity.
	 */
	String jifen = null, gender = null, pic_url = null, bg_img = null,unread = null, nick = null, photo = null;
	/**
	 * Scratch state of getLimitLengthString, reset on each call.
	 */
	private int counterOfDoubleByte;
	private LinearLayout lin_information;
	private byte[] b;

	/** 构造图片加载对象 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	
	private static long lastClickTime; // 上次点击的时间
    /**
     * Each call stores the current time in lastClickTime; onClick returns early when this reports
     * true.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();   
        long timeD = time - lastClickTime;   
        lastClickTime = time;   
        return false;   
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the view is kept so that initView and handler can look up child
		// views.
		view = inflater.inflate(R.layout.pop_myuser_center, null);
		
		// 个人信息界面的广播
		IntentFilter personIntentFilter = new IntentFilter();
		personIntentFilter.addAction("person_infomation");
		// Paired with unregisterReceiver in onDestroy; a broadcast with action person_infomation
		// triggers a refresh while the user is logged in.
		getActivity().registerReceiver(personInfoBroadcastReceiver,personIntentFilter);
		
		initView();
		return view;
	}

	private void initView() {
		sp = getActivity().getSharedPreferences("popgame", Context.MODE_PRIVATE);
		tv_message_count = (TextView)view.findViewById(R.id.tv_message_count);// 显示有无信息
		bt_login = (Button)view.findViewById(R.id.bt_login);
		bt_bindPhone = (Button)view.findViewById(R.id.bt_bindPhone);
		settingLayout = (RelativeLayout)view.findViewById(R.id.pop_home_user_set_layouts);// 设置
		pop_home_user_message_layouts = (RelativeLayout) view.findViewById(R.id.pop_home_user_message_layouts);// 我的信息
		pop_home_user_login_avatar_bnt = (ImageView) view.findViewById(R.id.pop_home_user_login_avatar_bnt);// 头像按钮
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_jifen = (TextView) view.findViewById(R.id.tv_jifen);
		tv_tangguo = (TextView) view.findViewById(R.id.tv_tangguo);
		lin_information = (LinearLayout) view.findViewById(R.id.lin_information);
		bt_login.setOnClickListener(this);
		pop_home_user_message_layouts.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		pop_home_user_login_avatar_bnt.setOnClickListener(this);
		bt_bindPhone.setOnClickListener(this);
		// 判断是否登录
		if (UtilTools.isLogin(getActivity()))
			handler.sendMessage(handler.obtainMessage(1));
	}

	/** 快速显示 */
	public void toast(int StringId) {
		Toast.makeText(getActivity(), StringId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (isFastDoubleClick()) {   
            return;   
        } 
		switch (v.getId()) {
		case R.id.pop_home_user_login_avatar_bnt:
			// The profile screen opens only when SlidingMenus.hasClickRight is set; request code 0
			// does not matter, because onActivityResult switches on resultCode.
			if (SlidingMenus.hasClickRight) {
				if (UtilTools.isLogin(getActivity())) {
					// 页面跳转,跳到用户信息更改界面
					intent = new Intent(getActivity(),DCPersonInfoActivity.class);
					// 将照片链接传给修改个人信息界面
					intent.putExtra("nick", nick);
					intent.putExtra("gender", gender);
					intent.putExtra("pic_url", pic_url);
					startActivityForResult(intent, 0);
				} else {
					handler.sendMessage(handler.obtainMessage(2));
					toast(R.string.login_ago);
				}
			}
			break;
		case R.id.bt_login:
			//页面跳转,跳到登陆界面
			Bundle bundle = new Bundle();
			// The page extra tells LoginActivity which screen started it.
			bundle.putString("page","PersonInfoFragment");
			intent.putExtras(bundle);
			intent.setClass(getActivity(),LoginActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.bt_bindPhone:
			intent = new Intent(getActivity(),BindPhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.pop_home_user_message_layouts:
			if (UtilTools.isLogin(getActivity())) {
				// 页面跳转
				intent.setClass(getActivity(),DCPersonNewsListActivity3.class);
				startActivity(intent);
			}else{
				handler.sendMessage(handler.obtainMessage(2));
				toast(R.string.login_ago);
			}
			break;
		case R.id.pop_home_user_set_layouts:
			// 页面跳转,跳转到设置页面
			intent.setClass(getActivity(),DCPersonSettingActivity2.class);
			startActivity(intent);
			break;
		}
	}
	
	/** handler的处理事件 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 已经登录了
				if (UtilTools.isLogin(getActivity())) {
					bt_login.setVisibility(View.GONE);
					lin_information.setVisibility(View.VISIBLE);
					nick = sp.getString("nick", "");
					String user = "";
					if (!TextUtils.isEmpty(nick))
						try {
							// Nicknames longer than 16 GBK bytes are cut and get "..." appended;
							// if encoding fails, user stays empty.
							user = getLimitLengthString(16, "...");
						} catch (UnsupportedEncodingException e) {
						}// 匿名名称
					else
						user = sp.getString("user", "");// 用户名
					String Ownership_place = sp.getString("Ownership_place","");
					// Points and candies default to "0"; unread defaults to empty, which hides the
					// badge the same way "0" does.
					String jifen = sp.getString("jifen", "0");
					String tangdou = sp.getString("tangdou", "0");
					String unread = sp.getString("unread_message", "");

					if (unread != null && !unread.equals("") && !unread.equals("0")) {
						// 发送广播通知首页我的界面按钮做出改变
						isSend(true);
						tv_message_count.setVisibility(View.VISIBLE);
						tv_message_count.setText(unread);
					} else {
						isSend(false);
						tv_message_count.setText("");
						tv_message_count.setVisibility(View.GONE);
					}

					// 用户的积分
					tv_jifen.setText(jifen);
					// 用户的唐果
					tv_tangguo.setText(tangdou);
					tv_name.setText(user);
					// An empty Ownership_place is taken as no bound phone, so the bind button is
					// shown.
					if (Ownership_place.equals("")){// 是否存在手机号码
						bt_bindPhone.setVisibility(View.VISIBLE);
					}else{
						bt_bindPhone.setVisibility(View.GONE);
					}
					pic_url = sp.getString("user_photo", "");
					if (pic_url != null&& !pic_url.equals(""))
						// 如果用户已经登录的情况下就展示图像信息
						Load_head_photo();
				} else {
					tv_message_count.setText("");
					tv_message_count.setVisibility(View.GONE);
				}
				break;
			// 切换账号
			case 2:
				tv_message_count.setText("");
				tv_message_count.setVisibility(View.GONE);
				bt_login.setVisibility(View.VISIBLE);
				lin_information.setVisibility(View.GONE);
				bt_bindPhone.setVisibility(View.GONE);
				// The logged-out state restores the default avatar and tells the home button that
				// there are no messages.
				pop_home_user_login_avatar_bnt.setImageDrawable(getResources().getDrawable(R.drawable.pop_home_user_login_avatar));
				isSend(false);
				break;

			// 网络请求失败
			case 100404:
				Toast.makeText(getActivity(),getResources().getString(R.string.request_network_fail),Toast.LENGTH_SHORT).show();
				break;

			// 版本更新返回响应
			case 100010:
				// Parses a ResultData<VersionInfo> reply; a status other than 1 shows
				// soft_update_no.
				String json = msg.obj.toString();
				new ResultData<VersionInfo>();
				Type type = new TypeToken<ResultData<VersionInfo>>() {
				}.getType();

				ResultData<VersionInfo> rd2 = (ResultData<VersionInfo>) GsonUtil.fromJson(json, type);
				if (rd2.getStatus() == 1) {
					int version = Integer.valueOf(rd2.getData().getVersion());// 版本号
					String url = rd2.getData().getUrl();// apk链接
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.soft_update_no), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Returning true marks every message as handled, including unknown codes.
			return true;
		}
	});

	/**
	 * 用户已经登陆的情况下加载头像
	 */
	private void Load_head_photo() {
		// 默认图片的显示方式
		DisplayImageOptions options = ImageUtils.getDisplayImageOptions(R.drawable.dc_header, R.drawable.dc_header,R.drawable.dc_header, true, true);
		// dc_header is shown while loading, for an empty URI and on failure; on success the bitmap
		// is made round by ImageUtils.toRoundBitmap before it is set.
		imageLoader.displayImage(pic_url,
				pop_home_user_login_avatar_bnt, options,new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							loadedImage = ImageUtils.toRoundBitmap(loadedImage);
							pop_home_user_login_avatar_bnt.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	
	/**注册个人界面广播*/
	private final BroadcastReceiver personInfoBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets GcConstant.Success_flag before refreshing, the same as onResume.
			if (UtilTools.isLogin(getActivity())) {
				GcConstant.Success_flag = false;
				handler.sendMessage(handler.obtainMessage(1));
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		if (UtilTools.isLogin(getActivity())) {
			GcConstant.Success_flag = false;
			handler.sendMessage(handler.obtainMessage(1));
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Dispatches on resultCode only, and each case needs non-null data. 0 refreshes from
			// preferences, 1 reloads the avatar, and 2 switches to the logged-out view when the
			// cancel extra equals "cancel".
			switch (resultCode) {
				case 0:
					if (data != null)
						handler.sendMessage(handler.obtainMessage(1));
					break;
				case 1:
					if (data != null) {
						// The photo extra is stored, and the avatar is then reloaded from pic_url.
						photo = data.getExtras().getString("photo");
						Load_head_photo();
					}
					break;
				case 2:
					if (data != null) {
						photo = data.getExtras().getString("cancel");
						if (photo != null && photo.equals("cancel"))
							handler.sendMessage(handler.obtainMessage(2));
					}
				break;
			}
	}

	/**
	 * 根据设置的长度返回需要的字符串长度 若包含有中文，则分析字符个数并判断位数
	 * 
	 * @param length
	 * @param symbol
	 * @return
	 */
	public String getLimitLengthString(int length, String symbol)throws UnsupportedEncodingException {
		// Example with limit 16, for characters whose two GBK bytes are both above 0x7F. A nick of
		// 10 such characters is 20 bytes; all of the first 16 are negative, 16 is even, so 16
		// bytes (8 characters) plus "..." are kept. For "a" followed by 8 such characters (17
		// bytes), 15 of the first 16 bytes are negative, which is odd, so the cut moves to 15
		// bytes and no character is split.
		counterOfDoubleByte = 0;
		b = nick.getBytes("GBK");
		StringBuilder s = null;
		// Nicknames that fit within length bytes are returned unchanged, with no suffix.
		if (b.length <= length)
			return nick;
		else {
			if (b.length > length) {
				for (int i = 0; i < length; i++) {
					// 统计双字节字符的个数
					if (b[i] < 0)
						counterOfDoubleByte++;
				}
				// 判断是否有被截半的字符
				if (counterOfDoubleByte % 2 == 0){
					s = new StringBuilder(new String(b, 0, length, "GBK")).append(symbol);
				}else
					s = new StringBuilder(new String(b, 0, length - 1, "GBK")).append(symbol);
				return s.toString();
			} else
				return nick;
		}
	}
	/***
	 * 用户收到信息的界面广播
	 */
	private void isSend(boolean isget){
		Intent intent = new Intent();
		// Receivers of this action read the msg extra to learn whether unread messages exist.
		intent.setAction("cn.gc.sendMESSAGEDownloadMsg"); 
		if(isget){
			intent.putExtra("msg", "cn.gc.sendhavemessageMsg");
		}else{
			intent.putExtra("msg", "cn.gc.sendnotmessageMsg");
		}
		getActivity().sendBroadcast(intent); 
	}
	@Override
	public void onDestroy() {
		// The receiver registered in onCreateView is removed here, so it must have been registered
		// before this runs.
		super.onDestroy();
		//解除广播注册
		getActivity().unregisterReceiver(personInfoBroadcastReceiver);
	}
}
