/*
 * Shows a form that either creates or edits a delivery address, and picks the mode from the "edit"
 * intent extra. At creation a background thread fetches the province and city list. Its reply
 * reaches handler_city on the main thread, which fills two parallel name lists behind the
 * two-level location picker. A picker selection writes the joined names into tv_location. Submit
 * checks the four fields in order before posting them on another thread, and handler closes the
 * screen when the server replies status 0.
 */
package com.ixvirex.xhz.ui.fragment.self.receiptaddress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.entity.QuEntity;
import com.ixvirex.xhz.entity.ReceiptAddressEntity;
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

public class AddAddress extends Activity implements View.OnClickListener {

	public static final String ADDRESS = "ADDRESS";

	/**
	 * Mode flag read from the intent: "0" adds a new address and "1" edits the record passed as
	 * "entity". Both onCreate and the submit branch compare against these two values.
	 */
	private String edit = "";
	private LoginShare share;
	/**
	 * Reassigned on every valid submit and then read by the posting thread, so a fresh list exists
	 * before that thread starts.
	 */
	private List<BasicNameValuePair> params;
	@ViewInject(R.id.add_address_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.add_address_tv_title)
	private TextView tv_title;
	@ViewInject(R.id.add_address_edt_name)
	private EditText edt_name;
	@ViewInject(R.id.add_address_edt_phone)
	private EditText edt_phone;
	@ViewInject(R.id.add_address_tv_location)
	private TextView tv_location;
	@ViewInject(R.id.add_address_edt_address)
	private EditText edt_address;
	@ViewInject(R.id.add_address_bt_submit)
	private Button bt_submit;
	@ViewInject(R.id.add_address_ll_location)
	private LinearLayout ll_location;

	/**
	 * Stays null in add mode. In edit mode its id becomes the data_id parameter that ties the post
	 * to an existing record.
	 */
	private ReceiptAddressEntity entity = null;

	private OptionsPopupWindow pwOptions;

	/**
	 * Rebuilt from each city-list reply. qu holds the cities of every province in one flat list,
	 * not grouped by province.
	 */
	private List<ShengEntity> sheng;
	private List<QuEntity> qu;

	/**
	 * Parallel picker data: options2Items.get(k) holds the city names of the province at
	 * options1Items.get(k), because both are appended in the same loop pass.
	 */
	private ArrayList<String> options1Items;
	private ArrayList<ArrayList<String>> options2Items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_address);
		ViewUtils.inject(this);

		share = new LoginShare(this);

		// Prefills the account's mobile number for a new address. Edit mode overwrites it below
		// with the stored number.
		edt_phone.setText(share.getMobile());

		Intent i = getIntent();

		edit = i.getStringExtra("edit");

		if (edit.equals("0")) {

		} else if (edit.equals("1")) {

			tv_title.setText("编辑收货地址");

			// Edit mode fills every field from the passed record, so a submit without changes
			// sends the stored values back together with the record's id.
			entity = (ReceiptAddressEntity) i.getSerializableExtra("entity");

			edt_name.setText(entity.getConsignee());
			edt_phone.setText(entity.getMobile());
			tv_location.setText(entity.getLocal_area());
			edt_address.setText(entity.getDetailed_address());

		}

		// Created once here and only appended to by handler_city, so they must exist before the
		// fetch thread can deliver its reply.
		options1Items = new ArrayList<String>();
		options2Items = new ArrayList<ArrayList<String>>();

		// The network call runs off the main thread. The raw body travels in Message.obj and is
		// parsed in handler_city.
		new Thread() {
			@Override
			public void run() {
				String url = "http://api.shop.example/api/common/city_list";
				String result = HttpUtils.getStringFromServerByGet(url);
				Message m = new Message();
				m.obj = result;
				handler_city.sendMessage(m);
			}
		}.start();

		pwOptions = new OptionsPopupWindow(AddAddress.this);
		pwOptions
				.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

					// Both indices refer to the lists given to setPicker. For options1 = 2 and
					// option2 = 1, the text is the third province name followed directly by the
					// second city name in its list, with no separator. options3 is not used.
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3) {
						// 返回的分别是三个级别的选中位置
						String tx = options1Items.get(options1)
								+ options2Items.get(options1).get(option2);
						tv_location.setText(tx);
					}
				});

	}

	@OnClick({ R.id.add_address_imgv_return, R.id.add_address_bt_submit,
			R.id.add_address_ll_location })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_address_imgv_return:
			finish();
			break;
		case R.id.add_address_bt_submit:
			// A new list for each attempt, so parameters from an earlier or rejected submit never
			// carry over.
			params = new ArrayList<BasicNameValuePair>();
			String consignee = edt_name.getText().toString().trim();
			String mobile = edt_phone.getText().toString().trim();
			String local_area = tv_location.getText().toString().trim();
			String detailed_address = edt_address.getText().toString().trim();
			// Checks run in the order name, phone, location, detailed address. The first one that
			// is empty after trimming shows its hint toast, and nothing is sent.
			if (!consignee.equals("")) {
				if (!mobile.equals("")) {
					if (!local_area.equals("")) {
						if (!detailed_address.equals("")) {
							params.add(new BasicNameValuePair("token", share
									.getToken()));
							params.add(new BasicNameValuePair("uid", share
									.getId()));
							params.add(new BasicNameValuePair("consignee",
									consignee));
							// Only edit mode adds data_id. Add mode sends the same fields without
							// it.
							if (edit.equals("0")) {

							} else if (edit.equals("1")) {
								params.add(new BasicNameValuePair("data_id",
										entity.getId()));
							}
							params.add(new BasicNameValuePair("mobile", mobile));
							params.add(new BasicNameValuePair("local_area",
									local_area));
							params.add(new BasicNameValuePair(
									"detailed_address", detailed_address));
							// The post runs on its own thread and hands the reply to handler,
							// whose code runs on the main thread where toasts and finish are
							// called.
							new Thread() {
								@Override
								public void run() {
									MyHttpRequest hr = new MyHttpRequest();
									String s = hr
											.getHttpPost(
													"http://api.shop.example/api/user/add_address",
													params);
									Message m = new Message();
									m.obj = s;
									handler.sendMessage(m);
								}
							}.start();
						} else {
							Toast.makeText(this,
									R.string.add_address_address_edt_hint,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "请选择" + getString(R.string.add_address_tv_location),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, R.string.add_address_phone_edt_hint,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.add_address_name_edt_hint,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add_address_ll_location:

			// Opens the picker anchored at the bottom. Its lists are filled only once handler_city
			// has parsed a reply with status 0.
			pwOptions.showAtLocation(tv_location, Gravity.BOTTOM, 0, 0);

			break;
		default:
			break;
		}

	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there. An empty reply
	 * body is reported as a network error and nothing is parsed.
	 */
	private Handler handler_city = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String s = msg.obj.toString().trim();
			if (s.equals("")) {
				Toast.makeText(AddAddress.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				sheng = new ArrayList<ShengEntity>();
				qu = new ArrayList<QuEntity>();
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:

						JSONArray json = o.getJSONArray("data");
						for (int i = 0; i < json.length(); i++) {
							ShengEntity entity_sheng = new ShengEntity();
							JSONObject o_sheng = json.getJSONObject(i);
							entity_sheng.setId(o_sheng.getString("id"));
							entity_sheng.setName(o_sheng.getString("name"));
							entity_sheng.setCity_list(o_sheng.getJSONArray(
									"city_list").toString());
							sheng.add(entity_sheng);
							// The province name is added here and its city names below in the same
							// pass, which keeps the two picker lists index-aligned.
							options1Items.add(o_sheng.getString("name"));

							// Gson needs the TypeToken to keep the element type of the generic
							// list when parsing each city_list array.
							Type type = new TypeToken<ArrayList<QuEntity>>() {
							}.getType();
							ArrayList<QuEntity> list = new Gson().fromJson(
									(o_sheng.getJSONArray("city_list"))
											.toString(), type);
							ArrayList<String> options2Items_i = new ArrayList<String>();
							for (int j = 0; j < list.size(); j++) {
								QuEntity entity_qu = list.get(j);
								options2Items_i.add(entity_qu.getName());
								qu.add(entity_qu);
							}
							options2Items.add(options2Items_i);
						}

						// 二级联动效果
						pwOptions.setPicker(options1Items, options2Items, true);
						// 设置各级单位
						pwOptions.setLabels("省/市", "市/区");
						// Preselects the first province and its first city.
						pwOptions.setSelectOptions(0, 0);
						break;
					default:
						// Any non-zero status toasts the server's info text, except this one
						// literal, which produces no toast.
						if (!info.equals("令牌过期")) {
							Toast.makeText(AddAddress.this, info,
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					// A reply that fails to parse is only logged. The picker keeps whatever data
					// it already had.
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * Handles the submit reply. Status 0 toasts the server message and closes the screen. Any
	 * other status toasts the message and keeps the form open.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String s = msg.obj.toString().trim();
			Log.e("aa", s);
			try {
				JSONObject o = new JSONObject(s);
				String info = o.getString("info");
				int status = o.getInt("status");
				switch (status) {
				case 0:
					Toast.makeText(AddAddress.this, info, Toast.LENGTH_SHORT)
							.show();
					finish();
					break;
				default:
					Toast.makeText(AddAddress.this, info, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, including an empty one, is reported as a network
				// error.
				e.printStackTrace();
				Toast.makeText(AddAddress.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			}
		};
	};

}
