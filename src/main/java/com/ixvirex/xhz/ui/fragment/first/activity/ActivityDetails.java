/*
 * Shows one activity item handed over by the launching intent under the key "entity". The entity's
 * title and time fill the two labels, its HTML contents are rendered in the web view, and the
 * return icon closes the screen. Everything shown comes from the intent, so no network request is
 * made here.
 */
package com.ixvirex.xhz.ui.fragment.first.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.entity.ActivityEntity;

/**
 * 活动详情
 */
public class ActivityDetails extends Activity {
	@ViewInject(R.id.activity_details_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.activity_details_tv_title)
	private TextView tv_title;
	@ViewInject(R.id.activity_details_tv_time)
	private TextView tv_time;
	@ViewInject(R.id.activity_details_webview)
	private WebView webview;

	private ActivityEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		// Injection has to follow setContentView, because the annotated views are looked up in the
		// layout that was just inflated.
		ViewUtils.inject(this);

		Intent i = getIntent();
		// The launcher must put a Serializable ActivityEntity under "entity". ActivityList does
		// this with the tapped row's object.
		entity = (ActivityEntity) i.getSerializableExtra("entity");
		tv_title.setText(entity.getTitle());
		tv_time.setText(entity.getAdd_time());

		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		String content = entity.getContents();
		// Loaded with a base URL, so "#" and "%" in the HTML stay as they are.
		webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

		imgv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
