// Stand-in for xUtils 2's ViewUtils: fills @ViewInject fields with findViewById and binds @OnClick / @OnFocusChange
// methods as listeners, walking the handler's class and its project superclasses (private members too). (stubs/, see README)
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object handler, View root) {
		for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					setField(handler, field, root.findViewById(inject.value()));
				}
			}
			// Only click and focus-change methods are bound here; xUtils 2 also binds its other
			// event annotations, such as @OnItemClick and @OnLongClick.
			for (Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					bindClick(handler, method, root, onClick.value());
				}
				OnFocusChange onFocus = method.getAnnotation(OnFocusChange.class);
				if (onFocus != null) {
					bindFocus(handler, method, root, onFocus.value());
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return c == Object.class || name.startsWith("android.") || name.startsWith("androidx.")
				|| name.startsWith("java.");
	}

	private static void setField(Object handler, Field field, View view) {
		try {
			field.setAccessible(true);
			field.set(handler, view);
		} catch (IllegalAccessException | IllegalArgumentException e) {
			throw new RuntimeException("ViewUtils: cannot inject " + field, e);
		}
	}

	private static void bindClick(final Object handler, final Method method, View root, int[] ids) {
		method.setAccessible(true);
		for (int id : ids) {
			View view = root.findViewById(id);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						invoke(handler, method, v);
					}
				});
			}
		}
	}

	private static void bindFocus(final Object handler, final Method method, View root, int[] ids) {
		method.setAccessible(true);
		for (int id : ids) {
			View view = root.findViewById(id);
			if (view != null) {
				view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						invoke(handler, method, v, hasFocus);
					}
				});
			}
		}
	}

	private static void invoke(Object handler, Method method, Object... args) {
		try {
			method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
