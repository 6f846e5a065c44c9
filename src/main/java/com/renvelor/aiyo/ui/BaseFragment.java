/*
 * Lets fragments use the hosting screen's helpers. onAttach stores the host, and every member
 * except toast casts it to BaseActivity and calls the method of the same name there. The cached
 * data, loading dialog and status bar are therefore those of the screen. Before onAttach the field
 * is null, so any forwarding call throws NullPointerException.
 */
package com.renvelor.aiyo.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;

import com.renvelor.aiyo.bean.Album;
import com.renvelor.aiyo.bean.ChatBean;
import com.renvelor.aiyo.bean.HomeData;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.bean.UserRequest;
import com.renvelor.aiyo.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's fragments. Its members are those of BaseActivity, run by the hosting screen,
 * which is always a BaseActivity.
 */
public class BaseFragment extends Fragment {

	protected Activity activity;
	/**
	 * Always this fragment, set when the object is built.
	 */
	protected BaseFragment baseFragment = this;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Taken after super.onAttach, when getActivity already returns the host; nothing clears it
		// on detach.
		activity = getActivity();
	}

	private BaseActivity host() {
		// A cast, not a check: a host that is not a BaseActivity throws ClassCastException on the
		// first forwarded call.
		return (BaseActivity) activity;
	}

	public void toast(String msg, boolean isCenter) {
		// Uses the stored activity directly instead of going through the host.
		UIHelper.makeDefaultToast(activity, msg, isCenter);
	}

	public void initStatusBarAndTitleBar(RelativeLayout titleLayout) {
		host().initStatusBarAndTitleBar(titleLayout);
	}

	public void showDialog() {
		host().showDialog();
	}

	public void dismissDialog() {
		host().dismissDialog();
	}

	public void sendMineBroadcast(String action) {
		host().sendMineBroadcast(action);
	}

	public boolean checkIfCompleteUserInfo() {
		return host().checkIfCompleteUserInfo();
	}

	public void completeUserInfoAlertDialog(Activity a) {
		host().completeUserInfoAlertDialog(a);
	}

	public String getToken() {
		return host().getToken();
	}

	public UserInfo getUserInfo() {
		return host().getUserInfo();
	}

	public void saveUserInfo(UserInfo userInfo) {
		host().saveUserInfo(userInfo);
	}

	public UserRequest getUserReq() {
		return host().getUserReq();
	}

	public ArrayList<Album> getAlbums() {
		return host().getAlbums();
	}

	public void saveUserAlbums(ArrayList<Album> albums) {
		host().saveUserAlbums(albums);
	}

	public HomeData readHomeDataByUid(UserInfo u) {
		return host().readHomeDataByUid(u);
	}

	public void saveHomeDataByUid(HomeData homeData, UserInfo u) {
		host().saveHomeDataByUid(homeData, u);
	}

	public List<ChatBean> readMessageBeansById(UserInfo u) {
		return host().readMessageBeansById(u);
	}

	public void saveMessageBeansById(List<ChatBean> list, UserInfo u) {
		host().saveMessageBeansById(list, u);
	}

	/**
	 * Sorts the passed list in place and returns that same list.
	 */
	public List<ChatBean> sortChatBeanList(List<ChatBean> list) {
		return host().sortChatBeanList(list);
	}
}
