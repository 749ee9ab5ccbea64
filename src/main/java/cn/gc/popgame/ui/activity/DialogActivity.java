/*
 * Shows a dialog-styled screen where the user changes their avatar, background image, nickname or
 * gender, with the intent extra "person_flag" choosing which panel is visible. The camera and
 * gallery buttons start capture, pick or crop activities, and onActivityResult routes each result
 * by request code. Each image ends up compressed to JPEG, written to a timestamped file and
 * uploaded by upPhoto through DialogActivityHandler. Objects passed to viewRefresh are posted to
 * handler, which switches on the message code to toast, store profile fields in the "popgame"
 * preferences or set a result and finish. State shared across these steps includes isPhoto,
 * photo_flag, imageUri, pic, gender and the "tempName" entry in the "temp" preferences, which
 * names the current capture file.
 */
package cn.gc.popgame.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.PersonalInformation;
import cn.gc.popgame.beans.ResultData;
import cn.gc.popgame.beans.User;
import cn.gc.popgame.constant.GcConstant;
import cn.gc.popgame.handler.DCPersonInfomationDialogHandler;
import cn.gc.popgame.handler.DialogActivityHandler;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.tools.sharedata.ShareData;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.utils.AppManager;
import cn.gc.popgame.utils.GsonUtil;
import cn.gc.popgame.utils.ImageTools;
import cn.gc.popgame.utils.SharePreferenceUtil;
import cn.gc.popgame.utils.UtilTools;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for every panel view and as a CustomDialog callback target.
 */
public class DialogActivity extends BaseActivity implements View.OnClickListener,CustomDialog.CallBackListener {
	/**
	 * Message code for the profile-info reply, which handler parses as
	 * ResultData<PersonalInformation>.
	 */
	public final int PERSON_INFORMATION=10021;
	private RelativeLayout person_center_info_photo;
	private RelativeLayout person_center_info_name_rl;
	private LinearLayout person_center_info_sex_rl;
	private TextView person_center_info_photo_camera;
	private TextView person_center_info_photo_localpic;
	private Button person_center_info_photo_cancel;
	private EditText person_center_info_name_et;
	private Button person_center_info_name_button;
	/**
	 * Set by initData, true for person_flag 101 and false for 111; only request code 2 reads it,
	 * to choose between cropImage_person and cropImage_background.
	 */
	private boolean photo_flag;
	private boolean photo_bg_flag_default = false;
	/**
	 * Set in initView; camera captures are written here under the name stored as "tempName".
	 */
	private String sdcard_path = null;
	/**
	 * Message codes that handler switches on; UPDATE_PERSON_BACKGROUND has no case there, so a
	 * message with it goes to default and does nothing.
	 */
	public final int UPDATE_PERSON_PHOTO = 10001;
	public final int UPDATE_PERSON_BACKGROUND = 10002;
	public final int UPDATE_PERSON_NAME = 10003;
	public final int UPDATE_PERSON_SEX = 10004;
	public final int FAILFURE = 404;
	/**
	 * Absolute path of the last file written for upload; returned as the "photo" extra with result
	 * 101.
	 */
	private String pic;
	/**
	 * Read from the "isPhoto" extra (default true); true takes the avatar camera path (request 16)
	 * and the first upload action in upPhoto, false the background ones.
	 */
	private boolean isPhoto;
	private TextView person_center_info_boy_iv;
	private TextView person_center_info_girl_iv;
	/**
	 * File URI built on each camera or gallery click; request codes 6, 13, 15 and 16 read it back.
	 */
	private Uri imageUri = null;
	/**
	 * Localized gender label set just before commitGender; returned as the "gender" extra with
	 * result 131.
	 */
	private String gender;
	/**
	 * Created lazily and then reused by visitPersonInfo.
	 */
	DCPersonInfomationDialogHandler personinfoHandler;

	private DialogActivityHandler dialoghandler;
	/**
	 * Holds the camera intent; onClick declares a local intent of the same name, so the camera
	 * branch uses this.intent explicitly.
	 */
	private Intent intent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_info_multi);
		
		initView();
		setOnClickListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs in onStart, so panel visibility is applied again each time the activity returns to
		// the foreground, for example after the camera closes.
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		isPhoto = intent.getBooleanExtra("isPhoto", true);

		// 101 shows the photo panel for an avatar, 111 the photo panel for a background, 121 the
		// name panel and 131 the gender panel; any other value leaves the layout's default
		// visibility.
		int flag = intent.getIntExtra("person_flag", 0);
		if (flag == 101) {
			person_center_info_photo.setVisibility(View.VISIBLE);
			person_center_info_name_rl.setVisibility(View.GONE);
			person_center_info_sex_rl.setVisibility(View.GONE);
			photo_flag = true;
		} else if (flag == 111) {
			person_center_info_photo.setVisibility(View.VISIBLE);
			person_center_info_name_rl.setVisibility(View.GONE);
			person_center_info_sex_rl.setVisibility(View.GONE);
			photo_flag = false;
		} else if (flag == 121) {
			person_center_info_photo.setVisibility(View.GONE);
			person_center_info_name_rl.setVisibility(View.VISIBLE);
			person_center_info_sex_rl.setVisibility(View.GONE);
		} else if (flag == 131) {
			person_center_info_photo.setVisibility(View.GONE);
			person_center_info_name_rl.setVisibility(View.GONE);
			person_center_info_sex_rl.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		dialoghandler = new DialogActivityHandler(this);
		// These preferences supply "id" and "ss_id" for every request; onCreate calls initView
		// before setOnClickListener, so they exist before any click can arrive.
		sp = getSharedPreferences("popgame", MODE_PRIVATE);
		editor=sp.edit();
		person_center_info_photo = (RelativeLayout) findViewById(R.id.person_center_info_photo);
		person_center_info_name_rl = (RelativeLayout) findViewById(R.id.person_center_info_name_rl);
		person_center_info_sex_rl = (LinearLayout) findViewById(R.id.person_center_info_sex_rl);
		person_center_info_photo_camera = (TextView) findViewById(R.id.person_center_info_photo_camera);
		person_center_info_photo_localpic = (TextView) findViewById(R.id.person_center_info_photo_localpic);
		person_center_info_photo_cancel = (Button) findViewById(R.id.person_center_info_photo_cancel);
		person_center_info_name_et = (EditText) findViewById(R.id.person_center_info_name_et);
		person_center_info_name_button = (Button) findViewById(R.id.person_center_info_name_button);
		person_center_info_boy_iv = (TextView) findViewById(R.id.person_center_info_boy_iv);
		person_center_info_girl_iv = (TextView) findViewById(R.id.person_center_info_girl_iv);
		sdcard_path=UtilTools.getFileDir("/person").toString();
	}

	// 设置监听事件
	private void setOnClickListener() {

		person_center_info_photo.setOnClickListener(this);
		person_center_info_name_rl.setOnClickListener(this);
		person_center_info_sex_rl.setOnClickListener(this);
		person_center_info_photo_camera.setOnClickListener(this);
		person_center_info_photo_localpic.setOnClickListener(this);
		person_center_info_photo_cancel.setOnClickListener(this);
		person_center_info_name_button.setOnClickListener(this);
		person_center_info_boy_iv.setOnClickListener(this);
		person_center_info_girl_iv.setOnClickListener(this);
	}

	/**
	 * 裁剪背景图
	 * 
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	public void cropImage_background(Uri uri, int outputX, int outputY,
			int requestCode) {

		// Starts the system crop action with a fixed 1:1 frame and return-data true, so the
		// cropped bitmap can come back in the "data" extra; callers pass 0x0 (code 3), the layout
		// size (code 13) or 100x100 (code 14).
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);// 输出图片大小
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 裁切个人头像
	 * 
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	public void cropImage_person(Uri uri, int outputX, int outputY,
			int requestCode) {

		// Unlike cropImage_background, this ignores outputX and outputY and always asks for a
		// 120x120 result.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);// 输出图片大小
		intent.putExtra("outputY", 120);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}
	/**
	 * Created as the activity is built, so handleMessage runs on the main looper; status 1 means
	 * success in every branch.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.obj is read before the switch, so every message, FAILFURE included, needs a
			// non-null obj.
			String json = msg.obj.toString();
			System.out.println(json);
			new ResultData<User>();
			java.lang.reflect.Type type = new TypeToken<ResultData<User>>() {
			}.getType();
			ResultData<PersonalInformation> rd = GsonUtil.fromJson(json,
					type);
			System.out.println("json--" + json);
			Intent intent = new Intent();
			switch (msg.what) {
			case PERSON_INFORMATION:
				ResultData<PersonalInformation> rds=new ResultData<PersonalInformation>();
				java.lang.reflect.Type typ = new TypeToken<ResultData<PersonalInformation>>(){}.getType();
				ResultData<PersonalInformation> rdsd = GsonUtil.fromJson(json,typ);
				// On success, copies points, unread count, nick and photo URL into "popgame", sets
				// GcConstant.Success_flag, returns pic with result 101 and closes; other statuses
				// toast the server message.
				if (rdsd.getStatus() == 1) {
					SharedPreferences.Editor edit=sp.edit();
					edit.putString("jifen", rdsd.getData().getJifen()+"");
					edit.putString("unread_message", rdsd.getData().getUnread());
					edit.putString("nick", rdsd.getData().getNick());
					edit.putString("user_photo",rdsd.getData().getPic_url());
					edit.commit();
					System.out.println(sp.getString("user_photo", ""));
					GcConstant.Success_flag=true;
					intent.putExtra("photo", pic);
					DialogActivity.this.setResult(101, intent);
					AppManager.finishActivity(DialogActivity.this);
				}else if (rd.getStatus()==20) {
					toast(rd.getMsg());
				}else {
					toast(rd.getMsg());
				} 
				break;
			// Network failure: toast a fixed message and close without a result.
			case FAILFURE:
				toast(pRes.getString(R.string.request_network_fail));
				AppManager.finishActivity(DialogActivity.this);
				break;
			// On success, both "popgame" and the "person" store record a custom head photo, then
			// visitPersonInfo asks for the profile; the activity stays open until that reply
			// arrives as PERSON_INFORMATION.
			case UPDATE_PERSON_PHOTO:
				if (rd.getStatus() == 1) {
					toast(rd.getMsg());
					editor.putBoolean("isloaderphoto", true);
					editor.putBoolean("photodefault", false);
					editor.putBoolean("photocache", true);
					editor.commit();
					sp_util = new SharePreferenceUtil(DialogActivity.this, "person");
					sp_util.setPhotodefault(false);
					sp_util.setPhotocache(true);
					sp_util.setPhotoPersonHead(true);
					visitPersonInfo();
				}else {
					Toast.makeText(getApplicationContext(), R.string.header_submit, Toast.LENGTH_SHORT).show();
				}
				break;
			case UPDATE_PERSON_NAME:
				// Success returns the EditText text as "nick" with result 121.
				if (rd.getStatus() == 1) {
					toast(rd.getMsg());
					intent.putExtra("nick", person_center_info_name_et.getText().toString());
					DialogActivity.this.setResult(121, intent);
					AppManager.finishActivity(DialogActivity.this);
				} else {
					toast(rd.getMsg());
				}
				break;
			// The activity closes whatever the status, but result 131 and the gender extra are set
			// only on success.
			case UPDATE_PERSON_SEX:
				if (rd.getStatus() == 1) {
					toast(rd.getMsg());
					intent.putExtra("gender", gender);
					DialogActivity.this.setResult(131, intent);
				}
				AppManager.finishActivity(DialogActivity.this);
				break;
			default:
				break;
			}
		};
	};
	private SharePreferenceUtil sp_util;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * 刷新view
	 * 
	 * @param i
	 *            消息标识
	 * @param action
	 *            传入的参数,根据标识赋予不同的数据
	 */
	public void viewRefresh(int i, Object action) {
		// Wraps action as msg.obj under code i and posts it to handler, so a caller on any thread
		// gets the reply handled on the main looper.
		Message msg = new Message();
		msg.obj = action;
		msg.what = i;
		handler.sendMessage(msg);
	}

	@SuppressLint("SdCardPath")
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.person_center_info_photo_camera:
			// 照相
			 SharedPreferences sharedPreferences =
				getSharedPreferences("temp", MODE_PRIVATE);
			 // Deletes the previous temp capture named in "temp", then records a fresh name such
			 // as 1234567890123.jpg, so only one temp file is kept.
			 ImageTools.deletePhotoAtPathAndName(sdcard_path, sharedPreferences.getString("tempName", ""));
			 String fileName=String.valueOf(System.currentTimeMillis())+".jpg";
			 SharedPreferences.Editor edit=sharedPreferences.edit();
			 edit.putString("tempName", fileName);
			 edit.commit();
             imageUri = Uri.fromFile(new File(sdcard_path, fileName));
			// Avatar captures come back as 16 and are then cropped to 100x100; background captures
			// come back as 15 and are cropped to the layout size.
			if (isPhoto) {
				this.intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				this.intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(this.intent, 16);
			} else {
				this.intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				this.intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(this.intent, 15);
			}
			break;
		case R.id.person_center_info_photo_localpic:
			// 相册选取
			SharedPreferences sharedPreference =
			getSharedPreferences("temp", MODE_PRIVATE);
			ImageTools.deletePhotoAtPathAndName(sdcard_path, sharedPreference.getString("tempName", ""));
			 String fileNams=String.valueOf(System.currentTimeMillis())+".jpg";
			 SharedPreferences.Editor editor=sharedPreference.edit();
			 editor.putString("tempName", fileNams);
			 editor.commit();
            imageUri = Uri.fromFile(new File(sdcard_path, fileNams));
			// Avatar pick asks the picker to crop to 100x100 and return the bitmap in "data"; the
			// result arrives as request 5.
			if (isPhoto) {
				// 获取照片
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);// 裁剪框比例
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 100);// 输出图片大小
				intent.putExtra("outputY", 100);
				intent.putExtra("outputFormat", "JPEG");// 图片格式
				intent.putExtra("noFaceDetection", true);// 取消人脸识别
				intent.putExtra("return-data", true);
				// 开启一个带有返回值的Activity
				startActivityForResult(intent, 5);
			} else {
				// 获取背景
				ShareData.init(this);
				// Background crop size comes from the stored "layoutwidth" and the second value
				// from selectView; the frame ratio is set to the same numbers, and the result is
				// written to imageUri but still handled as request 5.
				final int layoutWidth = ShareData.getShareIntData("layoutwidth");
				final int layoutHight = GcScreen.getGcScreen(this).selectView(
						1, null)[1];
		 intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", layoutWidth);// 裁剪框比例
						intent.putExtra("aspectY", layoutHight);
						intent.putExtra("outputX", layoutWidth);// 输出图片大小
						intent.putExtra("outputY", layoutHight);
						intent.putExtra("scale", true);
						intent.putExtra("return-data", false);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						intent.putExtra("outputFormat",
								Bitmap.CompressFormat.JPEG.toString());
						intent.putExtra("noFaceDetection", false);
						startActivityForResult(intent, 5);
			}
			break;
		case R.id.person_center_info_photo_cancel:
			AppManager.finishActivity(this);
			break;
		case R.id.person_center_info_name_button:

			String name = person_center_info_name_et.getText().toString();
			// 去掉昵称中不允许的字符
			String regEx="[/\\:*?<>|\"\n\t]";
			Pattern p = Pattern.compile(regEx);
			name = p.matcher(name).replaceAll("");
			// Checks run on the filtered name in order: empty, whitespace only, then byte length
			// in the default charset; under UTF-8, "abc" (3 bytes) is rejected while a
			// two-character Chinese name (6 bytes) passes, and more than 30 bytes is rejected.
			if (TextUtils.isEmpty(name)) {
				toast(R.string.input_nickname);
			} else if (name.trim().equals("")) {
				toast(R.string.anything_input);
			} else if (name.getBytes().length < 4) {
				toast(R.string.size_four);
			} else if (name.getBytes().length > 30) {
				toast(R.string.size_thirty);
			} else {
				commitName(name);
			}
			break;
		case R.id.person_center_info_boy_iv:

			// The label is stored for the result intent; the server gets "1" for boy and "0" for
			// girl.
			gender = getApplicationContext().getResources().getString(R.string.gender_boy);
			commitGender("1");
			break;
		case R.id.person_center_info_girl_iv:
			gender = getApplicationContext().getResources().getString(R.string.gender_girl);
			commitGender("0");
			break;
		default:
			break;
		}
	}
	
	//后台上传头像或背景
	private void upPhoto(File photo,boolean isPhoto) {
		// Sends the file with the user's id and ss_id; the isPhoto argument picks between two
		// action codes.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("photo", photo);
		map.put("ss_id", sp.getString("ss_id", ""));
		if (isPhoto) {
			dialoghandler.stratAction(map, "50051", "http://server.example/i.php?a=50051", "50051");
		}else {
			dialoghandler.stratAction(map, "50065", "http://server.example/i.php?a=50065", "50065");
		}
	}

	//后台修改昵称
	private void commitName(String nick) {
		// Sends the filtered nickname with id and ss_id; the reply is expected under
		// UPDATE_PERSON_NAME.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("nick", nick);
		map.put("ss_id", sp.getString("ss_id", ""));
		dialoghandler.stratAction(map, "50052", "http://server.example/i.php?a=50052", "50052");
	}
	
	//后台修改性别
	private void commitGender(String gendernumber) {
		// Sends "1" or "0" with id and ss_id; the reply is expected under UPDATE_PERSON_SEX.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("gender", gendernumber);
		map.put("ss_id", sp.getString("ss_id", ""));
		dialoghandler.stratAction(map, "50053", "http://server.example/i.php?a=50053", "50053");
				
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// Back closes through AppManager, and returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED.
	 */
	private boolean ExistSDCard() {
		if (Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, and without mounted storage nothing runs because every
		// image file lives under getFileDir.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (!ExistSDCard()) {
			toast(R.string.nofind_sdcard);
			return;
		}
		switch (requestCode) {

		// Decodes image.jpg in sdcard_path, scales each side to a fifth (2000x1500 becomes
		// 400x300), saves a copy, then writes a quality-70 JPEG under /image and uploads it.
		case 0:
			/**拍背景 */
			Bitmap bitmap = BitmapFactory.decodeFile(sdcard_path+"/image.jpg");
			Bitmap newBitmap = ImageTools.zoomBitmap(bitmap,
					bitmap.getWidth() / 5, bitmap.getHeight() / 5);
			bitmap.recycle();
			ImageTools.savePhotoToSDCard(newBitmap, sdcard_path,String.valueOf(System.currentTimeMillis()));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			byte[] code = out.toByteArray();
			File file = new File(UtilTools.getFileDir("/image"), System.currentTimeMillis()+".jpeg");
			FileOutputStream fout;
			try {
				fout = new FileOutputStream(file);
				fout.write(code);
				fout.flush();
				fout.close();
				upPhoto(file,isPhoto);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pic=file.getAbsolutePath();
			break;

		// Loads the picked image through the content resolver, makes a copy at a fifth per side
		// and recycles the original.
		case 1:
			/** 拍头像 */
			ContentResolver resolver = getContentResolver();
			// 照片的原始资源地址
			Uri originalUri = data.getData();
			try {
				// 使用ContentProvider通过URI获取原始图片
				Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
						originalUri);
				if (photo != null) {
					// 为防止原始图片过大导致内存溢出，先缩小原图，然后释放原始Bitmap占用的内存
					ImageTools.zoomBitmap(photo,
							photo.getWidth() / 5, photo.getHeight() / 5);
					// 释放原始图片占用的内存，防止out of memory异常发生
					photo.recycle();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		// Takes the image from the returned URI, or from the temp capture file when data is null;
		// both crop calls report back as request 3.
		case 2:
			/**相机裁切 背景*/
			Uri uri;
			if (data!=null) {
				uri=data.getData();
				System.out.println("Data");
			}else {
				System.out.println("File");
				SharedPreferences sharedPreference =getSharedPreferences("temp", MODE_PRIVATE);
				String fileName=sharedPreference.getString("tempName", "");
				uri = Uri.fromFile(new File(sdcard_path, fileName));
			}
			if (photo_flag) {
				// 裁剪个人头像
				cropImage_person(uri, 0, 0, 3);
			} else {
				// 裁剪背景图
				cropImage_background(uri, 0, 0, 3);
			}
			break;
		// Prefers a file at the returned URI's path; otherwise the "data" bitmap is compressed at
		// quality 100 before being written and uploaded.
		case 3:
			/**相机裁切结果数据 */
			Bitmap photo=null;
			ByteArrayOutputStream stream=null;
			// 获取返回数据
			Uri photoUri=data.getData();
			if (photoUri!=null) {
	photo= BitmapFactory.decodeFile(photoUri.getPath());
			}
			if (photo==null) {
				Bundle extra = data.getExtras();
				
				if (extra!=null) {
					 photo =(Bitmap) extra.get("data");
					stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				}
			}
			
			code=stream.toByteArray();
			file=new File(UtilTools.getFileDir("/image"), System.currentTimeMillis()+".jpeg");
			try {
				fout = new FileOutputStream(file);
				fout.write(code);
				fout.flush();
				fout.close();
				upPhoto(file,isPhoto);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pic=file.getAbsolutePath();	
			break;
		// Gallery result: file path first, then the "data" extra; with neither it toasts and
		// stops, otherwise it sends a quality-30 JPEG.
		case 5:
			/**相册结果资源 */
			photo=null;
			// 获取返回数据
			photoUri=data.getData();
			if (photoUri!=null) {
				photo = BitmapFactory.decodeFile(photoUri.getPath()); 
			}
			stream = new ByteArrayOutputStream();
			if (photo==null) {
				Bundle extra = data.getExtras();
				if (extra!=null) {
					photo =(Bitmap) extra.get("data");
				}
			}
			if (photo==null) {
				toast(R.string.nofind_pic_exception);
				return;
			}
			photo.compress(Bitmap.CompressFormat.JPEG, 30, stream);
		code=stream.toByteArray();
		SendPhoto(code);
			
			break;
		// Reads imageUri through the content resolver and sends it at quality 50.
		case 6:
			/** 圈换背景相册结果数据 */
			Bitmap btmp = decodeUriAsBitmap(imageUri);
			if (btmp==null) {
				toast(R.string.nofind_pic_exception);
				return;
			}
			stream = new ByteArrayOutputStream();
			btmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
			code=stream.toByteArray();
			SendPhoto(code);
			
			break;
		// Background crop output was written to imageUri by the crop activity; it is read back and
		// sent at quality 30.
		case 13:
			 btmp = decodeUriAsBitmap(imageUri);
			if (btmp==null) {
				toast(R.string.nofind_pic_exception);
				return;
			}
			stream = new ByteArrayOutputStream();
			btmp.compress(Bitmap.CompressFormat.JPEG, 30, stream);
			code=stream.toByteArray();
			SendPhoto(code);
			
			

			break;
		// Avatar crop output comes back as a URI or in the "data" extra, and is sent at quality
		// 30.
		case 14:
			/**圈换头像相机结果数据 */
			
			
			
			
			photo=null;
			// 获取返回数据
			photoUri=data.getData();
			if (photoUri!=null) {
				photo = BitmapFactory.decodeFile(photoUri.getPath()); 
			}
			stream = new ByteArrayOutputStream();
			if (photo==null) {
				Bundle extra = data.getExtras();
				if (extra!=null) {
					photo = (Bitmap) extra.get("data");
				}
			}
			if (photo==null) {
				toast(R.string.nofind_pic_exception);
				return;
			}
			photo.compress(Bitmap.CompressFormat.JPEG, 30, stream);
		code=stream.toByteArray();
		SendPhoto(code);
			
			break;
		// A background capture is now in imageUri; crop it to the layout size and handle the
		// result as 13.
		case 15:
			// 拍背景
			ShareData.init(this);
			 final int layoutWidth = ShareData.getShareIntData("layoutwidth");
			final int 	layoutHight = GcScreen.getGcScreen(this).selectView(
						1, null)[1];
			this.cropImage_background(imageUri, layoutWidth, layoutHight, 13);
			
			
			break;

		// Some cameras return a URI and some return none when EXTRA_OUTPUT was given, so the
		// fallback rebuilds the temp file URI from "tempName"; it is then cropped to 100x100 and
		// handled as 14.
		case 16:
			/** 拍头像 */
			if (data!=null && data.getData()!=null) {
				imageUri =data.getData();
				System.out.println("Data");
			}else {
				System.out.println("File");
				SharedPreferences sharedPreference = getSharedPreferences("temp", MODE_PRIVATE);
				String fileName=sharedPreference.getString("tempName", "");
				imageUri = Uri.fromFile(new File(sdcard_path, fileName));
			}
			this.cropImage_background(imageUri, 100, 100, 14);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Decode bitmap from Uri.
	 * 
	 * @param uri
	 *            the result Uri of selecting file by temp file name,can be null
	 * @return decoded bitmap, or null if failed to decode
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null for a null URI or any read or decode failure; the stream is closed in
		// finally either way.
		Bitmap bitmap = null;
		if (uri==null || getContentResolver()==null) {
			return bitmap;
		}
		
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	boolean crop=true;
	//发送压缩后的相册相机图片
	private void SendPhoto(byte[] code) {
		// Writes the bytes to a new timestamped .jpeg under /image and uploads only if the write
		// finished; pic is set even when it did not.
		File file=new File(UtilTools.getFileDir("/image"), System.currentTimeMillis()+".jpeg");
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			fout.write(code);
			fout.flush();
			fout.close();
			upPhoto(file,isPhoto);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream when an exception skipped the explicit close above.
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		pic=file.getAbsolutePath();	
	}
	
	/**
	 * 个人信息查询访问
	 */
	private void visitPersonInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", sp.getString("id", ""));
		map.put("ss_id", sp.getString("ss_id", ""));
		// One handler instance is reused for later profile requests.
		if (personinfoHandler==null) {
			personinfoHandler=new DCPersonInfomationDialogHandler(this,this);
		}
		personinfoHandler.stratAction(map, "50050", "http://server.example/i.php?a=50050");
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Closes the dialog on a touch outside the window, either reported as ACTION_OUTSIDE or as
		// a press beyond the window bounds.
		switch (event.getAction()) {
		case MotionEvent.ACTION_OUTSIDE:
			finish();
			return true;
		case MotionEvent.ACTION_DOWN:
			if (isOutOfBounds(this, event)) {
				finish();
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		// Coordinates are relative to the window; with slop 16 and width 600, x=620 is outside
		// (over 616) and x=610 is not.
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	/**
	 * Required by CustomDialog.CallBackListener; nothing happens here.
	 */
	@Override
	public void callBack() {
		
		
	}

}
