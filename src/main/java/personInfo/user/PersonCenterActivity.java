/*
 * Shows the logged-in user's profile and lets them change it. The profile is re-read from
 * MainApplication on every resume and written into the text views. Each row opens its own edit
 * screen. Leaving the screen posts the text views' current contents to the server and then
 * finishes. A new avatar takes this path: a picker dialog, then either the gallery or the camera,
 * then the system crop activity. The cropped image is written to one shared head.jpg file, decoded
 * and shown, and then uploaded on a worker thread. That thread reports back through mHandler,
 * which stores the returned image path in the application's UserInfo and reloads the image from
 * the server.
 */
package personInfo.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.UserInfo;
import com.example.util.HttpHelper;
import com.example.util.ToolUtil;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtil;
import com.example.util.httputil.HttpUtilNew;
import com.example.util.imagemanage.Logger;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 用户中心界面
 */
public class PersonCenterActivity extends Activity implements OnClickListener {
	private TextView username, usersex, userage, area, signature;
	private UserInfo userInfo;
	/**
	 * Read from MainApplication in onCreate; nothing else in this class reads it.
	 */
	private int loginStatus;
	private ImageView img_icon;
	private final static int GO_DETIAL = 0x0a03;
	/**
	 * Created on first use and set to null after each selection, so the next tap builds a fresh
	 * dialog.
	 */
	private PlayMoreDiaolog mPlayMoreDiaolog;
	// 裁剪图片的请求码
	public final static int PHOTORESOULT = 0x0aF3;
	private static final int IMAGE_FROM_PHOTOS = 0x0FE2;
	private static final int IMAGE_FROM_CAMERA = 0x00A1;
	/**
	 * Folder on external storage, relative to its root, where head.jpg is kept when storage is
	 * mounted.
	 */
	public static final String CACHE_DIR = "/rentatia/images";
	private Bitmap upbitmap;
	private String headUrl;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private Handler myHandler;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_center);
		
		imageLoader = ImageLoader.getInstance();
		// Caches avatars in memory and on disk; RGB_565 uses 2 bytes per pixel, half of ARGB_8888,
		// because avatars need no transparency.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		findViewById(R.id.fanhui).setOnClickListener(this);
		loginStatus = ((MainApplication) getApplication()).getLoginStatus();
		myHandler = new Handler();
		initView();
	}
	private void setUI() {
		// With no user in the application, the views keep whatever text they already hold.
		if (userInfo != null) {
			username.setText(userInfo.getName());
			usersex.setText(userInfo.getSexName());
			userage.setText(userInfo.getAge());
			username.setText(userInfo.getName());
			signature.setText(userInfo.getSignature());
			// A blank address leaves the area view unchanged rather than clearing it.
			if (ToolUtil.isNotBlank(userInfo.address))
				area.setText(userInfo.getAddress());
			headUrl = userInfo.getHeadUrl();
			System.out.println("headUrl:" + headUrl);
			// The server returns a relative head path, so the host is prefixed here and again in
			// mHandler.
			imageLoader.displayImage("http://www.shop.example/" + headUrl, img_icon,
					options);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means values stored in the application while an edit screen
		// was open show up on return.
		userInfo = ((MainApplication) getApplication()).getUserInfo();
		setUI();

	}

	public void initView() {
		username = (TextView) findViewById(R.id.username);
		usersex = (TextView) findViewById(R.id.usersex);
		userage = (TextView) findViewById(R.id.userage);
		area = (TextView) findViewById(R.id.area);
		signature = (TextView) findViewById(R.id.signature);
		img_icon = (ImageView) findViewById(R.id.img_icon);
		img_icon.setOnClickListener(this);
		findViewById(R.id.layout_name).setOnClickListener(this);
		findViewById(R.id.layout_sex).setOnClickListener(this);
		findViewById(R.id.layout_area).setOnClickListener(this);
		findViewById(R.id.layout_age).setOnClickListener(this);
		findViewById(R.id.layout_signature).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back starts the profile upload and finishes right away, so this activity closes without
		// waiting for the request's result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new updateMemberTask().execute();
			this.finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			// The top-left back button does not finish directly; updateMemberTask finishes the
			// activity once the request returns.
			new updateMemberTask().execute();
			break;
		// 修改用户名
		// 跳转到修改用户名界面
		case R.id.layout_name:
			Intent i = new Intent(PersonCenterActivity.this, EditName.class);
			// Each edit screen gets the current displayed value as an extra whose key matches the
			// field name.
			i.putExtra("name", username.getText().toString().trim());
			startActivity(i);
			overridePendingTransition(R.anim.train_in, R.anim.train_out_to_right);
			break;
		// 选择头像
		case R.id.img_icon:
			showSelectDialog();
			break;
		// 修改用户性别
		// 跳转到修改用户性别界面
		case R.id.layout_sex:
			Intent i2 = new Intent(PersonCenterActivity.this, EditSex.class);
			i2.putExtra("sex", usersex.getText().toString().trim());
			startActivity(i2);
			overridePendingTransition(R.anim.train_in, R.anim.train_out_to_right);
			break;
		// 修改年龄
		case R.id.layout_age:
			Intent i4 = new Intent(PersonCenterActivity.this, EditAge.class);
			i4.putExtra("age", userage.getText().toString().trim());
			startActivity(i4);
			overridePendingTransition(R.anim.train_in, R.anim.train_out_to_right);
			break;
		// 修改地址
		// 跳转到地址编辑界面
		case R.id.layout_area:
			Intent i3 = new Intent(PersonCenterActivity.this, EditArea.class);
			i3.putExtra("area", area.getText().toString().trim());
			startActivity(i3);
			overridePendingTransition(R.anim.train_in, R.anim.train_out_to_right);
			break;
		// 进入简介编辑界面
		case R.id.layout_signature:
			Intent i5 = new Intent(PersonCenterActivity.this, EditSignature.class);
			i5.putExtra("signature", signature.getText().toString().trim());
			startActivity(i5);
			overridePendingTransition(R.anim.train_in, R.anim.train_out_to_right);
			break;
		}
	}

	/**
	 * 上传用户信息到服务器
	 */
	public void updateUserInfo() {
		// Sends name, sex, age and signature as a fastjson-serialized UserInfo under the key
		// "json" via HttpUtilNew; only status 1 produces a toast.
		RequestParams requestParams = new RequestParams();
		UserInfo u = new UserInfo();
		u.setName(username.getText().toString().trim());
		u.setSexName(usersex.getText().toString().trim());
		u.setAge(userage.getText().toString().trim());
		u.setSignature(signature.getText().toString().trim());
		requestParams.put("json", JSON.toJSONString(u));
		HttpUtilNew.getInstance().get("updatemember", requestParams,
				new HttpCallback() {
					@Override
					public void onSuccess(String responseContent) {
						try {
							JSONObject jObj = JSON.parseObject(responseContent);
							if (jObj.getIntValue("status") == 1) {
								Toast.makeText(getApplicationContext(),
										"更新用户信息成功!", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onNetError(int statusCode, String errorMessage) {
						Toast.makeText(PersonCenterActivity.this,
								errorMessage, Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 新开线程显示头像，上传在服务器
	 */
	public void upload() {
		// Reads the cropped result back from the shared head file; a null decode, such as an empty
		// file, skips both the preview and the upload.
		upbitmap = BitmapFactory.decodeFile(getTempHeadFile().getPath());
		Logger.log("uploadhead", "upload===" + getTempHeadFile().getPath());
		// 刷新UI，从本地显示
		if (upbitmap != null) {
			// The local bitmap is shown at once, before the server confirms the upload.
			img_icon.setImageBitmap(upbitmap);
			Logger.log("uploadhead",
					"upload=======" + getTempHeadFile().getPath());
			new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> dataMap = new HashMap<String, String>();
					// userInfo is dereferenced here without a check, so an upload requires a
					// loaded profile.
					dataMap.put("userId", userInfo.id);
					String response = new HttpUtil(PersonCenterActivity.this)
							.executePost("ajaxUpload", dataMap, "upload",
									getTempHeadFile());
					Logger.e("upload", "response：" + response);
					if (ToolUtil.isBlank(response)) {
						// Messages sent with sendEmptyMessage(1) carry no obj, which is fine
						// because case 1 in mHandler shows fixed text.
						mHandler.sendEmptyMessage(1);
					} else {
						try {
							// The first and last characters are stripped before parsing, so a
							// reply such as "[{…}]" becomes "{…}".
							JSONObject json = JSON.parseObject(response
									.substring(1, response.length() - 1));
							if (json.getIntValue("status") == 1) {
								Message msg = new Message();
								msg.obj = json.getString("image_path");
								msg.what = 0;
								// what 0 carries the new relative image path to the UI thread,
								// because views may only be touched there.
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.obj = json.getString("message");
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							Logger.e("upload", "解析json异常：" + e.getMessage()
									+ Logger.getLineInfo());
							mHandler.sendEmptyMessage(1);
						}
					}
				}
			}).start();
		}
	}

	private void showSelectDialog() {
		List<String> mTitles = new ArrayList<String>();
		mTitles.add("从相册选择");
		mTitles.add("拍照");
		if (mPlayMoreDiaolog == null) {
			mPlayMoreDiaolog = new PlayMoreDiaolog(this, mTitles);
		} else {
			mPlayMoreDiaolog.setmTitles(mTitles);
		}
		mPlayMoreDiaolog.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Positions follow the order of mTitles: 0 is the gallery, 1 is the camera.
				switch (position) {
				case 0:
					getFromPhotos();
					break;
				case 1:
					// The camera needs mounted external storage because its output goes to the
					// head file, which would otherwise sit in private cache storage.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						getFromCamera();
					} else {
						Toast.makeText(PersonCenterActivity.this, "手机没有SD卡",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// Dismissing and dropping the dialog after every choice pairs with the null check
				// in showSelectDialog.
				mPlayMoreDiaolog.dismiss();
				mPlayMoreDiaolog = null;
			}
		});

		mPlayMoreDiaolog.show();
	}

	/**
	 * Returns the single head.jpg used as camera output, crop output and upload source, so each
	 * step overwrites the previous image.
	 */
	private File getTempHeadFile() {
		File f;
		// 如果有SD卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 创建文件夹
			f = new File(Environment.getExternalStorageDirectory(), CACHE_DIR);
		} else {
			// Without mounted external storage the app's private cache directory is used.
			f = getCacheDir();
		}
		if (!f.exists()) {
			f.mkdirs();
		} else if (f.isFile()) {
			f.delete();
			f.mkdirs();
		}
		// 创建本地头像文件
		File head = new File(f, "head.jpg");
		if (!head.exists()) {
			try {
				// A failed create is only logged; the File is returned anyway.
				head.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return head;
	}

	/**
	 * 拍照获取头像
	 */
	private void getFromCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(getTempHeadFile());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// The photo is written to the head file rather than returned in the result Intent, so
			// onActivityResult reads it from that file.
			startActivityForResult(intent, IMAGE_FROM_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 访问相册获取头像
	 */
	private void getFromPhotos() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, IMAGE_FROM_PHOTOS);
	}

	/**
	 * 剪切图片
	 * */
	public void startPhotoZoom(Uri uri) {
		// Starts the system crop activity with a 1:1 aspect ratio, scaled to 130 by 130 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 130);
		intent.putExtra("outputY", 130);
		intent.putExtra("scale", true);
		Uri imageUri = Uri.fromFile(getTempHeadFile());

		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// return-data false makes the cropper write the JPEG to EXTRA_OUTPUT instead of returning
		// a bitmap in the Intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		try {
			startActivityForResult(intent, PHOTORESOULT);
		} catch (Exception e) {
			// Thrown when no activity handles the crop action; the user then sees the upload
			// failure message.
			Toast.makeText(this, "头像上传失败", Toast.LENGTH_LONG).show();
		}

	}

	/*
	 * 处理头像上传结果，成功时显示新头像
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				headUrl = (String) msg.obj;
				// Writing into the shared UserInfo keeps the new path when onResume calls setUI
				// again.
				MainApplication.getApplication().userInfo.headUrl = headUrl;
				imageLoader.displayImage("http://www.shop.example/" + headUrl, img_icon,
						options);
				Toast.makeText(PersonCenterActivity.this, "头像上传成功",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(PersonCenterActivity.this, "头像上传失败",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 拍完照片后
		case IMAGE_FROM_CAMERA:
			// For the camera the image is already in the head file, so its URI is passed to the
			// cropper; cancelled results do nothing.
			if (resultCode == RESULT_OK) {
				Uri imageUri = Uri.fromFile(getTempHeadFile());
				startPhotoZoom(imageUri);
			}
			break;
		case IMAGE_FROM_PHOTOS:
			if (resultCode == RESULT_OK) {
				// For the gallery the picked image's content URI is cropped, and the crop output
				// still goes to the head file.
				startPhotoZoom(data.getData());
			}
			break;
		// 截取的图片
		case PHOTORESOULT:
			if (resultCode == RESULT_OK) {
				upload();

			}
		}

	}

	/**
	 * Posts the values currently shown on screen, not those in userInfo, together with the member
	 * id to updatemember.
	 */
	class updateMemberTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Without a loaded user no request is made, and the activity still finishes in
			// onPostExecute.
			if (userInfo == null) {
				return null;
			} else {
				List<NameValuePair> listPairs = new ArrayList<NameValuePair>();
				org.json.JSONObject jsonObject = new org.json.JSONObject();
				try {
					// memberId, name, age, address, signature, sex;
					jsonObject.put("memberId", userInfo.getId());
					jsonObject.put("name", username.getText().toString().trim());
					jsonObject.put("age", userage.getText().toString().trim());
					jsonObject.put("address", area.getText().toString().trim());
					jsonObject.put("signature", signature.getText().toString()
							.trim());
					jsonObject.put("sex", usersex.getText().toString().trim());
					listPairs.add(new BasicNameValuePair("json", jsonObject
							.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return HttpHelper.jsonPost("http://www.shop.example"
						+ "/page/wap/updatemember", listPairs);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Finishes regardless of the result, so a failed update is not reported to the user.
			PersonCenterActivity.this.finish();
		}
	}

}
