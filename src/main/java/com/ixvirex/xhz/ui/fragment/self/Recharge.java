/*
 * Runs the top-up screen: the user types an amount, picks epay or WeChat, and taps recharge. Only
 * the epay path pays, by calling EpayAgent.pay with the typed amount and the recharge title
 * string; a true result shows success and closes the screen.
 */
package com.ixvirex.xhz.ui.fragment.self;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.epay.sdk.EpayAgent;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.util.LoginShare;

/**
 * 充值
 */
public class Recharge extends Activity implements View.OnClickListener {
	@ViewInject(R.id.recharge_imgv_return) private ImageView imgv_return;
	@ViewInject(R.id.recharge_tv_name) private TextView tv_name;
	@ViewInject(R.id.recharge_edt_money) private EditText edt_money;
	@ViewInject(R.id.recharge_cb_epay) private CheckBox cb_epay;
	@ViewInject(R.id.recharge_cb_wechat) private CheckBox cb_wechat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		ViewUtils.inject(this);
		tv_name.setText(new LoginShare(this).getUser_name());
	}

	@OnClick({R.id.recharge_imgv_return, R.id.recharge_ll_epay, R.id.recharge_ll_wechat, R.id.recharge_bt_recharge})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_imgv_return:
			finish();
			break;
		case R.id.recharge_ll_epay:	//翼支付
			// Clearing the other box before toggling this one keeps at most one method checked;
			// with WeChat checked, tapping epay unchecks WeChat and checks epay, and tapping epay
			// again leaves neither checked.
			cb_wechat.setChecked(false);
			cb_epay.setChecked(!cb_epay.isChecked());
			break;
		case R.id.recharge_ll_wechat:	//微信
			cb_epay.setChecked(false);
			cb_wechat.setChecked(!cb_wechat.isChecked());
			break;
		case R.id.recharge_bt_recharge:
			// The amount is checked only for being empty after trimming and is passed on as typed
			// text.
			String money = edt_money.getText().toString().trim();
			if(money.equals("")) {
				Toast.makeText(this, R.string.recharge_toast_num, Toast.LENGTH_SHORT).show();
			} else if(cb_epay.isChecked()) {
				if(EpayAgent.pay(this, money, getString(R.string.recharge_title))) {
					Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(this, R.string.recharge_toast_epay_not_exist, Toast.LENGTH_SHORT).show();
				}
			} else if(cb_wechat.isChecked()) {
				// The WeChat choice only shows a message; no payment is made on this path.
				Toast.makeText(this, R.string.recharge_toast_wechat, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.recharge_toast_choice_pay_type, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
