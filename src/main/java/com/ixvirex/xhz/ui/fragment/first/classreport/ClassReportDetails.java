/*
 * Shows one class's details, fetched by id. onCreate reads the id and a pay flag from the intent,
 * sets the report button's visibility from the flag, then posts the id on a worker thread. The
 * handler parses the reply with Gson into the entity field, fills the labels and renders the HTML
 * contents. The report button forwards that entity's id and cost to SignUpClass and does nothing
 * until the entity has loaded.
 */
package com.ixvirex.xhz.ui.fragment.first.classreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.entity.ClassReportDetailsEntity;
import com.ixvirex.xhz.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课堂报课详情
 */
public class ClassReportDetails extends Activity implements View.OnClickListener {

	@ViewInject(R.id.class_report_details_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.class_report_details_tv_title)
	private TextView tv_title;
	@ViewInject(R.id.class_report_details_tv_time)
	private TextView tv_time;
	@ViewInject(R.id.class_report_details_tv_place)
	private TextView tv_place;
	@ViewInject(R.id.class_report_details_tv_teacher)
	private TextView tv_teacher;
	@ViewInject(R.id.class_report_details_tv_price)
	private TextView tv_price;
	@ViewInject(R.id.class_report_details_bt_report)
	private Button bt_report;

	@ViewInject(R.id.class_report_details_webview)
	private WebView webview;

	/**
	 * Stays null until a status-0 reply is parsed. onClick checks it before starting sign-up.
	 */
	private ClassReportDetailsEntity entity;
	/**
	 * Request fields, built in getDetails and read by its worker thread.
	 */
	private List<BasicNameValuePair> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_report_details);
		ViewUtils.inject(this);

		Intent i = getIntent();
		String id = i.getStringExtra("id");
		String ispay = i.getStringExtra("ispay");
		// The launcher must supply "ispay", since equals is called on it. "0" shows the button,
		// "1" hides it, and any other value keeps the layout's default.
		if (ispay.equals("0")) {
			bt_report.setVisibility(View.VISIBLE);
		} else if (ispay.equals("1")) {
			bt_report.setVisibility(View.GONE);
		}
		// The fetch is asynchronous, so the labels keep their layout defaults until the reply
		// arrives.
		getDetails(id);

	}

	private void getDetails(String class_id) {

		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("class_id", class_id));

		new Thread() {
			@Override
			public void run() {
				String url = "http://app.example/api/class/class_view";
				MyHttpRequest httpRequest = new MyHttpRequest();
				String result = httpRequest.getHttpPost(url, params);
				Message m = new Message();
				m.obj = result;
				handler.sendMessage(m);
			}
		}.start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = msg.obj.toString().trim();
			// A trimmed reply of "-1" is shown as a network error. Anything else is parsed as
			// JSON.
			if (str.equals("-1")) {
				Toast.makeText(ClassReportDetails.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonobj = new JSONObject(str);
					String info = jsonobj.getString("info");
					int status = jsonobj.getInt("status");
					switch (status) {
					case 0:
						Gson gson = new Gson();
						JSONObject obj = jsonobj.getJSONObject("data");
						// Gson maps the "data" object onto ClassReportDetailsEntity by matching
						// field names.
						entity = gson.fromJson(obj.toString(),
								ClassReportDetailsEntity.class);
						tv_title.setText(entity.getClass_title());
						tv_time.setText(entity.getBegin_time());
						tv_place.setText(entity.getPlace());
						tv_teacher.setText(entity.getTeacher());
						tv_price.setText("￥" + entity.getCost());
						webview.getSettings().setDefaultTextEncodingName(
								"UTF-8");
						String content = entity.getContents();
						webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8",
								null);
					// A nonzero status is ignored without any message, unlike the list screens,
					// which toast the info text.
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@OnClick({ R.id.class_report_details_imgv_return,
			R.id.class_report_details_bt_report })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.class_report_details_imgv_return:
			finish();
			break;
		case R.id.class_report_details_bt_report:
			// Covers taps made before the details arrive or after a failed load, while entity is
			// still null.
			if (entity == null) {
				break;
			}
			Intent i = new Intent(this, SignUpClass.class);
			i.putExtra("id", entity.getId());
			// The cost string is passed as "money", next to the class id.
			i.putExtra("money", entity.getCost());
			startActivity(i);
			break;

		}
	}

}
