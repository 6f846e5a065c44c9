/*
 * One screen handles both phone registration and password change, chosen by the flag extra
 * compared with LoginActivity's constants. The flag sets the title, the submit label, whether the
 * terms link shows, and the from string sent with each code request. The code button checks the
 * phone number, requests a code and starts a countdown of the seconds the server returns. The
 * submit button checks all four fields, then either registers, saving login data and opening
 * CompleteDetailInfoActivity, or changes the password and returns the phone number to
 * LoginActivity.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.CommonCallback;
import com.renvelor.aiyo.api.UrlManager;
import com.renvelor.aiyo.bean.LoginData;
import com.renvelor.aiyo.bean.Result;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 用户注册及修改密码
 */
public class RegistActivity extends BaseActivity {

	@ViewInject(R.id.regist_phone)
	private EditText registPhone;

	@ViewInject(R.id.regist_password)
	private EditText registPsw;

	@ViewInject(R.id.regist_verify_code)
	private EditText registVerifyCode;

	@ViewInject(R.id.confirm_password)
	private EditText confirmPsw;

	// 获取验证码
	@ViewInject(R.id.btn_verifyCode)
	private Button btnVerifyCode;

	// 立即注册
	@ViewInject(R.id.btn_regist)
	private Button btnRegist;

	// 服务条款
	@ViewInject(R.id.regist_fuwutiaokuan)
	private LinearLayout fuwutiaokuan;

	// 服务条款文字
	@ViewInject(R.id.fuwutiaokuan_tv)
	private TextView fuwuTv;

	/**
	 * Defaults to 0 when the extra is missing; a value matching neither constant leaves from null
	 * and makes submit do nothing.
	 */
	private int flag;

	/**
	 * Either "register" or "edit_pwd"; passed as the from argument of getVerifyCode.
	 */
	private String from;

	/**
	 * Created on each successful code request and cancelled in onDestroy.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regist_activity);
		ViewUtils.inject(this);

		tintManager.setStatusBarTintEnabled(false);
		// Listeners read flag and from only when clicked, so attaching them before those fields
		// are set is fine.
		initViews();

		flag = getIntent().getIntExtra("flag", 0);
		if (flag == LoginActivity.FLAG_REGIST) {
			from = "register";
			setTitleBarName(getTextRes(R.string.login_text_regist));
			fuwutiaokuan.setVisibility(View.VISIBLE);
		} else if (flag == LoginActivity.FLAG_CHANGE_PASSWORD) {
			from = "edit_pwd";
			setTitleBarName(getTextRes(R.string.login_text_change_password));
			btnRegist.setText(getTextRes(R.string.submit_btn));
		}
	}

	private void initViews() {

		btnVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum = registPhone.getText().toString();
				// The empty check comes before the format check so each case shows its own toast.
				if (!StringUtils.isEmpty(phoneNum)) {
					if (!StringUtils.isPhoneNum(phoneNum)) {
						toast("请输入正确的手机号码", false);
					} else {
						getVerifyCode(phoneNum, from);
					}
				} else {
					toast("请输入手机号码，以便获取验证码", false);
				}
			}
		});

		btnRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = registPhone.getText().toString();
				String password = registPsw.getText().toString();
				String confirm = confirmPsw.getText().toString();
				String code = registVerifyCode.getText().toString();
				// Checks run in order and stop at the first failure: all four fields filled, phone
				// format, both passwords at least 6 characters, then a match. For example, "12345"
				// typed twice gets the length toast, not the mismatch toast.
				if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(password) || StringUtils.isEmpty(code) || StringUtils.isEmpty(confirm)) {
					toast("输入不能为空", false);
				} else if (!StringUtils.isPhoneNum(phone)) {
					toast("请输入正确的手机号码", false);
				} else if (!(password.length() >= 6 && confirm.length() >= 6)) {
					toast("密码长度至少6位哦", false);
				} else if (!password.equals(confirm)) {
					toast("两次输入的密码不一致", false);
				} else {
					loadDataByFlag(flag, phone, password, code);
				}
			}
		});

		fuwuTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WebviewContentActivity.class);
				// UrlManager builds the full address from the relative service-terms path.
				intent.putExtra("url", UrlManager.getHttpUrl("index_new.php?g=app1&m=Member&a=get_deal"));
				intent.putExtra("title", "deal_service");
				startActivity(intent);
			}
		});

	}

	/**
	 * 获取验证码模块
	 */
	private void getVerifyCode(String phoneNum, String from) {
		ApiClient.getInstance().getVerifyCode(RegistActivity.this, phoneNum, from, new CommonCallback(RegistActivity.this) {
			@Override
			public void doExtra() {
				try {
					// veriftime is a count of seconds. "60" gives a 60000 ms timer ticking every
					// 1000 ms. An empty value gives no toast and no timer. A non-numeric value
					// throws in parseInt, which the catch prints, so no timer starts.
					String veriftime = object.optJSONObject("data").optString("veriftime");
					if (!StringUtils.isEmpty(veriftime)) {
						toast("获取验证码成功", true);
						timeCount = new TimeCount(Integer.parseInt(veriftime) * 1000, 1000);
						timeCount.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 根据不同的进入方式，注册或修改密码
	 */
	private void loadDataByFlag(int flag, String phone, String password, String code) {
		// Any flag other than the two constants matches no case, so nothing is sent.
		switch (flag) {
			case LoginActivity.FLAG_REGIST:
				regist(phone, password, code);
				break;
			case LoginActivity.FLAG_CHANGE_PASSWORD:
				changePassword(password, code);
				break;
		}
	}

	/**
	 * 用户注册
	 */
	private void regist(String phone, String password, String code) {
		ApiClient.getInstance().registPhone(RegistActivity.this, phone, password, code, new CommonCallback(activity) {
			@Override
			public void doExtra() {
				// uid comes from data.selfinfo and the token from data.config. A failure while
				// saving login data is only printed and does not stop the navigation.
				JSONObject info = object.optJSONObject("data");
				String uid = info.optJSONObject("selfinfo").optString("uid");
				try {
					// 存储登录数据
					saveLoginData((LoginData) Result.parse(LoginData.getParser(), object).getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(RegistActivity.this, CompleteDetailInfoActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("token", info.optJSONObject("config").optString("token"));
				startActivity(intent);
				overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
				// Finishing removes the registration screen, so Back from the details screen does
				// not return here.
				finish();
			}
		});
	}

	/**
	 * 修改密码
	 */
	private void changePassword(String password, String code) {
		ApiClient.getInstance().changePassword(RegistActivity.this, password, code, new CommonCallback(RegistActivity.this) {
			@Override
			public void doExtra() {
				toast("修改成功，请登录", false);
				// 带回手机号返回登录页
				Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
				// The phone number is read from the field when the reply arrives, not when the
				// request was sent.
				intent.putExtra("phoneNumber", registPhone.getText().toString());
				// The flag constant is used as the result code in place of RESULT_OK, with the
				// phone number in the intent extra.
				setResult(LoginActivity.FLAG_CHANGE_PASSWORD, intent);
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timeCount stays null if no code was requested. Cancelling stops onTick and onFinish from
		// touching the button after the screen is gone.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}

	private void finishActivity() {
		finish();
	}

	// 倒计时timer,用于获取验证码
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button becomes clickable again and shows the retry
			// text.
			btnVerifyCode.setText("重新获取验证码");
			btnVerifyCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button unclickable and shows whole seconds left by integer
			// division; 59500 ms shows 59.
			btnVerifyCode.setClickable(false);
			btnVerifyCode.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}
}
