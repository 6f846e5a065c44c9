/*
 * Signs a user in by phone and password, prefilling the phone field with the last number that
 * logged in successfully. The login button and both links are routed through onClick. Register and
 * forgot-password open RegistActivity with a flag that picks its mode. Login sends the MD5 of the
 * password. On success the phone is stored, and a user with an empty nickname is sent to fill in
 * their profile instead of the main screen.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback2;
import com.renvelor.aiyo.bean.LoginData;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.update.UmengUpdateAgent;

import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Property key for the last successful login phone; it is read in onCreate and written in
	 * doSuccess.
	 */
	private static final String LOGIN_PHONE = "loginPhone";
	@ViewInject(R.id.my_login_name)
	private EditText loginPhone;
	@ViewInject(R.id.my_password)
	private EditText loginPassword;
	@ViewInject(R.id.text_regist)
	private TextView textRegist;
	@ViewInject(R.id.tips_forget_password)
	private TextView forgetPsw;
	@ViewInject(R.id.btnLogin)
	private Button btnLogin;
	private String oldPhone;

	/**
	 * These values go in the "flag" extra to RegistActivity. FLAG_CHANGE_PASSWORD also serves as
	 * the request code and as the result code onActivityResult expects.
	 */
	public final static int FLAG_REGIST = 1;
	public final static int FLAG_CHANGE_PASSWORD = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		ViewUtils.inject(this);
		tintManager.setStatusBarTintEnabled(false);
		oldPhone = AppContext.getInstance().getProperty(LOGIN_PHONE);
		loginPhone.setText(oldPhone);
		initOnClick();
		umengUpdateUpdate();
	}

	void initOnClick(){
		btnLogin.setOnClickListener(this);
		textRegist.setOnClickListener(this);
		forgetPsw.setOnClickListener(this);
	}

	/**
	 * Asks the Umeng update agent to check for a new version, then sets its check-config and
	 * delta-update options to false.
	 */
	private void umengUpdateUpdate() {
		// 友盟自动更新服务
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setDeltaUpdate(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tips_forget_password:
			// 忘记密码
			clickForgetPsw();
			break;
		case R.id.btnLogin:
			// 登录
			clickLogin();
			break;
		case R.id.text_regist:
			// 注册
			clickRegister();
			break;
		default:
			break;
		}
	}

	/**
	 * The fields are checked in order, so an empty phone is reported before an empty password. A
	 * request goes out only when both are non-empty.
	 */
	void clickLogin() {
		String userName = loginPhone.getText().toString();
		String passWord = loginPassword.getText().toString();
		if (StringUtils.isEmpty(userName)) {
			toast("请输入您的手机号码", false);
		} else if (StringUtils.isEmpty(passWord)) {
			toast("请输入您的密码", false);
		} else {
			login(userName, passWord);
		}
	}

	void clickRegister() {
		Intent intent = new Intent(this, RegistActivity.class);
		intent.putExtra("flag", FLAG_REGIST);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
	}

	void clickForgetPsw() {
		Intent intent = new Intent(this, RegistActivity.class);
		intent.putExtra("flag", FLAG_CHANGE_PASSWORD);
		startActivityForResult(intent, FLAG_CHANGE_PASSWORD);
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
	}

	/**
	 * 执行登录
	 */
	private void login(final String phone, final String password) {
		ApiClient.getInstance().login(this, phone, StringUtils.stringMD5(password),
				new CommonCallback2<LoginData>(activity, LoginData.getParser()) {
					@Override
					public void onRequestEnd() {
					}

					// A non-empty nickname marks a complete profile: push is resumed if it was
					// stopped, the uid becomes the push alias, the user's stored home browsing
					// data is cleared and MainActivity opens. On both paths the login data is
					// saved and this screen closes.
					@Override
					public void doSuccess(LoginData t) {
						// 保存手机号码
						AppContext.getInstance().setProperty(LOGIN_PHONE, phone);
						if (!StringUtils.isEmpty(t.getUserinfo().getNick())) {
							// 登陆成功后恢复推送service
							if (JPushInterface.isPushStopped(getApplicationContext()))
								JPushInterface.resumePush(getApplicationContext());
							// 设置极光推送别名
							JPushInterface.setAlias(activity, t.getUserinfo().getUid(), new TagAliasCallback() {
								@Override
								public void gotResult(int arg0, String arg1, Set<String> arg2) {}
							});
							// 进入主页前清空该用户对应下去广场浏览记录
							deleteHomeDataByUid(t.getUserinfo());
							// 跳转至主界面
							activity.skip(MainActivity.class);
						} else {
							skipToComDetailInfoActivity(activity, t.getUserinfo().getUid(), t.getConfig().getToken(), true);
							toast("资料未完善，请先填写基本资料", false);
						}
						saveLoginData(t);
						finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code, not the request code, is compared, so RegistActivity has to return
		// FLAG_CHANGE_PASSWORD as its result together with a "phoneNumber" extra.
		if (resultCode == FLAG_CHANGE_PASSWORD) {
			String phoneNumber = data.getStringExtra("phoneNumber");
			loginPhone.setText(phoneNumber);
		}
	}
}
