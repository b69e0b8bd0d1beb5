/*
 * An ImageView subclass that adds no behaviour of its own; its one constructor hands the context
 * and XML attributes to ImageView.
 */
package com.ixvirex.xhz.util.headimgv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像控件
 */
public class CustomShapeImageView extends ImageView {

	public CustomShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
