/*
 * Displays the user's balance and withdrawable amount. Each time the screen resumes, a background
 * thread posts the stored token and user id to the balance endpoint. A main-thread Handler then
 * parses the JSON reply into the two text views or shows a toast. Clicks wired through xUtils
 * annotations close the screen or open the recharge activity.
 */
package com.ixvirex.xhz.ui.fragment.self;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class Account extends Activity implements View.OnClickListener {
	@ViewInject(R.id.self_account_imgv_return) private ImageView imgv_return;
	@ViewInject(R.id.self_account_tv_account) private TextView tv_account;
	@ViewInject(R.id.self_account_tv_can_tixian) private TextView tv_can_tixian;
	@ViewInject(R.id.self_account_ll_recharge) private LinearLayout bt_recharge;
	@ViewInject(R.id.self_account_ll_get) private LinearLayout bt_get;
	
	private LoginShare share;
	private List<BasicNameValuePair> params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		// Injection must come after setContentView so the annotated fields and @OnClick bindings
		// resolve against this layout.
		ViewUtils.inject(this);
		
		share = new LoginShare(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume rather than onCreate refreshes the figures whenever the user comes
		// back, for example on returning from Recharge.
		getInfo();
	}
	
	private void getInfo() {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", share.getToken()));
		params.add(new BasicNameValuePair("uid", share.getId()));
		
		// The HTTP call blocks, so it runs off the UI thread, and the reply is handed back through
		// handler rather than touching views here.
		new Thread() {
			@Override
			public void run() {
				MyHttpRequest request = new MyHttpRequest();
				String result = request.getHttpPost("http://api.service.example/api/user/get_balance", params);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Constructed with the activity on the main thread, this Handler is bound to the main looper,
	 * so handleMessage may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.obj.toString().trim();
			// "-1" signals a failed request
			if(result.equals("-1")) {
				Toast.makeText(Account.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject object = new JSONObject(result);
					String info = object.getString("info");
					int status = object.getInt("status");
					// Status 0 means success and carries a data object; any other status is
					// reported to the user through info.
					switch (status) {
					case 0:
						JSONObject object_data = object.getJSONObject("data");
						String balance = object_data.getString("balance");
						String withdrawal_amount = object_data.getString("withdrawal_amount");
						// getString throws JSONException when the key is absent, so a reply
						// missing not_withdrawal_amount lands in the catch and shows the network
						// error instead of the balances.
						object_data.getString("not_withdrawal_amount");
						tv_account.setText(balance);
						tv_can_tixian.setText(withdrawal_amount);
						break;
					default:
						// An expired token is reported as the account being logged in elsewhere;
						// other info text is shown as sent.
						if(info.equals("令牌过期")) {
							Toast.makeText(Account.this, "您的账户已在另一端登录", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(Account.this, info, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Account.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	@OnClick({R.id.self_account_imgv_return,R.id.self_account_ll_recharge,R.id.self_account_ll_get})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.self_account_imgv_return:
			finish();
			break;
		case R.id.self_account_ll_recharge:	//充值
			Intent intent = new Intent(this, Recharge.class);
			startActivity(intent);
			break;
		case R.id.self_account_ll_get:	//提现
			break;
		}
	}
	
}
