package com.renvelor.aiyo;

import com.renvelor.aiyo.ui.AppContext;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/** The app's Application in the tests (robolectric.properties): AppContext, with Backend.prepare() before each test and Backend.reset() after it. */
public class TestApp extends AppContext implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
		try {
			Backend.prepare();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		try {
			Backend.reset();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
