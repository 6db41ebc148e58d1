// Stand-in for xUtils 2's @OnFocusChange: marks a method (View, boolean) that ViewUtils.inject sets as the focus listener of the views with these ids. (stubs/, see README)
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnFocusChange {
	int[] value();
}
