// Working replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: fills the handler's own
// @ViewInject and @ResInject fields and wires its @OnClick and @OnItemClick methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView(), activity);
	}

	public static void inject(Object handler, View view) {
		inject(handler, view, view.getContext());
	}

	private static void inject(final Object handler, View root, Context context) {
		for (Field field : handler.getClass().getDeclaredFields()) {
			try {
				ViewInject vi = field.getAnnotation(ViewInject.class);
				ResInject ri = field.getAnnotation(ResInject.class);
				Object value = null;
				if (vi != null) {
					value = root.findViewById(vi.value());
				} else if (ri != null && ri.type() == ResType.StringArray) {
					value = context.getResources().getStringArray(ri.id());
				}
				if (value != null) {
					field.setAccessible(true);
					field.set(handler, value);
				}
			} catch (Exception e) {
				Log.e("ViewUtils", field.getName(), e);
			}
		}
		for (final Method method : handler.getClass().getDeclaredMethods()) {
			method.setAccessible(true);
			OnClick click = method.getAnnotation(OnClick.class);
			if (click != null) {
				for (int id : click.value()) {
					View v = root.findViewById(id);
					if (v != null) {
						v.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								call(method, handler, v);
							}
						});
					}
				}
			}
			OnItemClick itemClick = method.getAnnotation(OnItemClick.class);
			if (itemClick != null) {
				for (int id : itemClick.value()) {
					View v = root.findViewById(id);
					if (v instanceof AdapterView) {
						((AdapterView<?>) v).setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
								call(method, handler, parent, view, position, rowId);
							}
						});
					}
				}
			}
		}
	}

	private static void call(Method method, Object handler, Object... args) {
		try {
			method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
