/*
 * Lists the user's delivery addresses and lets each row be marked default, edited or deleted.
 * onResume clears the list and calls getList, which posts token and uid on a background thread.
 * handler then parses the reply into ReceiptAddressEntity objects and sets a new
 * AddressListAdapter over the same list. The default and delete actions post from their own
 * threads, and their handlers reload the whole list on status 0 instead of patching it locally.
 * Add and edit open AddAddress, and the reload on resume picks up its changes.
 */
package com.ixvirex.xhz.ui.fragment.self.receiptaddress;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.entity.ReceiptAddressEntity;
import com.ixvirex.xhz.util.LoginShare;
import com.ixvirex.xhz.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptAddress extends Activity implements View.OnClickListener {

	private LoginShare share;
	/**
	 * Each request has its own parameter field, rebuilt just before its thread starts, so a
	 * reload, a delete and a default change never share one list.
	 */
	private List<BasicNameValuePair> params;
	private List<BasicNameValuePair> params_del;
	private List<BasicNameValuePair> params_cir;

	/**
	 * Holds the rows shown. The adapter receives this same instance, so a row index from getView
	 * is also a valid index here for del and cir.
	 */
	private List<ReceiptAddressEntity> list = new ArrayList<ReceiptAddressEntity>();

	@ViewInject(R.id.receipt_address_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.receipt_address_lv)
	private ListView lv_address;
	@ViewInject(R.id.receipt_address_bt_add)
	private Button bt_add;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after returning from AddAddress. It also
		// performs the first load, since onResume follows onCreate.
		list.clear();
		getList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.receipt_address);
		ViewUtils.inject(this);

		share = new LoginShare(this);

	}

	private void getList() {

		// token and uid identify the account whose addresses are fetched.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", share.getToken()));
		params.add(new BasicNameValuePair("uid", share.getId()));

		new Thread() {
			public void run() {
				MyHttpRequest hr = new MyHttpRequest();

				String s = hr.getHttpPost(
						"http://api.shop.example/api/user/address_list", params);
				Message m = new Message();
				m.obj = s;
				handler.sendMessage(m);
			}
		}.start();

	}

	@OnClick({ R.id.receipt_address_imgv_return, R.id.receipt_address_bt_add })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.receipt_address_imgv_return:
			finish();
			break;
		case R.id.receipt_address_bt_add:

			Intent i_add = new Intent(ReceiptAddress.this, AddAddress.class);
			// "0" starts AddAddress in add mode. The edit control on a row sends "1" together with
			// the record.
			i_add.putExtra("edit", "0");
			startActivity(i_add);
			break;
		default:
			break;
		}

	}

	/**
	 * Runs on the main thread. A body of "-1" is reported as a network error, and any other body
	 * is parsed as JSON.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String s = msg.obj.toString().trim();
			if (s.equals("-1")) {
				Toast.makeText(ReceiptAddress.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:
						JSONArray arr = o.getJSONArray("data");
						// Clearing right before filling means the list holds exactly the rows of
						// this reply, whatever earlier calls left in it.
						list.clear();
						for (int i = 0; i < arr.length(); i++) {
							ReceiptAddressEntity entity = new ReceiptAddressEntity();
							JSONObject temp = (JSONObject) arr.get(i);
							entity.setId(temp.getString("id"));
							entity.setConsignee(temp.getString("consignee"));
							entity.setMobile(temp.getString("mobile"));
							entity.setLocal_area(temp.getString("local_area"));
							entity.setDetailed_address(temp
									.getString("detailed_address"));
							// status is kept as text. getView reads "1" or "0" from it to choose
							// the marker icon.
							entity.setStatus(temp.getString("status"));
							list.add(entity);
						}
						// A new adapter is built for each reply, over the shared list.
						lv_address.setAdapter(new AddressListAdapter(list));

						break;
					default:
						// A non-zero status toasts the server's info text, except this one
						// literal, which produces no toast.
						if (!info.equals("令牌过期")) {
							Toast.makeText(ReceiptAddress.this, info,
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * Delete reply. Status 0 reloads from the server instead of removing the row locally, so row
	 * indices stay in step with the server's list.
	 */
	private Handler handler_del = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String s = msg.obj.toString().trim();
			if (s.equals("-1")) {
				Toast.makeText(ReceiptAddress.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:
						list.clear();
						getList();

						break;
					default:
						if (!info.equals("令牌过期")) {
							Toast.makeText(ReceiptAddress.this, info,
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * Default-address reply, handled like the delete reply. Status 0 reloads the list, so every
	 * row's marker is redrawn from fresh status values.
	 */
	private Handler handler_cir = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String s = msg.obj.toString().trim();
			Log.e("aa", s);
			if (s.equals("-1")) {
				Toast.makeText(ReceiptAddress.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:
						list.clear();
						getList();

						break;
					default:
						if (!info.equals("令牌过期")) {
							Toast.makeText(ReceiptAddress.this, info,
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * Binds each ReceiptAddressEntity to one row and wires that row's default, edit and delete
	 * controls to its index.
	 */
	public class AddressListAdapter extends BaseAdapter {

		private List<ReceiptAddressEntity> entity;

		public AddressListAdapter(List<ReceiptAddressEntity> entity) {
			this.entity = entity;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return entity == null ? 0 : entity.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {

			ViewHolder vh;

			// Rows are recycled. The child views are looked up once and kept in a ViewHolder tag,
			// and later calls only rebind text and listeners.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(ReceiptAddress.this,
						R.layout.receipt_address_lv_item, null);
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.receipt_address_lv_item_tv_name);
				vh.tv_phone = (TextView) convertView
						.findViewById(R.id.receipt_address_lv_item_tv_phone);
				vh.tv_address = (TextView) convertView
						.findViewById(R.id.receipt_address_lv_item_tv_address);
				vh.tv_cir = (TextView) convertView
						.findViewById(R.id.receipt_address_lv_item_tv_cir_address);
				vh.tv_edit = (TextView) convertView
						.findViewById(R.id.receipt_address_lv_item_tv_edit);
				vh.tv_del = (TextView) convertView
						.findViewById(R.id.receipt_address_lv_item_tv_del);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tv_name.setText(entity.get(index).getConsignee());
			vh.tv_phone.setText(entity.get(index).getMobile());
			// Area and detailed address are joined without a separator, so the area text runs
			// directly into the street text.
			vh.tv_address.setText(entity.get(index).getLocal_area()
					+ entity.get(index).getDetailed_address());

			String sta = entity.get(index).getStatus();

			final Drawable drawable_pre = getResources().getDrawable(
					R.drawable.address_cir_pre);
			final Drawable drawable = getResources().getDrawable(
					R.drawable.address_cir);
			// setCompoundDrawables uses the bounds already set on each drawable, so each one is
			// sized to its minimum width and height first.
			drawable_pre.setBounds(0, 0, drawable_pre.getMinimumWidth(),
					drawable_pre.getMinimumHeight());
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());

			// "1" shows the address_cir_pre icon and "0" the address_cir icon. Other status values
			// set no drawable here.
			if (sta.equals("1")) {
				vh.tv_cir.setCompoundDrawables(drawable_pre, null, null, null);
			} else if (sta.equals("0")) {
				vh.tv_cir.setCompoundDrawables(drawable, null, null, null);
			}

			// Listeners are set again on each bind because a recycled row may now show a different
			// index.
			vh.tv_cir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cir(index);
				}
			});

			vh.tv_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(ReceiptAddress.this,
							AddAddress.class);
					// Passes the whole record so AddAddress can prefill its form and send the
					// record's id as data_id.
					i.putExtra("entity", entity.get(index));
					i.putExtra("edit", "1");
					startActivity(i);
				}
			});

			vh.tv_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is shown first, and then its window content is replaced with a
					// custom layout holding a title and two buttons.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ReceiptAddress.this);
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
					Window window = alertDialog.getWindow();
					window.setContentView(R.layout.alertdialoglayout);
					TextView tv_title = (TextView) window
							.findViewById(R.id.alert_dialog_tv_title);
					Button bt_cancle = (Button) window
							.findViewById(R.id.alert_dialog_bt_cancle);
					Button bt_sure = (Button) window
							.findViewById(R.id.alert_dialog_bt_sure);
					tv_title.setText("请问您是否删除？");
					bt_cancle.setText("取消");
					bt_sure.setText("确定");

					bt_cancle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});

					bt_sure.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The delete request is sent only on confirm, after the dialog is
							// dismissed.
							alertDialog.dismiss();
							del(index);
						}

					});

				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
			TextView tv_phone;
			TextView tv_address;
			TextView tv_cir;
			TextView tv_edit;
			TextView tv_del;
		}

	}

	/**
	 * Sends the row's id and the token. The reply goes to handler_del on the main thread.
	 */
	private void del(int position) {

		params_del = new ArrayList<BasicNameValuePair>();
		params_del.add(new BasicNameValuePair("data_id", list.get(position)
				.getId()));
		params_del.add(new BasicNameValuePair("token", share.getToken()));

		new Thread() {
			@Override
			public void run() {
				MyHttpRequest hr = new MyHttpRequest();
				String s = hr.getHttpPost(
						"http://api.shop.example/api/user/delete_address",
						params_del);
				Message m = new Message();
				m.obj = s;
				handler_del.sendMessage(m);
			}
		}.start();

	}

	/**
	 * Marks the row at pos as default by sending its id with uid and token. handler_cir reloads
	 * the list when the server returns status 0.
	 */
	private void cir(int pos) {

		params_cir = new ArrayList<BasicNameValuePair>();
		params_cir.add(new BasicNameValuePair("data_id", list.get(pos).getId()));
		params_cir.add(new BasicNameValuePair("uid", share.getId()));
		params_cir.add(new BasicNameValuePair("token", share.getToken()));

		new Thread() {
			@Override
			public void run() {
				MyHttpRequest hr = new MyHttpRequest();
				String s = hr.getHttpPost(
						"http://api.shop.example/api/user/set_default",
						params_cir);
				Message m = new Message();
				m.obj = s;
				handler_cir.sendMessage(m);
			}
		}.start();

	}

}
