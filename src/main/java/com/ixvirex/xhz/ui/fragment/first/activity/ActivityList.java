/*
 * Loads the first page of activity items from the server, lists them with image and title, and
 * opens ActivityDetails when a row is tapped. onCreate starts a worker thread that posts the raw
 * reply to the handler. The handler runs on the UI thread, parses the JSON into the shared list
 * and sets an adapter over that same list. The item click reads the list by position, so rows and
 * list entries must stay in the same order.
 */
package com.ixvirex.xhz.ui.fragment.first.activity;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.entity.ActivityEntity;
import com.ixvirex.xhz.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表
 */
public class ActivityList extends Activity {
	@ViewInject(R.id.activity_list_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.activity_list_lv)
	private ListView lv_info;

	/**
	 * Form fields for the request. Each getList call rebuilds them, and the worker thread it
	 * starts reads them afterwards.
	 */
	private List<BasicNameValuePair> params;

	/**
	 * Parsed entries in server order. The adapter holds this same list object and the row click
	 * indexes into it.
	 */
	private List<ActivityEntity> list = new ArrayList<ActivityEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		ViewUtils.inject(this);

		// This screen only ever requests page "1".
		getList("1");

		imgv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(ActivityList.this, ActivityDetails.class);
				// The position maps straight to a list index because the adapter shows one row per
				// entry, in list order. The entity travels as a Serializable extra for
				// ActivityDetails to read back.
				i.putExtra("entity", list.get(position));
				startActivity(i);
			}
		});

	}

	private void getList(final String p) {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", "4"));
		params.add(new BasicNameValuePair("page", p));

		// The HTTP post runs off the main thread, and its result goes back through the handler
		// instead of touching views here.
		new Thread() {
			@Override
			public void run() {
				String url = "http://app.example/api/index/more";
				MyHttpRequest httpRequest = new MyHttpRequest();
				String result = httpRequest.getHttpPost(url, params);

				Message m = new Message();
				m.obj = result;
				// handler is built when the activity is constructed, on the main thread, so
				// handleMessage runs there and may update views.
				handler.sendMessage(m);
			}
		}.start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = msg.obj.toString().trim();
			// An empty reply is treated as a network failure.
			if (str.equals("")) {
				Toast.makeText(ActivityList.this, R.string.network_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					// The reply must carry "info" and "status". A missing key throws
					// JSONException, which is only logged and leaves the list as it was.
					JSONObject jsonobj = new JSONObject(str);
					String info = jsonobj.getString("info");
					int status = jsonobj.getInt("status");
					switch (status) {
					// Status 0 reads the data array. Any other status shows the server's info text
					// as a toast.
					case 0:
						JSONArray dataarr = jsonobj.getJSONArray("data");
						for (int i = 0; i < dataarr.length(); i++) {
							ActivityEntity entity = new ActivityEntity();
							JSONObject obj = dataarr.getJSONObject(i);
							String id = obj.getString("id");
							entity.setId(id);
							String image = obj.getString("image");
							entity.setImage(image);
							String title = obj.getString("title");
							entity.setTitle(title);
							String contents = obj.getString("contents");
							entity.setContents(contents);
							String add_time = obj.getString("add_time");
							entity.setAdd_time(add_time);
							String type = obj.getString("type");
							entity.setType(type);

							// Entries are appended, so a second reply would add to the entries
							// already in the list rather than replace them.
							list.add(entity);
						}
						// The adapter wraps the shared list object itself, so its count follows
						// the list's size.
						lv_info.setAdapter(new ActivityListViewAdapter(list));
						break;
					default:
						Toast.makeText(ActivityList.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public class ActivityListViewAdapter extends BaseAdapter {
		private List<ActivityEntity> entity;

		public ActivityListViewAdapter(List<ActivityEntity> entity) {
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
			// A recycled row already carries its ViewHolder in its tag, so the child view lookups
			// run only when a row is first inflated.
			if (convertView == null) {
				convertView = View.inflate(ActivityList.this,
						R.layout.first_activity, null);
				vh = new ViewHolder();
				vh.imgv = (ImageView) convertView
						.findViewById(R.id.first_activity_imgv);
				vh.tv1 = (TextView) convertView
						.findViewById(R.id.first_activity_tv1);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// display loads the entry's image URL into this row's image view, so a recycled row
			// gets the image of its new position.
			BitmapUtils bitmapUtils = new BitmapUtils(ActivityList.this);
			bitmapUtils.display(vh.imgv, entity.get(position).getImage());
			vh.tv1.setText(entity.get(position).getTitle());

			return convertView;
		}

		class ViewHolder {
			ImageView imgv;
			TextView tv1;
		}
	}

}
