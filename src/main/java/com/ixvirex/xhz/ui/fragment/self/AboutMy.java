/*
 * Shows a static about screen; the annotated return image, injected by xUtils, closes the activity
 * when tapped.
 */
package com.ixvirex.xhz.ui.fragment.self;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvirex.xhz.R;

public class AboutMy extends Activity {
	@ViewInject(R.id.aboutmy_imgv_return) private ImageView imgv_return;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_my);
		// Injection must follow setContentView so the annotated field resolves against this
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
