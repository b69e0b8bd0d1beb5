/*
 * Fetches the class list with a GET request and shows each class with its image, title, start
 * time, place and price. An empty list shows a no-data panel instead. A worker thread posts the
 * raw reply to the handler on the UI thread, which parses it into the shared list and installs the
 * adapter. Tapping a row opens ClassReportDetails when the login store holds a non-empty id, and
 * otherwise opens the login screen. The return icon is wired through the annotated onClick.
 */
package com.ixvirex.xhz.ui.fragment.first.classreport;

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
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.entity.ClassReportEntity;
import com.ixvirex.xhz.ui.LoginActivity;
import com.ixvirex.xhz.util.HttpUtils;
import com.ixvirex.xhz.util.LoginShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课堂报课
 */
public class ClassReport extends Activity implements View.OnClickListener {

	@ViewInject(R.id.class_report_ll_nodata)
	private LinearLayout ll_nodata;
	@ViewInject(R.id.class_report_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.class_report_lv_class)
	private ListView lv_class;

	/**
	 * Classes in server order. The adapter and the row click both index this list by position.
	 */
	private List<ClassReportEntity> list = new ArrayList<ClassReportEntity>();
	/**
	 * Login state source. isLogin reads its stored id on every tap, so a login made after this
	 * screen opened counts from the next tap on.
	 */
	private LoginShare share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_report);
		ViewUtils.inject(this);

		// Must exist before any row tap, because isLogin dereferences it.
		share = new LoginShare(this);

		getList();

		lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (isLogin()) {
					Intent i_details = new Intent(ClassReport.this,
							ClassReportDetails.class);
					i_details.putExtra("id", list.get(position).getId());
					// "0" tells the details screen to show its report button, while "1" would hide
					// it.
					i_details.putExtra("ispay", "0");
					startActivity(i_details);

				} else {
					Intent i_login = new Intent(ClassReport.this,
							LoginActivity.class);
					// The tapped class is not carried to the login screen, so the user taps the
					// row again after logging in.
					startActivity(i_login);
				}
			}
		});

	}

	private void getList() {
		new Thread() {
			@Override
			public void run() {
				String url = "http://app.example/api/class/class_list";
				String result = HttpUtils.getStringFromServerByGet(url);

				Message m = new Message();
				m.obj = result;
				handler.sendMessage(m);
			}
		}.start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply is trimmed first, so "-1" with surrounding whitespace still counts as a
			// network failure. Any other text is parsed as JSON.
			String str = msg.obj.toString().trim();
			if (str.equals("-1")) {
				Toast.makeText(ClassReport.this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject jsonobj = new JSONObject(str);
					String info = jsonobj.getString("info");
					int status = jsonobj.getInt("status");
					switch (status) {
					case 0:
						JSONArray dataarr = jsonobj.getJSONArray("data");
						// Zero entries shows the no-data panel and sets no adapter.
						if (dataarr.length() == 0) {
							ll_nodata.setVisibility(View.VISIBLE);
						} else {
							// The panel is hidden on any non-empty reply.
							ll_nodata.setVisibility(View.GONE);
							for (int i = 0; i < dataarr.length(); i++) {
								ClassReportEntity entity = new ClassReportEntity();
								// Each element must be an object with all six keys. One missing
								// key aborts the loop with JSONException: entries added so far
								// stay in the list, but no adapter is set.
								JSONObject obj = (JSONObject) dataarr.get(i);
								String id = obj.getString("id");
								entity.setId(id);
								String image_url = obj.getString("image_url");
								entity.setImage_url(image_url);
								String class_title = obj
										.getString("class_title");
								entity.setClass_title(class_title);
								String begin_time = obj
										.getString("begin_time");
								entity.setBegin_time(begin_time);
								String place = obj.getString("place");
								entity.setPlace(place);
								String cost = obj.getString("cost");
								entity.setCost(cost);

								list.add(entity);
							}
							lv_class.setAdapter(new ClassReportListAdapter(list));
						}
						break;
					default:
						Toast.makeText(ClassReport.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * During ViewUtils.inject the annotation binds the listed ids to this method, so no
	 * setOnClickListener call is needed for the return icon.
	 */
	@OnClick({ R.id.class_report_imgv_return })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.class_report_imgv_return:
			finish();
			break;
		}
	}

	/**
	 * 判断是否登录
	 */
	private boolean isLogin() {
		// An empty stored id means the user is not logged in. getId must not return null, since
		// equals is called on its result.
		if (share.getId().equals("")) {
			return false;
		}
		return true;
	}

	public class ClassReportListAdapter extends BaseAdapter {
		private List<ClassReportEntity> entity;

		public ClassReportListAdapter(List<ClassReportEntity> entity) {
			this.entity = entity;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of throwing.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A recycled row reuses the ViewHolder kept in its tag, so the five lookups happen
			// only on first inflation.
			if (convertView == null) {
				convertView = View.inflate(ClassReport.this,
						R.layout.class_report_lv_item, null);
				vh = new ViewHolder();
				vh.imgv = (ImageView) convertView
						.findViewById(R.id.class_report_lv_item_imgv);
				vh.tv_title = (TextView) convertView
						.findViewById(R.id.class_report_lv_item_tv_title);
				vh.tv_time = (TextView) convertView
						.findViewById(R.id.class_report_lv_item_tv_time);
				vh.tv_place = (TextView) convertView
						.findViewById(R.id.class_report_lv_item_tv_place);
				vh.tv_price = (TextView) convertView
						.findViewById(R.id.class_report_lv_item_tv_price);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			BitmapUtils bitmapUtils = new BitmapUtils(ClassReport.this);
			bitmapUtils.display(vh.imgv, entity.get(position).getImage_url());
			vh.tv_title.setText(entity.get(position).getClass_title());
			// Time and place get fixed Chinese labels and the cost gets a yuan sign. For example,
			// a cost of "99" shows as "￥99".
			vh.tv_time.setText("开课时间：" + entity.get(position).getBegin_time());
			vh.tv_place.setText("开课地点：" + entity.get(position).getPlace());
			vh.tv_price.setText("￥" + entity.get(position).getCost());

			return convertView;
		}

		class ViewHolder {
			ImageView imgv;
			TextView tv_title;
			TextView tv_time;
			TextView tv_place;
			TextView tv_price;
		}
	}

}
