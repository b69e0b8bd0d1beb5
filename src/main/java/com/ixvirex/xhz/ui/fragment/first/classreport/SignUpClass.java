/*
 * Lets the user sign up for a course whose id and fee arrive as Intent extras, then hands the
 * server's order data to ClassReportPay. onCreate shows the fee and prefills the phone number from
 * LoginShare. It also starts a thread that fetches the province/city list, which handler_city
 * parses on the main thread into the two parallel lists behind the location picker. Submitting
 * checks the form fields, disables the button and posts the form on a second thread. The reply
 * goes to handler, which either opens the payment screen or re-enables the button.
 */
package com.ixvirex.xhz.ui.fragment.first.classreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.xhz.ClassReportPay;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.entity.QuEntity;
import com.ixvirex.xhz.entity.ShengEntity;
import com.ixvirex.xhz.util.HttpUtils;
import com.ixvirex.xhz.util.LoginShare;
import com.ixvirex.xhz.util.MyHttpRequest;
import com.ixvirex.xhz.util.address.OptionsPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 报名课程
 * 
 *
 */
public class SignUpClass extends Activity implements View.OnClickListener {

	/**
	 * Declared but not read anywhere in this class.
	 */
	public static final String ADDRESS = "ADDRESS";

	/**
	 * Course id from the "id" extra; sent as "c_id" on submit.
	 */
	private String id = "";
	/**
	 * Fee from the "money" extra; shown in tv_price and sent as "cost", while the payment screen
	 * gets the server's "money" value instead.
	 */
	private String money = "";

	@ViewInject(R.id.sign_up_class_imgv_return)
	private ImageView imgv_return;// 返回按钮

	@ViewInject(R.id.sign_up_class_edt_name)
	private EditText edt_name; // 姓名

	@ViewInject(R.id.sign_up_class_edt_phone)
	private EditText edt_phone; // 电话

	@ViewInject(R.id.sign_up_class_ll_location)
	private LinearLayout ll_location; // 地点选择

	@ViewInject(R.id.sign_up_class_tv_location)
	private TextView tv_location;

	@ViewInject(R.id.sign_up_class_edt_address)
	private EditText edt_address; // 详细地址

	@ViewInject(R.id.sign_up_class_bt_submit)
	private Button bt_submit; // 提交申请

	/**
	 * Rebuilt on each submit and read by the posting thread, so it must be fully filled before
	 * that thread starts.
	 */
	private List<BasicNameValuePair> params;

	@ViewInject(R.id.sign_up_class_tv_price)
	private TextView tv_price;

	@ViewInject(R.id.sign_up_class_tv_title)
	private TextView tv_title;

	/**
	 * Rebuilt by each city-list reply; one entry per province, keeping the raw city_list JSON
	 * text.
	 */
	private List<ShengEntity> sheng; // 省
	/**
	 * Flat list of every city from all provinces, in reply order, not grouped by province.
	 */
	private List<QuEntity> qu; // 区

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sign_up_class);

		ViewUtils.inject(this);

		// Must be set before the phone prefill below and before any submit, since both read the
		// token, uid and mobile from it.
		share = new LoginShare(this);

		// 接收传入的参数
		Intent i = getIntent();
		id = i.getStringExtra("id");
		money = i.getStringExtra("money");

		tv_price.setText("￥" + money); // 设置报名费用

		edt_phone.setText(share.getMobile());// 设置手机号码

		// These lists must exist before the fetch thread starts, because handler_city appends to
		// them without creating them.
		options1Items = new ArrayList<String>();
		options2Items = new ArrayList<ArrayList<String>>();
		// ==================开启线程获取省/市数据========================================
		new Thread() {
			public void run() {
				// Result is posted to handler_city, whose Handler was created on the main thread
				// with the Activity, so parsing and picker setup run on the UI thread.
				String url = "http://api.example/api/common/city_list";
				String result = HttpUtils.getStringFromServerByGet(url);
				Message m = new Message();
				m.obj = result;
				handler_city.sendMessage(m);
			}
		}.start();

		// ==================弹出选择框设置================================
		pwOptions = new OptionsPopupWindow(this);
		// 选择器监听器
		pwOptions
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
					// options2Items has exactly one inner list per entry of options1Items, so
					// options1 indexes both; e.g. (2, 1) gives province 2's name followed directly
					// by its second city's name, with no separator.
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// 返回的分别是各级别的选中位置
						String tx = options1Items.get(options1)
								+ options2Items.get(options1).get(option2);

						tv_location.setText(tx);
					}
				});

	}

	// 重写点击事件
	@OnClick({ R.id.sign_up_class_imgv_return, R.id.sign_up_class_bt_submit,
			R.id.sign_up_class_ll_location })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_up_class_imgv_return:// 返回按钮
			finish();
			break;
		case R.id.sign_up_class_bt_submit:// 提交申请
			// Validation runs in a fixed order (name, phone, location, address); the first empty
			// field shows its hint toast and nothing is sent.
			params = new ArrayList<BasicNameValuePair>();
			String user_name = edt_name.getText().toString().trim();
			String mobile = edt_phone.getText().toString().trim();
			// The location is whatever the picker listener last wrote into tv_location, so the
			// check below fails until a pick is made.
			String city = tv_location.getText().toString().trim();
			String address = edt_address.getText().toString().trim();

			/******************** 输入框判断 *****************************************/
			// 判断用户
			if (!user_name.equals("")) {

				// 判断手机号码
				if (!mobile.equals("")) {

					// 判断城市
					if (!city.equals("")) {

						// 判断详细地址
						if (!address.equals("")) {

							// ==========开启线程，提交报名信息===========================
							params.add(new BasicNameValuePair("token", share
									.getToken()));
							params.add(new BasicNameValuePair("uid", share
									.getId()));
							params.add(new BasicNameValuePair("c_id", id));
							params.add(new BasicNameValuePair("user_name",
									user_name));
							params.add(new BasicNameValuePair("mobile", mobile));
							params.add(new BasicNameValuePair("city", city));
							params.add(new BasicNameValuePair("address",
									address));
							params.add(new BasicNameValuePair("cost", money));

							// Disabled until handler reports a failure, so repeated taps cannot
							// post duplicate sign-ups while the request is running.
							bt_submit.setEnabled(false);
							new Thread() {
								public void run() {
									MyHttpRequest request = new MyHttpRequest();
									String result = request
											.getHttpPost(
													"http://api.example/api/class/sign_up",
													params);
									Message m = new Message();
									m.obj = result;
									handler.sendMessage(m);
								}
							}.start();
						} else {
							Toast.makeText(this,
									R.string.sign_up_class_address_edt_hint,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "请选择" + getString(R.string.sign_up_class_tv_location),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this,
							R.string.sign_up_class_phone_edt_hint,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.sign_up_class_name_edt_hint,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.sign_up_class_ll_location:// 地点选择
			pwOptions.showAtLocation(tv_location, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	// 地址选择
	private OptionsPopupWindow pwOptions;

	// 省的数据集合
	private ArrayList<String> options1Items;
	// 市/区的数据集合
	private ArrayList<ArrayList<String>> options2Items;

	// 省/市/区
	private Handler handler_city = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty reply after trimming is treated as a network failure and the picker stays
			// unconfigured.
			String s = msg.obj.toString().trim();
			if (s.equals("")) {
				Toast.makeText(SignUpClass.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// Entities are rebuilt here, but options1Items and options2Items are only appended
				// to, never cleared.
				sheng = new ArrayList<ShengEntity>();
				qu = new ArrayList<QuEntity>();
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");

					// Status 0 means success. Any other status shows the server's info text,
					// except for the one message the check below excludes, which is dropped
					// silently.
					switch (status) {
					case 0:
						// 获取省/市/区数据集合
						JSONArray json = o.getJSONArray("data");
						// Each province adds exactly one name to options1Items and one city list
						// to options2Items, keeping both lists index-aligned for the picker
						// listener.
						for (int i = 0; i < json.length(); i++) {
							ShengEntity entity_sheng = new ShengEntity();
							JSONObject o_sheng = json.getJSONObject(i);
							// 省
							entity_sheng.setId(o_sheng.getString("id"));
							entity_sheng.setName(o_sheng.getString("name"));
							entity_sheng.setCity_list(o_sheng.getJSONArray(
									"city_list").toString());
							sheng.add(entity_sheng);

							// 设置省
							options1Items.add(o_sheng.getString("name"));

							// 设置市/区
							Type type = new TypeToken<ArrayList<QuEntity>>() {
							}.getType();
							// Gson reads the province's city_list back from its JSON text into
							// QuEntity objects; only their names go to the picker.
							ArrayList<QuEntity> list = new Gson().fromJson(
									o_sheng.getJSONArray("city_list")
											.toString(), type);
							// 市的集合
							ArrayList<String> options2Items_i = new ArrayList<String>();
							for (int j = 0; j < list.size(); j++) {
								QuEntity entity_qu = list.get(j);
								options2Items_i.add(entity_qu.getName());
								qu.add(entity_qu);
							}
							options2Items.add(options2Items_i);
						}

						// Only reached after every province parsed; a JSONException part-way
						// leaves the lists partly filled and the picker without data.
						pwOptions.setPicker(options1Items, options2Items, true);
						pwOptions.setLabels("省/市", "市/区");
						pwOptions.setSelectOptions(0, 0);

						break;

					default:
						if (!info.equals("令牌过期")) {
							Toast.makeText(SignUpClass.this, info,
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any reply that is not a JSON object with "info" and "status", including an empty
			// one, lands in the catch and is reported as a network error.
			String s = msg.obj.toString().trim();
			try {
				JSONObject o = new JSONObject(s);
				String info = o.getString("info");
				int status = o.getInt("status");
				switch (status) {
				case 0:// 操作成功
						// 获取返回值
					JSONObject o1 = o.getJSONObject("data");
					// These three fields come from the server's "data" object and become the
					// extras ClassReportPay receives.
					String data_id = o1.getString("data_id");
					String money = o1.getString("money");
					String pay_name = o1.getString("pay_name");

					Intent i = new Intent(SignUpClass.this,
							ClassReportPay.class);
					i.putExtra("data_id", data_id);
					i.putExtra("money", money);
					i.putExtra("pay_name", pay_name);
					startActivity(i);
					// Finishing means Back from the payment screen does not return to this form,
					// and the button never needs re-enabling on success.
					finish();
					break;

				default:
					// Failures re-enable the button so the user can correct the fields and submit
					// again.
					bt_submit.setEnabled(true);
					Toast.makeText(SignUpClass.this, info, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				bt_submit.setEnabled(true);
				Toast.makeText(SignUpClass.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Assigned in onCreate before any use; it supplies the mobile prefill and the token and uid
	 * sent on submit.
	 */
	private LoginShare share;

}
