package com.renvelor.aiyo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: signing up through RegistActivity, waits past delayed handlers. */
final class AccountSteps {

	static final String PASSWORD = "abc123";

	private AccountSteps() {
	}

	/** Fills RegistActivity (flag 1) with phone, the code the replacement logged, and PASSWORD; returns the form. */
	static Activity fillSignUp(String phone) {
		Backend.server();
		Activity reg = Robolectric.buildActivity(RegistActivity.class, new Intent().putExtra("flag", 1)).setup().get();
		((EditText) reg.findViewById(R.id.regist_phone)).setText(phone);
		reg.findViewById(R.id.btn_verifyCode).performClick();
		// the countdown starts once the answer is in
		Backend.waitUntil(() -> !reg.findViewById(R.id.btn_verifyCode).isClickable());
		((EditText) reg.findViewById(R.id.regist_password)).setText(PASSWORD);
		((EditText) reg.findViewById(R.id.confirm_password)).setText(PASSWORD);
		((EditText) reg.findViewById(R.id.regist_verify_code)).setText(Backend.server().lastCode(phone));
		return reg;
	}

	/** Signs up a new user (no profile yet, signed in) and returns the screen it starts: CompleteDetailInfoActivity. */
	static Intent signUp(String phone) {
		Activity reg = fillSignUp(phone);
		reg.findViewById(R.id.btn_regist).performClick();
		Backend.waitUntil(reg::isFinishing);
		return shadowOf(reg).getNextStartedActivity();
	}

	/** Like Backend.waitUntil, moving the main looper's clock on, for callbacks posted with a delay. */
	static void waitWithClock(BooleanSupplier condition) {
		Backend.waitUntil(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return condition.getAsBoolean();
		});
	}
}
