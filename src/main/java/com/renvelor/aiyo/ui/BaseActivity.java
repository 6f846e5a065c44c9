package com.renvelor.aiyo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.Album;
import com.renvelor.aiyo.bean.ChatBean;
import com.renvelor.aiyo.bean.HomeData;
import com.renvelor.aiyo.bean.HomeDataAct;
import com.renvelor.aiyo.bean.HomeDataItem;
import com.renvelor.aiyo.bean.LoginData;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.bean.UserRequest;
import com.renvelor.aiyo.ui.activity.CompleteDetailInfoActivity;
import com.renvelor.aiyo.ui.activity.OtherDetailActivity;
import com.renvelor.aiyo.utils.ChatBeanComparator;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.UIHelper;
import com.renvelor.aiyo.widget.AppTitleBar;
import com.renvelor.aiyo.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of every screen: the signed-in user's data cached on disk, navigation, the loading dialog and
 * the tinted status bar. BaseFragment forwards to these members.
 */
public class BaseActivity extends FragmentActivity {

	/** Also read and written directly by HomeDataAdapter and GroupTalkMessage. */
	static final String USER_INFO = "user_info.data";
	static final String USER_REQ = "user_req.data";
	static final String USER_ALBUMS = "user_albums.data";
	static final String HOME_DATAS = "home_datas_";
	static final String CHAT_BEANS = "chat_beans_";
	static final String IMAGE_HOST = "http://app.example/";

	protected BaseActivity activity;
	protected SystemBarTintManager tintManager;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		AppManager.getAppManager().addActivity(this);
		// A translucent status bar that the tint colours; screens switch the tint off or recolour it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_color);
	}

	/** A screen that keeps the tint on has its content below the status bar, which shows the title bar's colour. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && tintManager.isStatusBarTintEnabled()) {
			findViewById(android.R.id.content).setPadding(0, tintManager.getConfig().getStatusBarHeight(), 0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	public void toast(String msg, boolean isCenter) {
		UIHelper.makeDefaultToast(this, msg, isCenter);
	}

	public String getTextRes(int resId) {
		return getResources().getString(resId);
	}

	/** Starts cls; the caller finishes itself where it must. */
	public void skip(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void setTitleBarName(String name) {
		new AppTitleBar(this).setTitleBarName(name);
	}

	/** For a title bar laid over the content: it reaches under the transparent status bar. */
	public void initStatusBarAndTitleBar(RelativeLayout titleLayout) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return;
		}
		tintManager.setStatusBarTintEnabled(false);
		int h = tintManager.getConfig().getStatusBarHeight();
		ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
		if (params != null && params.height > 0) {
			params.height += h;
			titleLayout.setLayoutParams(params);
		}
		titleLayout.setPadding(titleLayout.getPaddingLeft(), titleLayout.getPaddingTop() + h,
				titleLayout.getPaddingRight(), titleLayout.getPaddingBottom());
	}

	/** One loading dialog per screen. */
	public void showDialog() {
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = UIHelper.createCustomProgressDialog(this);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void sendMineBroadcast(String action) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
	}

	public static void skipToUserDetailActivity(Context context, String uid) {
		Intent intent = new Intent(context, OtherDetailActivity.class);
		intent.putExtra(OtherDetailActivity.INTENT_USER_ID, uid);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * @param nomal true for the sign-up flow (giving up logs out), false when a signed-in user completes the profile
	 */
	public static void skipToComDetailInfoActivity(Context context, String uid, String token, boolean nomal) {
		Intent intent = new Intent(context, CompleteDetailInfoActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("token", token);
		intent.putExtra("nomal", nomal);
		context.startActivity(intent);
	}

	/** True when the profile is NOT complete: no signed-in user, or no nick yet. */
	public boolean checkIfCompleteUserInfo() {
		UserInfo u = getUserInfo();
		return u == null || StringUtils.isEmpty(u.getNick());
	}

	public void completeUserInfoAlertDialog(final Activity a) {
		new AlertDialog.Builder(a).setMessage("您的资料还没有完善，请先完善资料")
				.setPositiveButton("去完善", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserInfo u = getUserInfo();
						skipToComDetailInfoActivity(a, u == null ? "" : u.getUid(), getToken(), false);
					}
				}).setNegativeButton("取消", null).show();
	}

	/* ———— the signed-in user's data ———— */

	public String getToken() {
		return AppContext.getInstance().getProperty("token");
	}

	/** Stores what the following screens read back: the token, the user, the partner request and the albums. */
	public void saveLoginData(LoginData data) {
		if (data.getConfig() != null && data.getConfig().getToken() != null) {
			AppContext.getInstance().setProperty("token", data.getConfig().getToken());
		}
		saveUserInfo(data.getUserinfo());
		saveUserReq(data.getUserRequest());
		saveUserAlbums(data.getAlbums());
	}

	public UserInfo getUserInfo() {
		return (UserInfo) AppContext.getInstance().readObject(USER_INFO);
	}

	public void saveUserInfo(UserInfo userInfo) {
		AppContext.getInstance().saveObject(userInfo, USER_INFO);
	}

	public UserRequest getUserReq() {
		return (UserRequest) AppContext.getInstance().readObject(USER_REQ);
	}

	public void saveUserReq(UserRequest request) {
		AppContext.getInstance().saveObject(request, USER_REQ);
	}

	/** Never null: an empty list when none is stored. */
	@SuppressWarnings("unchecked")
	public ArrayList<Album> getAlbums() {
		ArrayList<Album> albums = (ArrayList<Album>) AppContext.getInstance().readObject(USER_ALBUMS);
		return albums != null ? albums : new ArrayList<Album>();
	}

	public void saveUserAlbums(ArrayList<Album> albums) {
		AppContext.getInstance().saveObject(albums, USER_ALBUMS);
	}

	/** Local part of logging out. */
	public void deleteUserCache() {
		UserInfo u = getUserInfo();
		AppContext.getInstance().removeProperty("token");
		deleteFile(USER_INFO);
		deleteFile(USER_REQ);
		deleteFile(USER_ALBUMS);
		if (u != null) {
			deleteHomeDataByUid(u);
		}
	}

	public HomeData readHomeDataByUid(UserInfo u) {
		return (HomeData) AppContext.getInstance().readObject(HOME_DATAS + u.getUid());
	}

	public void saveHomeDataByUid(HomeData homeData, UserInfo u) {
		AppContext.getInstance().saveObject(homeData, HOME_DATAS + u.getUid());
	}

	public void deleteHomeDataByUid(UserInfo u) {
		AppContext.getInstance().deleteFile(HOME_DATAS + u.getUid());
	}

	/**
	 * Writes the signed-in user's new relation to uid ("likey", "" or "Shielding") into the cached home
	 * list, and tells the home list to reload it.
	 */
	public void saveUserItemRelation(String uid, String relation) {
		UserInfo u = getUserInfo();
		HomeData homeData = u == null ? null : readHomeDataByUid(u);
		if (homeData == null) {
			return;
		}
		if (homeData.getVariables() != null) {
			for (HomeDataItem item : homeData.getVariables()) {
				if (item.getDataUser() != null && uid.equals(item.getDataUser().getUid())) {
					item.getDataUser().setRelation(relation);
				}
			}
		}
		if (homeData.getDataActs() != null) {
			for (HomeDataAct act : homeData.getDataActs()) {
				if (uid.equals(act.getUid())) {
					act.setRelation(relation);
				}
			}
		}
		saveHomeDataByUid(homeData, u);
		sendMineBroadcast("action.update.homeuserlist");
	}

	/** The signed-in user's conversations; an empty list when none is stored. */
	@SuppressWarnings("unchecked")
	public List<ChatBean> readMessageBeansById(UserInfo u) {
		List<ChatBean> list = (List<ChatBean>) AppContext.getInstance().readObject(CHAT_BEANS + u.getUid());
		return list != null ? list : new ArrayList<ChatBean>();
	}

	public void saveMessageBeansById(List<ChatBean> list, UserInfo u) {
		AppContext.getInstance().saveObject(new ArrayList<ChatBean>(list), CHAT_BEANS + u.getUid());
	}

	/** Newest first; sorts the list itself and returns it. */
	public List<ChatBean> sortChatBeanList(List<ChatBean> list) {
		Collections.sort(list, new ChatBeanComparator());
		return list;
	}

	/* ———— views and files ———— */

	/** Gives a ListView inside a ScrollView the height of all its rows. */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/** Downloads a picture given by its server path into the app's picture folder. */
	public void saveImage(String picPath, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), Constants.IMAGE_CACHE_FOLDER_NAME);
		dir.mkdirs();
		AppContext.aq.download(IMAGE_HOST + picPath, new File(dir, fileName), new AjaxCallback<File>() {
			@Override
			public void callback(String url, File file, AjaxStatus status) {
				UIHelper.makeDefaultToast(activity, file != null ? "图片已保存到" + file.getAbsolutePath() : "图片保存失败", false);
			}
		});
	}
}
