/*
 * Lets the signed-in user view and edit their profile and avatar. On create it posts the session
 * id to the server's getUser endpoint, merges the returned fields into the User held by AppData,
 * and sends EVENT_DATA to a main-thread Handler that fills the form. ImgThread2 then either shows
 * the cached avatar file or has ImgThread download a fresh one. A new photo goes from the gallery
 * or camera through the system crop screen into 100, 50 and 32 pixel files. Submitting posts only
 * the fields that differ from the held User to editStaff, and a changed photo triggers a second
 * editStaff call that uploads the 32 pixel file.
 */
package cn.com.talsavio.cld.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talsavio.cld.R;
import cn.com.talsavio.cld.entity.User;
import cn.com.talsavio.cld.util.BitmapUtil;
import cn.com.talsavio.cld.util.DateUtil;
import cn.com.talsavio.cld.util.MyProperUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONObject;

//编辑个人资料界面
@SuppressLint("NewApi")
public class EditMyDataActivity extends Activity {
	//头像
	private ImageView img,img2,img3;
	/**
	 * bitmap holds the avatar that ImgThread downloads and EVENT_AVATAR shows. bitmap50 and
	 * bitmap32 are scaled copies of a cropped photo, written to files for upload.
	 */
	private Bitmap bitmap,bitmap32,bitmap50;
	//拍照相关变量
	private ProgressDialog mproDialog;
	/**
	 * Name of the private preferences file holding "myAvatarTime", the avatarUpdateTime of the
	 * avatar last saved to myAvatar.jpg. An empty value means no cached avatar is trusted.
	 */
	private final String SHARE_APP_TAG = "MAP_SHARE_APP_TAG";
	/**
	 * Set only when the camera is launched with external storage mounted, and deleted once the
	 * crop result arrives.
	 */
	private File tempFile;//照相的照片所在临时文件
	//请求码相关
	private int PHOTO_REQUEST_GALLERY = 30;//相册请求码
	private int PHOTO_REQUEST_CAREMA = 31;//照相请求码
	private int PHOTO_REQUEST_CUT = 32;//裁剪请求码
	
	private SharedPreferences share;
	/**
	 * Read from the "serverUrl" property. Endpoints are appended to it, for example "/getUser" and
	 * "/editStaff".
	 */
	private String SERVER_URL = "";//访问服务器地址
	private Properties properties;
	/**
	 * Built in onCreate from the server URL cut before "/api", plus the avatar path and "_1.jpg".
	 */
	private String photo_URL = "";//头像访问地址
	private AppData myAppData;//当前登陆用户数据
	//访问服务器相关
	private AsyncHttpClient myClient = new AsyncHttpClient();
	/**
	 * Compared field by field against the form in sureClick, so it must hold the values currently
	 * on the server.
	 */
	private User user;//当前登陆用户数据
	//Handler事件相关
	private final int EVENT_UPIMG = 1;//提交完成后
	private final int EVENT_DATA = 2;//信息加载完成后
	private final int EVENT_PHOTO = 3;//图片
	private final int EVENT_AVATAR = 4;//图片2
	private final int EVENT_FAIL = 5;//提交失败
	
	//个人资料相关控件
	private EditText edit_my_positionET,edit_my_phoneET,edit_my_emailET,edit_my_mobileET,edit_my_qqET;
	private TextView edit_my_nameTV;
	private RadioButton radioM,radioF;
	
	private DatePicker datePicker;
	
	/**
	 * Set only when all three cropped sizes were written to files. It makes sureClick attach
	 * photo100 and photo50 and later call sureClick2.
	 */
	private boolean isPhotoChange = false;//照片是否改变
	/**
	 * Set by sureClick when any field or the photo differs. While it is false, submit only shows a
	 * toast.
	 */
	private boolean isChange = false;//只是否存在改变
	
	/**
	 * Null when the birthday string cannot be parsed. sureClick then replaces it with today.
	 */
	private Calendar calendar;//生日时间
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets a recreated activity restore the User it was editing instead of reading AppData
		// again.
		outState.putSerializable("user",user);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_mydata_layout);
		
		myAppData = AppData.getInstance();
		if(savedInstanceState != null) user = (User) savedInstanceState.getSerializable("user");
		else user = myAppData.getUser();
		
		ActionBar actionBar=getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		
		AppData.getInstance().addActivity(this);
		
		PushAgent.getInstance(this).onAppStart();
		
		properties = MyProperUtil.getProperties(getApplicationContext());
		SERVER_URL = properties.getProperty("serverUrl");
		photo_URL = SERVER_URL;
		// serverUrl must contain "/api". Otherwise indexOf returns -1 and substring throws, so
		// onCreate fails.
		photo_URL = photo_URL.substring(0,photo_URL.indexOf("/api"));
		// Uses AppData's user, not the restored one, for the avatar path.
		photo_URL += AppData.getInstance().getUser().getAvatar() + "_1.jpg";
		Log.e("photo_URL",photo_URL);
		img = (ImageView) findViewById(R.id.edit_mydata_myAvatarIMG);
		
		edit_my_mobileET = (EditText) findViewById(R.id.edit_my_mobileET);
		edit_my_phoneET = (EditText) findViewById(R.id.edit_my_phoneET);
		edit_my_positionET = (EditText) findViewById(R.id.edit_my_positionET);
		edit_my_qqET = (EditText) findViewById(R.id.edit_my_qqET);
		edit_my_emailET = (EditText) findViewById(R.id.edit_my_emailET);
		
		radioM = (RadioButton) findViewById(R.id.radioM);
		radioF = (RadioButton) findViewById(R.id.radioF);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		
		edit_my_nameTV = (TextView) findViewById(R.id.edit_my_nameTV);
		
		share = getSharedPreferences(SHARE_APP_TAG, MODE_PRIVATE);
		// Loads the profile from the server; the form is filled only when EVENT_DATA arrives.
		getData();
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views even when messages come from ImgThread or ImgThread2.
	 */
	Handler edit_mydata_handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EVENT_UPIMG://提交完成后
				if(mproDialog != null && mproDialog.isShowing()){
					mproDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "数据修改成功", Toast.LENGTH_SHORT).show();
				// A successful save closes the screen.
				onBackPressed();
				break;
			case EVENT_DATA://信息加载完成后
				myAppData = AppData.getInstance();
				// Reads the user back from AppData, which getData has just updated on success and
				// left as it was on failure.
				user = myAppData.getUser();
				edit_my_mobileET.setText(user.getMobilePhone());//手机
				edit_my_phoneET.setText(user.getPhone());//电话
				edit_my_positionET.setText(user.getPosition());//职位
				edit_my_qqET.setText(user.getQq());//qq
				edit_my_emailET.setText(user.getEmail());//邮箱
				edit_my_nameTV.setText(user.getUsername());//名字
				
				//性别
				if("男".equals(user.getGender())) radioM.setChecked(true);
				else radioF.setChecked(true);
				
				//生日
				calendar = DateUtil.Str2Calendar(user.getBirthday());
				// With an unparseable birthday the picker keeps its default date. It is
				// initialised with no change listener.
				if(calendar != null){
					datePicker.init(calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH),null);
				}
				
				//初始化share
				share = getSharedPreferences(SHARE_APP_TAG, MODE_PRIVATE);
				// A non-empty time means myAvatar.jpg was saved before, so it is shown at once
				// while ImgThread2 checks whether it is still current.
				String myAvatarTime = share.getString("myAvatarTime", "");//比较用的
				if(!"".equals(myAvatarTime)){//不为空,从文件读
					Bitmap myBit = BitmapUtil.getBitmap("myAvatar.jpg");
					img.setImageBitmap(myBit);
				}
				
				//取消进度条
				if(mproDialog != null && mproDialog.isShowing()){
					mproDialog.dismiss();
				}
				
				// Started after the form is filled so the cached avatar check runs off the main
				// thread.
				new ImgThread2().start();
				break;
			case EVENT_PHOTO:
				new ImgThread().start();
				break;
			case EVENT_AVATAR:
				img.setImageBitmap(bitmap);
				// Recording the server's update time marks the file just saved as current, so the
				// next visit can skip the download.
				share.edit().putString("myAvatarTime", myAppData.getUser().getAvatarUpdateTime()).commit();
				break;
			case EVENT_FAIL://提交失败
				if(mproDialog != null && mproDialog.isShowing()){
					mproDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "数据修改失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Downloads the avatar scaled to 70x70 off the main thread and saves it to myAvatar.jpg before
	 * posting EVENT_AVATAR. The file therefore exists before its time is recorded.
	 */
	public class ImgThread extends Thread{
		public void run() {
			bitmap = BitmapUtil.revitionImageSize(photo_URL,70,70);
			//保存到文件
			BitmapUtil.saveBitmap(bitmap,"myAvatar.jpg");
			Message message = new Message();
			message.what = EVENT_AVATAR;
			edit_mydata_handler.sendMessage(message);
		};
	}
	
	/**
	 * Uses the cached file only when the stored time is non-empty and equals the user's non-null,
	 * non-empty avatarUpdateTime. Every other case posts EVENT_PHOTO, which starts ImgThread.
	 */
	public class ImgThread2 extends Thread{
		public void run() {
			//从1.不为空,2.不为null,3.相等,三个条件成立后获取文件更新动机,不成立从服务器更新
			String myAvatarTime = share.getString("myAvatarTime", "");//比较用的
			myAppData = AppData.getInstance();
			if("".equals(myAvatarTime)){//判断为空
				Message message = new Message();
				message.what = EVENT_PHOTO;
				edit_mydata_handler.sendMessage(message);
				Log.e("ImgThread2", "为空");
			}
			else{//不为空
				String avatarUpdateTime = myAppData.getUser().getAvatarUpdateTime();
				// For example, a stored "t1" with a server value "t2" fails the equals test and
				// forces a download.
				if(avatarUpdateTime != null && !"".equals(avatarUpdateTime) && avatarUpdateTime.equals(myAvatarTime) ){
					final Bitmap myBit = BitmapUtil.getBitmap("myAvatar.jpg");
					//控件只能在主线程更新
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							img.setImageBitmap(myBit);
						}
					});
					Log.e("ImgThread2", "相等");
				}else {
					Message message = new Message();
					message.what = EVENT_PHOTO;
					edit_mydata_handler.sendMessage(message);
					Log.e("ImgThread2", "为空");
				}
			}
		};
	}
	
	/**
	 * Posts sid and the current time to getUser with a persistent cookie store. It shows a
	 * cancelable progress dialog that EVENT_DATA dismisses on both success and failure.
	 */
	public void getData(){
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);
		
		mproDialog = ProgressDialog.show(EditMyDataActivity.this, null, "努力加载资料中...", false, true);
		RequestParams params = new RequestParams();
		
		params.put("sid",user.getSid());//sid
		params.put("nowTime", Long.valueOf(Calendar.getInstance().getTimeInMillis()));	
		myClient.post(SERVER_URL+"/getUser", params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
				try {
					String response = new String(byteArr);
					if(statusCode == 200){
						JSONObject jsonObject = new JSONObject(response);
						// A status other than 1, like an HTTP code other than 200, goes to
						// onFailure.
						if(jsonObject.getInt("status") == 1){
							myAppData = AppData.getInstance();
							String userStr = jsonObject.getString("list");
							JSONObject userJObject = new JSONObject(userStr);
							// Only known keys are copied, so keys missing from the response leave
							// the old values in place. The server's "telephone" fills the mobile
							// phone and "phone" fills the office phone.
							Iterator iterator = userJObject.keys();
							while(iterator.hasNext()){
								String tempnext = iterator.next().toString();
								if("phone".equals(tempnext)) user.setPhone(userJObject.getString("phone"));
								if("telephone".equals(tempnext)) user.setMobilePhone(userJObject.getString("telephone"));
								if("cid".equals(tempnext)) user.setCid(userJObject.getString("cid"));
								if("sid".equals(tempnext)) user.setSid(userJObject.getString("sid"));
								if("username".equals(tempnext)) user.setUsername(userJObject.getString("username"));
								if("email".equals(tempnext)) user.setEmail(userJObject.getString("email"));
								if("category".equals(tempnext)) user.setCategory(userJObject.getString("category"));
								if("avatar".equals(tempnext)) user.setAvatar(userJObject.getString("avatar"));
								if("birthday".equals(tempnext)) user.setBirthday(userJObject.getString("birthday"));
								if("gender".equals(tempnext)) user.setGender(userJObject.getString("gender"));
								if("avatarUpdateTime".equals(tempnext)) user.setAvatarUpdateTime(userJObject.getString("avatarUpdateTime"));
								if("qq".equals(tempnext)) user.setQq(userJObject.getString("qq"));
								if("position".equals(tempnext)) user.setPosition(userJObject.getString("position"));						
							}	
							if(user != null) myAppData.setUser(user);
							Message message2 = new Message();
							message2.what = EVENT_DATA;
							edit_mydata_handler.sendMessage(message2);
						}else onFailure(statusCode, header, byteArr, null);
					}else onFailure(statusCode, header, byteArr, null);
				} catch (Exception e) {
					e.printStackTrace();
					// JSON errors, such as a missing "status" or "list", also end in onFailure.
					onFailure(statusCode, header, byteArr, e);
				}
			}
			
			// The form then shows the user already held, so a submit sends only what the user changes.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e("onFailure","获取失败onFailure");
				Toast.makeText(EditMyDataActivity.this,"网络连接失败:\n1.请检查您网络连接.\n2.请联系我们!", Toast.LENGTH_LONG).show();
				edit_mydata_handler.sendEmptyMessage(EVENT_DATA);
			}
		});
	}
	
	/**
	 * Second request, run only after a profile save with a new photo succeeds. It uploads the 32
	 * pixel file, and its success posts EVENT_UPIMG, which dismisses the dialog and closes the
	 * screen.
	 */
	public void sureClick2(){
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);
		
		RequestParams params = new RequestParams();
		params.put("nowTime", Long.valueOf(Calendar.getInstance().getTimeInMillis()));
		File file32 = BitmapUtil.getFile("bitmap32");
		try {
			// If the file is missing, the exception is logged and the request is still posted
			// without photo32.
			params.put("photo32", file32);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		myClient.post(SERVER_URL+"/editStaff", params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
				try {
					String repsonse = new String(byteArr);
					Log.e("x2", repsonse + "~");
					if(statusCode == 200){
						JSONObject jsonObject = new JSONObject(repsonse);
						String status = jsonObject.getString("status");
						if("1".equals(status)){
							Log.e("提交成功", "提交成功");
							Message message = new Message();
							message.what = EVENT_UPIMG;
							edit_mydata_handler.sendMessage(message);
						}else {
							Log.e("EditMyDataActivity", "status状态不为1");
							edit_mydata_handler.sendEmptyMessage(EVENT_FAIL);
						}
					}else {
						Log.e("EditMyDataActivity", "statusCode不为200");
						edit_mydata_handler.sendEmptyMessage(EVENT_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("EditMyDataActivity", "try块出现异常");
					edit_mydata_handler.sendEmptyMessage(EVENT_FAIL);
				}
				Log.e("onSuccess2", "onSuccess2");
			}
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e("onFailure","获取失败onFailure");
				edit_mydata_handler.sendEmptyMessage(EVENT_FAIL);
			}
		});
	}
	
	//提交
	public void sureClick(View view){
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		myClient.setCookieStore(myCookieStore);
		
		RequestParams params = new RequestParams();
		// Unlike getData, which passes a Long, the time is sent here as a decimal string.
		params.put("nowTime", Calendar.getInstance().getTimeInMillis()+"");
		if(isPhotoChange){
			isChange = true;
			File file100 = BitmapUtil.getFile("bitmap100");
			File file50 = BitmapUtil.getFile("bitmap50");
			Log.e("file50", file50+"");
			try {
				params.put("photo100", file100);
				params.put("photo50", file50);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e("try出现异常", "try出现异常");
			}
		}
		// equals against a null stored value is false, so a field the server never sent counts as
		// changed even when its box is empty.
		if( ! edit_my_mobileET.getText().toString().equals(user.getMobilePhone()) ) {isChange = true;params.put("telephone", edit_my_mobileET.getText().toString());}//手机号
		if( ! edit_my_phoneET.getText().toString().equals(user.getPhone()) ) {isChange = true;params.put("phone", edit_my_phoneET.getText().toString());}//办公号
		if( ! edit_my_emailET.getText().toString().equals(user.getEmail()) ) {isChange = true;params.put("email", edit_my_emailET.getText().toString());}//邮箱
		if( ! edit_my_qqET.getText().toString().equals(user.getQq()) ) {isChange = true; params.put("qq", edit_my_qqET.getText().toString());}//qq
		
		//生日
		if(calendar == null) calendar = Calendar.getInstance();
		if( ! (datePicker.getYear() == calendar.get(Calendar.YEAR) &&
				datePicker.getMonth() == calendar.get(Calendar.MONTH) &&
				datePicker.getDayOfMonth() == calendar.get(Calendar.DAY_OF_MONTH))){
			isChange = true;
			params.put("year", datePicker.getYear()+"");
			// DatePicker months are zero-based. A March pick gives 2, sent as "3".
			params.put("month", datePicker.getMonth() + 1 +"");
			params.put("day", datePicker.getDayOfMonth()+"");
		}
		
		if( ! edit_my_positionET.getText().toString().equals(user.getPosition()) ) {isChange = true;params.put("position", edit_my_positionET.getText().toString());}//职位
		//性别
		String genderStr;
		// The buttons yield only "男" or "女". A stored gender in any other form always counts as
		// changed.
		if(radioM.isChecked()) genderStr = "男";
		else genderStr = "女";
		if( !genderStr.equals(user.getGender()) ){
			isChange = true;
			params.put("gender", genderStr);
		}
		
		if( ! isChange ) Toast.makeText(getApplicationContext(), "数据没有改变", Toast.LENGTH_SHORT).show();
		else {
			
			Log.e("params.toString()", params.toString());
			// Dismissed by EVENT_UPIMG or EVENT_FAIL. When sureClick2 follows, the dialog stays up
			// until that second request ends.
			mproDialog = ProgressDialog.show(EditMyDataActivity.this, null, "提交中...", false, true);
			myClient.post(SERVER_URL+"/editStaff", params, new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] header, byte[] byteArr) {
					try {
						String repsonse = new String(byteArr);
						Log.e("x", repsonse + "~");
						if(statusCode == 200){
							JSONObject jsonObject = new JSONObject(repsonse);
							String status = jsonObject.getString("status");
							if("1".equals(status)){
								Log.e("提交成功", "提交成功");
								// the my page shows the saved position from AppData's user
								user.setPosition(edit_my_positionET.getText().toString());
								myAppData.setUser(user);
								//清空share
								if(isPhotoChange){
									// Clearing the stored time makes ImgThread2 download the new
									// avatar next time instead of showing the stale cached file.
									share.edit().putString("myAvatarTime", "").commit();
									sureClick2();
								}
								else {
									Message message = new Message();
									message.what = EVENT_UPIMG;
									edit_mydata_handler.sendMessage(message);
								}
							}else {
								Log.e("EditMyDataActivity", "status状态不为1");
								edit_mydata_handler.sendEmptyMessage(EVENT_FAIL);
							}
						}else {
							Log.e("EditMyDataActivity", "statusCode不为200");
							edit_mydata_handler.sendEmptyMessage(EVENT_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("EditMyDataActivity", "try块出现异常");
						edit_mydata_handler.sendEmptyMessage(EVENT_FAIL);
					}
					Log.e("onSuccess2", "onSuccess2");
				}
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Log.e("onFailure","获取失败onFailure");
					edit_mydata_handler.sendEmptyMessage(EVENT_FAIL);
				}
			});
		}
	}
	
	//弹出窗口,选择获取照片的方式:照相或相册
	public void photoClick(View view){
		Log.e("photoClick","photoClick");
		// Both buttons close the dialog before starting their activity, whose result comes back
		// through onActivityResult.
		new AlertDialog.Builder(this).setMessage("请选择图片获取方式")
			.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					camereClick();//调用照相功能
				}
			}).setNegativeButton("相册", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					galleryClick();//相册
				}
			}).show();
	}
	
	public void galleryClick(){
		// The picked image URI returns as PHOTO_REQUEST_GALLERY and is sent on to crop.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent , PHOTO_REQUEST_GALLERY);
	}
	
	public void camereClick(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage no output file is set. onActivityResult then shows a toast
		// instead of cropping.
		if(hasSDCard()){
			tempFile = new File(Environment.getExternalStorageDirectory(), "PHOTO_FILE_NAME");
			Uri uri = Uri.fromFile(tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		startActivityForResult(intent , PHOTO_REQUEST_CAREMA);
	}
	
	//检查SD卡是否存在
	public static boolean hasSDCard(){
		// True only when external storage reports MEDIA_MOUNTED.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// resultCode is not checked here. A cancelled pick gives null data, so nothing happens.
		if(requestCode == PHOTO_REQUEST_GALLERY){//相册
			if(data != null){
				Uri uri = data.getData();//裁剪
				crop(uri);
			}
		}else if(requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK){//照相
			// The camera wrote its photo to tempFile through EXTRA_OUTPUT, so that file is
			// cropped.
			if(hasSDCard()) crop(Uri.fromFile(tempFile));//裁剪
			else Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
		}else if(requestCode == PHOTO_REQUEST_CUT){//裁剪
			if(data != null){
				// The crop screen returns the cropped bitmap inline in "data" because crop asks
				// for return-data.
				Bitmap bitmap = data.getParcelableExtra("data");
				Boolean flag100 = BitmapUtil.saveBitmap2file(bitmap , "bitmap100");
				Log.e("flag100", flag100 + "~");
				// The preview updates whether or not the files were saved.
				img.setImageBitmap(bitmap);
				
				bitmap50 = BitmapUtil.small(bitmap, 50, 50);
				Boolean flag50 = BitmapUtil.saveBitmap2file(bitmap50 , "bitmap50");
				
				bitmap32 = BitmapUtil.small(bitmap, 32, 32);
				Boolean flag32 = BitmapUtil.saveBitmap2file(bitmap32 , "bitmap32");
				// A failure of any of the three writes leaves isPhotoChange as it was, and the
				// user is asked to redo the photo.
				if(flag100 && flag50 && flag32){
					isPhotoChange = true;
				}
				else Toast.makeText(getApplicationContext(), "头像操作失败,请重新操作", Toast.LENGTH_SHORT).show();
			}
			// Runs after every crop result, even cancelled ones, so the camera's temporary photo
			// does not remain on storage.
			try {//删除照相临时文件
				if (tempFile != null){
					tempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void crop(Uri uri){//截图
		// Asks the system crop activity for a square 1:1 selection scaled to 100x100 JPEG, with
		// face detection off. The result arrives as PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);//截屏区域
		intent.putExtra("outputY", 100);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent,PHOTO_REQUEST_CUT);
	}
	
	//修改密码
	public void editPasswordClick(View view){
		Intent intent = new Intent();
		// Opens the password screen; this screen stays underneath it.
		intent.setClass(EditMyDataActivity.this, EditMyDataPassActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The action bar's up arrow acts as back. Every item is reported as handled by returning true.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking; each onResume is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
