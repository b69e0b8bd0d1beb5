/*
 * A screen with a return image that closes it and a second image whose tap only shows a fixed
 * toast; it loads no data.
 */
package com.ixvirex.xhz.ui.fragment.first.testonline;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvirex.xhz.R;

public class TestOnLine extends Activity {

	@ViewInject(R.id.test_online_imgv_return)
	private ImageView imgv_return;

	@ViewInject(R.id.test_online_imgv)
	private ImageView imgv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_on_line);
		ViewUtils.inject(this);

		imgv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message is a literal string, not a resource. Tapping the image does nothing
				// else.
				Toast.makeText(TestOnLine.this, "暂无测评信息", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
