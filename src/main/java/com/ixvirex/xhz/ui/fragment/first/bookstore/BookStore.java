/*
 * Shows the static book store layout. After injection, the only behaviour is the return icon,
 * which finishes the activity.
 */
package com.ixvirex.xhz.ui.fragment.first.bookstore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvirex.xhz.R;

/**
 * 书店
 */
public class BookStore extends Activity {
	@ViewInject(R.id.book_store_imgv_return)
	private ImageView imgv_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_store);
		// Injection follows setContentView so that the return icon can be found in the inflated
		// layout.
		ViewUtils.inject(this);

		imgv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
