/*
 * Shows one news item passed in as a serialized InformationEntity under the "entity" extra, which
 * InfooList sets when a row is tapped. The title and add time go into TextViews, and the item's
 * HTML contents are rendered in a WebView.
 */
package com.ixvirex.xhz.ui.fragment.first.info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.entity.InformationEntity;

/**
 * 
 * 资讯详情
 * 
 *
 */
public class InfoDetails extends Activity {
	@ViewInject(R.id.info_details_imgv_return)
	private ImageView imgv_return;
	
	@ViewInject(R.id.info_details_tv_title)
	private TextView tv_title;

	@ViewInject(R.id.info_details_tv_time)
	private TextView tv_time;

	@ViewInject(R.id.info_details_webview)
	private WebView webview;

	private InformationEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_details);
		ViewUtils.inject(this);

		// The cast relies on the caller putting an InformationEntity under "entity"; title, time
		// and contents are all read from this one object.
		entity = (InformationEntity) getIntent().getSerializableExtra("entity");

		// 设置标题
		tv_title.setText(entity.getTitle());

		// 设置添加日期
		tv_time.setText(entity.getAdd_time());
		//设置webView
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		/** 返回的HTML字符串 */
		webview.loadDataWithBaseURL(null, entity.getContents(),
				"text/html", "UTF-8", null);
		
		// 返回键
		imgv_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
