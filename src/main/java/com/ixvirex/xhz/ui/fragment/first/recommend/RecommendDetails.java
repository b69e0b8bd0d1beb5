/*
 * Shows one recommended article handed over by the launching screen. The RecommendEntity in the
 * "entity" extra supplies the title and time labels and the HTML body drawn in the WebView, and
 * the return image closes the screen.
 */
package com.ixvirex.xhz.ui.fragment.first.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.entity.RecommendEntity;

public class RecommendDetails extends Activity {

	@ViewInject(R.id.recommend_details_imgv_return)
	private ImageView imgv_return;

	@ViewInject(R.id.recommend_details_tv_title)
	private TextView tv_title;

	@ViewInject(R.id.recommend_details_tv_time)
	private TextView tv_time;

	@ViewInject(R.id.recommend_details_webview)
	private WebView webview;

	private RecommendEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_details);
		ViewUtils.inject(this);

		// The extra must be a RecommendEntity stored under "entity", as RecommendList sends it; if
		// the extra is absent, entity is null and the setText calls below throw.
		entity = (RecommendEntity) getIntent().getSerializableExtra("entity");
		tv_title.setText(entity.getTitle());
		tv_time.setText(entity.getAdd_time());

		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// With a null base URL, the contents string is rendered as a plain UTF-8 HTML document, in
		// line with the default encoding set just above.
		webview.loadDataWithBaseURL(null, entity.getContents(), "text/html", "UTF-8", null);
		imgv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
