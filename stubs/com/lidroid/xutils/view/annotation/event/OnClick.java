// Stand-in for xUtils 2's @OnClick (com.lidroid.xutils), which no registry serves:
// marks a method that ViewUtils.inject binds as the click listener of the views of those ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
