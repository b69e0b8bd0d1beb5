/*
 * Submits user feedback text. A non-blank entry is posted with the stored token and user id from a
 * background thread. The JSON reply comes back through a main-thread Handler that toasts the
 * server message. The submit button stays disabled from sending until a reply is handled, and a
 * successful reply clears the text and closes the screen.
 */
package com.ixvirex.xhz.ui.fragment.self;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.util.LoginShare;
import com.ixvirex.xhz.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack extends Activity implements View.OnClickListener {
	@ViewInject(R.id.feedback_imgv_return) private ImageView imgv_return;
	@ViewInject(R.id.feedback_edt_content) private EditText edt_content;
	@ViewInject(R.id.feedback_bt_submit) private Button bt_submit;
	
	private LoginShare share;
	private List<BasicNameValuePair> params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		ViewUtils.inject(this);
		
		share = new LoginShare(this);
	}
	
	@OnClick({R.id.feedback_imgv_return,R.id.feedback_bt_submit})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_imgv_return:
			finish();
			break;
		case R.id.feedback_bt_submit:
			// Blank or whitespace-only input is ignored without any message; the trimmed text is
			// what gets sent.
			if(!edt_content.getText().toString().trim().equals("")) {
				// Disabling the button blocks duplicate submissions while the request is in
				// flight; every branch of handleMessage re-enables it.
				bt_submit.setEnabled(false);
				params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("token", share.getToken()));
				params.add(new BasicNameValuePair("uid", share.getId()));
				params.add(new BasicNameValuePair("content", edt_content.getText().toString().trim()));
				
				// The network call blocks, so it runs on its own thread and passes the raw result
				// string to handler for the UI work.
				new Thread() {
					@Override
					public void run() {
						MyHttpRequest request = new MyHttpRequest();
						String result = request.getHttpPost("http://api.service.example/api/user/feedback", params);
						Message msg = new Message();
						msg.obj = result;
						handler.sendMessage(msg);
					}
				}.start();
			}
			break;
		}
	}
	
	/**
	 * Bound to the main looper because it is constructed with the activity on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.obj.toString().trim();
			// "-1" signals a failed request
			if(result.equals("-1")) {
				bt_submit.setEnabled(true);
				Toast.makeText(FeedBack.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject object = new JSONObject(result);
					String info = object.getString("info");
					int status = object.getInt("status");
					switch (status) {
					case 0:
						bt_submit.setEnabled(true);
						Toast.makeText(FeedBack.this, info, Toast.LENGTH_SHORT).show();
						edt_content.setText("");
						// On success the input is cleared and the activity finishes, returning the
						// user to the previous screen.
						finish();
						break;
					default:
						bt_submit.setEnabled(true);
						Toast.makeText(FeedBack.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bt_submit.setEnabled(true);
					Toast.makeText(FeedBack.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
}
