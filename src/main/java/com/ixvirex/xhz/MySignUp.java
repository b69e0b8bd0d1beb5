/*
 * Loads and lists the entries recorded for the logged-in user, and opens a detail screen when a
 * row is tapped. onCreate injects the views, builds LoginShare and calls getList, which posts the
 * stored id and token from a worker thread. The raw reply string is passed to the handler, which
 * runs on the main thread. The handler parses the JSON, appends one ClassReportEntity per array
 * element to the shared list and attaches ClassReportListAdapter. The item click listener reads
 * from that same list, so a tap can only match a row after the adapter is set.
 */
package com.ixvirex.xhz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.xhz.entity.ClassReportEntity;
import com.ixvirex.xhz.ui.fragment.first.classreport.ClassReportDetails;
import com.ixvirex.xhz.util.LoginShare;
import com.ixvirex.xhz.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySignUp extends Activity implements View.OnClickListener{
	
	@ViewInject(R.id.my_sign_up_ll_nodata)
	private LinearLayout ll_nodata;
	
	@ViewInject(R.id.my_sign_up_imgv_return)
	private ImageView imgv_return;
	
	@ViewInject(R.id.my_sign_up_lv_class)
	private ListView lv_class;
	
	private List<BasicNameValuePair> params;
	private LoginShare share;
	
	/**
	 * Handed to the adapter by reference, so the position passed to the click listener indexes the
	 * same entries the rows display; the handler only ever appends to it.
	 */
	private List<ClassReportEntity> list = new ArrayList<ClassReportEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sign_up);
		ViewUtils.inject(this);
		share = new LoginShare(this);
		// The request runs on a worker thread, so the list is still empty when the click listener
		// is installed just below.
		getList();
		lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(MySignUp.this, ClassReportDetails.class);
				// The detail screen gets the tapped entry's id and a fixed ispay value of "1".
				i.putExtra("id",list.get(position).getId());
				i.putExtra("ispay", "1");
				startActivity(i);
			}
		});
	}
	
	private void getList(){
		params = new ArrayList<BasicNameValuePair>();
		// Both values are read from LoginShare at call time; the thread reads the params field,
		// which is filled before the thread starts.
		params.add(new BasicNameValuePair("uid",share.getId()));
		params.add(new BasicNameValuePair("token",share.getToken()));
		new Thread(){
			public void run() {
				String url = "http://service.example/api/user/entry_list";
				String s = MyHttpRequest.getHttpPost(url, params);
				Message m = new Message();
				m.obj = s;
				handler.sendMessage(m);
			};
		}.start();
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views; the worker only supplies the reply text.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String s = msg.obj.toString().trim();
			// A reply of "-1" is treated as a network failure and nothing is parsed.
			if (s.equals("-1")) {
				Toast.makeText(MySignUp.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					// A malformed reply, or a missing info or status key, throws JSONException and
					// ends in the same network error toast.
					int status = o.getInt("status");
					switch (status) {
					case 0:
						JSONArray arr = o.getJSONArray("data");
						// An empty data array shows the no-data view and leaves the ListView with
						// no adapter.
						if (arr.length() == 0) {
							ll_nodata.setVisibility(View.VISIBLE);
						}else {
							ll_nodata.setVisibility(View.GONE);
							for (int i = 0; i < arr.length(); i++) {
								ClassReportEntity entity = new ClassReportEntity();
								JSONObject temp  = (JSONObject) arr.get(i);
								// Every element needs all six keys; one missing key throws, which
								// keeps the entries already appended but skips setAdapter.
								entity.setId(temp.getString("id"));
								entity.setImage_url(temp.getString("image_url"));
								entity.setClass_title(temp.getString("class_title"));
								entity.setBegin_time(temp.getString("begin_time"));
								entity.setPlace(temp.getString("place"));
								entity.setCost(temp.getString("cost"));
								list.add(entity);
							}
							lv_class.setAdapter(new ClassReportListAdapter(list));
						}
						break;

					default:
						Toast.makeText(MySignUp.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MySignUp.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
	@OnClick({R.id.my_sign_up_imgv_return})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_sign_up_imgv_return:
			finish();
			break;

		default:
			break;
		}
	}
	
	public class ClassReportListAdapter extends BaseAdapter{
		
		private List<ClassReportEntity> entity;
		
		public ClassReportListAdapter(List<ClassReportEntity> entity) {
			super();
			this.entity = entity;
		}
		
		@Override
		public int getCount() {
			return (entity == null) ? 0 : entity.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A row is inflated only when the ListView has no recycled view to offer; its child
			// views are looked up once and kept in the tag holder for later reuse.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(MySignUp.this,R.layout.class_report_lv_item, null);
				vh.imgv = (ImageView) convertView.findViewById(R.id.class_report_lv_item_imgv);
				vh.tv_title = (TextView) convertView.findViewById(R.id.class_report_lv_item_tv_title);
				vh.tv_time = (TextView) convertView.findViewById(R.id.class_report_lv_item_tv_time);
				vh.tv_place = (TextView) convertView.findViewById(R.id.class_report_lv_item_tv_place);
				vh.tv_price = (TextView) convertView.findViewById(R.id.class_report_lv_item_tv_price);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			BitmapUtils bitmapUtils = new BitmapUtils(MySignUp.this);
			bitmapUtils.display(vh.imgv, entity.get(position).getImage_url());
			vh.tv_title.setText(entity.get(position).getClass_title());
			// Time, place and cost get fixed prefixes, so a cost of 99 is shown as ￥99.
			vh.tv_time.setText("开课时间："+entity.get(position).getBegin_time());
			vh.tv_place.setText("开课地点："+entity.get(position).getPlace());
			vh.tv_price.setText("￥"+entity.get(position).getCost());
			return convertView;
		}
		
		class ViewHolder{
			ImageView imgv;
			TextView tv_title;
			TextView tv_time;
			TextView tv_place;
			TextView tv_price;
		}
	}
}
