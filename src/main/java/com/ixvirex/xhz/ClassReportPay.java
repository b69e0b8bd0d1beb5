/*
 * Runs the payment screen for a class sign-up: it shows the item name, the logged-in user's name
 * and the amount passed in through the Intent, fetches the account balance in the background, and
 * lets the user pick one payment method. Network calls go through post, which runs MyHttpRequest
 * on a new thread and hands the reply string to a Handler on the main thread, so params must be
 * filled before each post. Paying from the balance posts the data id and closes the screen on
 * status 0, while the epay path closes on a true result from EpayAgent.pay.
 */
package com.ixvirex.xhz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.epay.sdk.EpayAgent;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.xhz.util.LoginShare;
import com.ixvirex.xhz.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名支付
 */
public class ClassReportPay extends Activity implements View.OnClickListener {

	@ViewInject(R.id.class_report_pay_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.class_report_pay_tv_pay_name)
	private TextView tv_pay_name;
	@ViewInject(R.id.class_report_pay_tv_name)
	private TextView tv_name;
	@ViewInject(R.id.class_report_pay_tv_money)
	private TextView tv_money;
	@ViewInject(R.id.class_report_pay_tv_balance)
	private TextView tv_balance;
	@ViewInject(R.id.class_report_pay_cb_epay)
	private CheckBox cb_epay;
	@ViewInject(R.id.class_report_pay_cb_wechat)
	private CheckBox cb_wechat;
	@ViewInject(R.id.class_report_pay_cb_balance)
	private CheckBox cb_balance;
	@ViewInject(R.id.class_report_pay_bt_pay)
	private Button bt_pay;

	/**
	 * These three are read once from the Intent extras in onCreate; money is shown after a ￥ sign
	 * and handed unchanged to EpayAgent.pay as the amount.
	 */
	private String data_id;
	private String money;
	private String pay_name;
	private LoginShare share;
	/**
	 * Shared between the UI thread and post's worker thread; each request builds a fresh list here
	 * right before calling post.
	 */
	private List<BasicNameValuePair> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_report_pay);
		ViewUtils.inject(this);
		share = new LoginShare(this);

		Intent i = getIntent();
		data_id = i.getStringExtra("data_id");
		money = i.getStringExtra("money");
		pay_name = i.getStringExtra("pay_name");

		tv_pay_name.setText(pay_name);
		tv_name.setText(share.getUser_name());
		tv_money.setText("￥" + money);

		// 获取余额
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", share.getToken()));
		params.add(new BasicNameValuePair("uid", share.getId()));
		post("http://api.service.example/api/user/get_balance", handler_balance);
	}

	/**
	 * The worker reads params when it runs, not when post is called, so params must already hold
	 * this request's list. Any failure arrives at the handler as the string "-1" from
	 * MyHttpRequest.
	 */
	private void post(final String url, final Handler h) {
		new Thread() {
			public void run() {
				Message m = new Message();
				m.obj = MyHttpRequest.getHttpPost(url, params);
				h.sendMessage(m);
			}
		}.start();
	}

	@OnClick({ R.id.class_report_pay_imgv_return, R.id.class_report_pay_ll_epay,
			R.id.class_report_pay_ll_wechat, R.id.class_report_pay_ll_balance,
			R.id.class_report_pay_bt_pay })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.class_report_pay_imgv_return:
			finish();
			break;
		case R.id.class_report_pay_ll_epay:// 翼支付
			choice(cb_epay);
			break;
		case R.id.class_report_pay_ll_wechat:// 微信
			choice(cb_wechat);
			break;
		case R.id.class_report_pay_ll_balance:// 余额
			choice(cb_balance);
			break;
		case R.id.class_report_pay_bt_pay:
			if (cb_balance.isChecked()) {
				// Disabled until handler_pay answers, so a second tap cannot send another payment
				// request while the first is pending.
				bt_pay.setEnabled(false);
				params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("token", share.getToken()));
				params.add(new BasicNameValuePair("uid", share.getId()));
				params.add(new BasicNameValuePair("data_id", data_id));
				post("http://api.example/api/class/pay", handler_pay);
			} else if (cb_epay.isChecked()) {
				if (EpayAgent.pay(this, money, pay_name)) {
					Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(this, R.string.recharge_toast_epay_not_exist, Toast.LENGTH_SHORT).show();
				}
			} else if (cb_wechat.isChecked()) {
				Toast.makeText(this, R.string.recharge_toast_wechat, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.recharge_toast_choice_pay_type, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	// 只能选择一种支付方式
	private void choice(CheckBox cb) {
		// The new state is taken before all three boxes are cleared, so tapping the checked method
		// leaves none selected and tapping another moves the single check to it.
		boolean checked = !cb.isChecked();
		cb_epay.setChecked(false);
		cb_wechat.setChecked(false);
		cb_balance.setChecked(false);
		cb.setChecked(checked);
	}

	/**
	 * Created on the main thread without a Looper argument, so both handlers run on the main
	 * thread and may update views.
	 */
	private Handler handler_balance = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// A "-1" failure reply is not a JSON object, so it falls into the catch and the
				// balance text stays as it was.
				JSONObject o = new JSONObject(msg.obj.toString().trim());
				if (o.getInt("status") == 0) {
					tv_balance.setText("￥" + o.getJSONObject("data").getString("balance"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	private Handler handler_pay = new Handler() {
		public void handleMessage(Message msg) {
			String s = msg.obj.toString().trim();
			// Re-enabled before parsing so the button works again after any reply, including a
			// network error or unreadable JSON.
			bt_pay.setEnabled(true);
			if (s.equals("-1")) {
				Toast.makeText(ClassReportPay.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					Toast.makeText(ClassReportPay.this, info, Toast.LENGTH_SHORT).show();
					// Every parsed reply shows its info text, but only status 0 closes the screen.
					if (status == 0) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
}
