/*
 * Runs the settings screen: changing the avatar, a persisted location switch, an app update check,
 * links to other screens, and logout. Avatar changes move through activity results: request 0
 * (camera) or 2 (gallery) leads to a crop started with request 1, and the cropped file is shrunk,
 * shown and uploaded. The crop target is found through imageTempUri, and the camera output through
 * mCurrentCameraFile. Both fields are shared across those results and kept in the saved instance
 * state, so a recreated activity can still finish the flow. The update listener stores its latest
 * response, which the update row reads later.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.api.UrlManager;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.bean.UserItem;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.AppManager;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.Constants;
import com.renvelor.aiyo.utils.ImageUtils;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Set;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the scaled bitmap made from the cropped file; it is both shown in headIcon and written
	 * back to that file.
	 */
	private Bitmap cameraBitmap = null;
	private File mCurrentCameraFile;
	private File mCurrentPhotoFile;
	/**
	 * Points to the camera capture target while the camera runs, then is replaced by
	 * startPhotoZoom with the crop output, which the request-1 branch resolves to a file path.
	 */
	private Uri imageTempUri;
	public File photoDir;
	/**
	 * Null means no newer version has been reported; the update row relies on this.
	 */
	private UpdateResponse updateResponse;
	@ViewInject(R.id.layout_change_header)
	private RelativeLayout changeHeader;
	@ViewInject(R.id.layout_about_us)
	private RelativeLayout aboutUs;
	@ViewInject(R.id.layout_my_account)
	private RelativeLayout myAccount;
	@ViewInject(R.id.layout_contact_aiyo)
	private RelativeLayout contactAiyo;
	@ViewInject(R.id.logout_btn)
	private Button logoutBtn;
	@ViewInject(R.id.head_icon)
	private CircleImageView headIcon;
	@ViewInject(R.id.layout_update_app)
	private LinearLayout updateApp;
	@ViewInject(R.id.aiyo_app_version)
	private TextView appVersion;
	@ViewInject(R.id.loc_switch)
	private Switch locSwitch;
	
	/**
	 * Created on the thread that builds the activity, so posted runnables run on that thread after
	 * the current callback returns.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		ViewUtils.inject(this);
		initViews();
		umengSetup();
		// Every capture and crop file is created in this folder under external storage, named with
		// the current time in milliseconds.
		photoDir = new File(Environment.getExternalStorageDirectory()+File.separator+Constants.IMAGE_CACHE_FOLDER_NAME);
		if(!photoDir.exists()){
			photoDir.mkdirs();
		}
	}
	
	private void umengSetup() {
		// 自动更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.forceUpdate(activity);
		
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// For example, status 0 stores updateInfo so tapping the update row opens the
				// dialog; status 1 clears it, so the row shows the up-to-date toast instead.
				switch (updateStatus) {
				case 0:
					updateResponse = updateInfo;
					break;
				case 1:
					updateResponse = null;
				default:
					break;
				}
			}
		});
	}

	private void initViews() {
		// The avatar is loaded from the thumbnail path of the cached user's avatar.
		ImageUtils.loadNetWorkImageView(activity, headIcon, "http://aiyo.example/"+StringUtils.getThumbPic(getUserInfo().getAvatar()), false);
		setTitleBarName(getTextRes(R.string.string_setting));
		logoutBtn.setOnClickListener(this);
		
		changeHeader.setOnClickListener(new ImgDoOnClickListener());
		aboutUs.setOnClickListener(this);
		myAccount.setOnClickListener(this);
		contactAiyo.setOnClickListener(this);
		appVersion.setText(StringUtils.getVersion(activity));
		updateApp.setOnClickListener(this);
		// The stored value is applied before the listener is attached, so this first setChecked
		// neither writes the setting nor shows a toast.
		boolean isSwitch = AppContext.getInstance().getLocationSetting("loc_setting_key");
		locSwitch.setChecked(isSwitch);
		locSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is written under the same key read above.
				AppContext.getInstance().setLocationSetting("loc_setting_key", isChecked);
				if(isChecked){
					toast(getTextRes(R.string.string_set_loc_open), true);
				}else{
					toast(getTextRes(R.string.string_set_loc_close), true);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 0 && resultCode == RESULT_OK) {// 相机
				if (mCurrentCameraFile != null) {
					// The camera has already written the photo to mCurrentCameraFile through
					// EXTRA_OUTPUT, so that file is both the crop input and the crop output.
					startPhotoZoom(Uri.fromFile(mCurrentCameraFile), mCurrentCameraFile);
				}
			} else if (requestCode == 2 && resultCode == RESULT_OK) {// 相册
				Uri picUri = data.getData();
				// A gallery image gets a new timestamped file as its crop output, leaving the
				// picked original untouched.
				mCurrentPhotoFile = new File(photoDir, System.currentTimeMillis() + ".jpeg");
				startPhotoZoom(picUri, mCurrentPhotoFile);
				
			}else if (requestCode == 1 && resultCode == RESULT_OK) {// 大图
				// The crop result is handled in a posted runnable, so it runs after
				// onActivityResult has returned.
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// An empty path skips the rest, so nothing is shown or uploaded.
							String filePath = StringUtils.decodeUriAsFilePath(activity, imageTempUri);
							if(!StringUtils.isEmpty(filePath)){
								File picfile = new File(filePath);
								cameraBitmap = ImageUtils.getSmallBitmap(picfile.getAbsolutePath());
								// Overwrites the cropped file with the compressed bitmap, so the
								// upload sends the smaller image.
								ImageUtils.compressBmpToFile(cameraBitmap, picfile);
								headIcon.setImageBitmap(cameraBitmap);
								upoadHeadImage(picfile);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only failures thrown directly in this method reach this toast; errors inside the
			// posted runnable are just printed.
			toast("图片上传失败，请重试", false);
		}
	}

	private void upoadHeadImage(File picfile) {
		// In doExtra, the new avatar path is read from data.new_avatar in the callback's response
		// object. It is set on the cached UserInfo, posted to EventBus subscribers, and saved.
		ApiClient.getInstance().uploadUserImage(activity, getToken(), picfile, new CommonCallback(activity) {
			
			@Override
			public void doExtra() {
				toast("图片上传成功，请耐心等待审核", false);
				UserInfo userInfo = getUserInfo();
				if(userInfo != null){
					userInfo.setAvatar(object.optJSONObject("data").optString("new_avatar"));
					EventBus.getDefault().post(userInfo);
					saveUserInfo(userInfo);
				}
			}
		});
	}
	
	private void startPhotoZoom(Uri uri, File picFile) {
		// Asks a crop activity for a 1:1 JPEG written to picFile, with face detection off; the
		// result returns with request code 1.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		imageTempUri = Uri.fromFile(picFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageTempUri);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat","JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		startActivityForResult(intent, 1);
	}
	
	private class ImgDoOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View paramView) {
			// If the profile is not yet complete, the user is prompted to complete it instead of
			// being offered a photo source.
			if (checkIfCompleteUserInfo()) {
				completeUserInfoAlertDialog(activity);
			} else {
				// The item positions 0, 1 and 2 are the which values handled by
				// OnMyOnClickListener.
				new AlertDialog.Builder(activity).setItems(
						new String[] { "手机拍照", "从相册获取", getString(R.string.dialog_cancel) },
						new OnMyOnClickListener()).show();
				MobclickAgent.onEvent(activity, "MeHeadImage");
			}
		}

		protected class OnMyOnClickListener implements android.content.DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent itCamera;
				switch (which) {
				case 0:
					try {
						// 系统相机照相
						mCurrentCameraFile = new File(photoDir, System.currentTimeMillis() + ".jpeg");
						itCamera = new Intent("android.media.action.IMAGE_CAPTURE");
						// Stored before the camera starts so the saved instance state can carry
						// the target if the activity is recreated.
						imageTempUri = Uri.fromFile(mCurrentCameraFile);
						itCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageTempUri);
						startActivityForResult(itCamera, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					// 系统图库
					Intent itPhoto = new Intent(Intent.ACTION_PICK);
					itPhoto.setType("image/*");
					startActivityForResult(itPhoto, 2);
					break;
				case 2:
					dialog.dismiss();
					break;
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_about_us:
			Intent data = new Intent(activity, WebviewContentActivity.class);
			// Opens the about page in the in-app web view.
			data.putExtra("url", UrlManager.getHttpUrl("index_new.php?g=app1&m=Index&a=about_us"));
			data.putExtra("title", "about_us");
			startActivity(data);
			break;
		case R.id.layout_my_account:
			skip(UserAccountActivity.class);
			break;
		case R.id.layout_contact_aiyo:
			// Builds a fixed chat partner with uid "0" and opens a chat with type 2.
			UserItem aiyoItem = new UserItem();
			aiyoItem.setUid("0");
			aiyoItem.setNick("爱哟小红娘");
			aiyoItem.setAvatar("App1/user/0/0_hn.jpg");
			Intent intent = new Intent(activity, ChatActivity.class);
			intent.putExtra("UserItem", aiyoItem);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
			
		case R.id.layout_update_app:
			if(updateResponse == null){
				toast("已经是最新版本", true);
			}else{
				UmengUpdateAgent.showUpdateDialog(activity, updateResponse);
			}
			break;
		case R.id.logout_btn://退出登录
			// Posted, so the logout work runs after this click handler returns.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					MobclickAgent.onEvent(activity, "Logout");
					// An empty alias is sent with a callback that ignores the result.
					JPushInterface.setAlias(activity,"", new TagAliasCallback(){
			            @Override
			            public void gotResult(int responseCode, String alias, Set<String> tags) {
			            	
			            }
					});
					ApiClient.getInstance().logout(SettingActivity.this, new CommonCallback(SettingActivity.this) {
						
						@Override
						public void doExtra() {
							
						}
						
						@Override
						public void doElse() {
							// Push is stopped and the user cache is deleted before AppExit, and
							// only then is the login screen started.
							JPushInterface.stopPush(getApplicationContext());
							deleteUserCache();
							AppManager.getAppManager().AppExit(getApplicationContext());
							startActivity(new Intent(SettingActivity.this, LoginActivity.class));
						}
					});
				}
			});
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(imageTempUri != null){
			// Saved only when a capture or crop is in progress; the camera file goes with it.
			outState.putString("imageUri", imageTempUri.toString());
			// mCurrentCameraFile is stored even when it is null, for example after a gallery pick.
			outState.putSerializable("cameraFile", mCurrentCameraFile);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState != null){
			String uriStr = savedInstanceState.getString("imageUri");
			if(!StringUtils.isEmpty(uriStr)){
				// The Uri is restored only when a non-empty string was saved, so a missing key
				// leaves the field unchanged.
				imageTempUri =  Uri.parse(uriStr);
			}
			// A null restored file makes the camera branch skip the crop, since it checks
			// mCurrentCameraFile first.
			mCurrentCameraFile = (File) savedInstanceState.getSerializable("cameraFile");
		}
	}
}
