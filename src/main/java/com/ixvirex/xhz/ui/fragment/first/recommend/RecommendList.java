/*
 * Lists recommended articles from the server and opens the tapped one in RecommendDetails.
 * onCreate asks getList for page "1". getList posts the type and page fields on a worker thread
 * and passes the raw response text to the handler, which runs on the main thread. The handler
 * parses the JSON into RecommendEntity objects, appends them to list and attaches an adapter over
 * that same list. Because the rows and list share one order, the item click can read list by
 * position.
 */
package com.ixvirex.xhz.ui.fragment.first.recommend;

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
import com.ixvirex.xhz.entity.RecommendEntity;
import com.ixvirex.xhz.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendList extends Activity {

	@ViewInject(R.id.recommend_list_imgv_return)
	private ImageView imgv_return;

	@ViewInject(R.id.recommend_list_lv)
	private ListView lv_info;

	private static final String URL = "http://app.example/api/index/more";
	/**
	 * Form fields for the POST, rebuilt by each getList call before its worker thread reads them.
	 */
	private List<BasicNameValuePair> params;
	/**
	 * Collects the entities from every successful response; nothing here clears it, so rows from a
	 * later response would follow the earlier ones.
	 */
	private List<RecommendEntity> list = new ArrayList<RecommendEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_list);
		ViewUtils.inject(this);

		getList("1");

		imgv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i_recommend = new Intent(RecommendList.this, RecommendDetails.class);
				// position indexes list directly, which matches the row because the adapter was
				// built over this same list object.
				i_recommend.putExtra("entity", list.get(position));
				startActivity(i_recommend);
			}
		});
	}

	/**
	 * Created on the main thread, so the response is handled there and may touch views. An empty
	 * trimmed response shows the network error toast. Otherwise the text must be an object with
	 * "info" and "status": status 0 reads the "data" array, and any other status toasts the info
	 * text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String info = msg.obj.toString().trim();
			if (info.equals("")) {
				Toast.makeText(RecommendList.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(info);
					// info is reused to hold the server's message, which only the default branch
					// shows.
					info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:

						JSONArray arr = o.getJSONArray("data");
						// Each array element must carry all seven keys. getString throws on a
						// missing key, and the catch below then skips the adapter, while entities
						// already added stay in list.
						for (int i = 0; i < arr.length(); i++) {
							RecommendEntity entity = new RecommendEntity();
							JSONObject temp = arr.getJSONObject(i);
							entity.setId(temp.getString("id"));
							entity.setImage(temp.getString("image"));
							entity.setTitle(temp.getString("title"));
							entity.setSubtitle(temp.getString("subtitle"));
							entity.setContents(temp.getString("contents"));
							entity.setAdd_time(temp.getString("add_time"));
							entity.setType(temp.getString("type"));
							list.add(entity);
						}
						// A fresh adapter is set on each successful response, always over the
						// shared list.
						lv_info.setAdapter(new RecommendListViewAdapter(list));
						break;

					default:
						Toast.makeText(RecommendList.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					// Parse failures are only logged; the user sees no message.
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * p is the page number as text; type is fixed at "3". The worker thread sends whatever
	 * getHttpPost returns as msg.obj, and the handler calls toString on it.
	 */
	private void getList(final String p) {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", "3"));
		params.add(new BasicNameValuePair("page", p));
		new Thread() {
			public void run() {
				MyHttpRequest hr = new MyHttpRequest();
				String info = hr.getHttpPost(URL, params);
				Message m = new Message();
				m.obj = info;
				handler.sendMessage(m);
			}
		}.start();
	}

	public class RecommendListViewAdapter extends BaseAdapter {

		private List<RecommendEntity> entity;

		public RecommendListViewAdapter(List<RecommendEntity> entity) {
			this.entity = entity;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of an exception.
			return entity == null ? 0 : entity.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; the click listener reads list itself and
			// does not use them.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh;
			// Recycled rows reuse the ViewHolder kept in their tag, which skips inflating and the
			// findViewById lookups.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(RecommendList.this, R.layout.first_recommend, null);
				vh.imgv = (ImageView) convertView.findViewById(R.id.first_recommend_imgv);
				vh.tv1 = (TextView) convertView.findViewById(R.id.first_recommend_tv1);
				vh.tv2 = (TextView) convertView.findViewById(R.id.first_recommend_tv2);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// A new BitmapUtils is made on every getView call and loads the image URL into this
			// row's ImageView.
			BitmapUtils bitmapUtils = new BitmapUtils(RecommendList.this);
			bitmapUtils.display(vh.imgv, entity.get(position).getImage());

			// tv1 shows the subtitle and tv2 the title.
			vh.tv1.setText(entity.get(position).getSubtitle());
			vh.tv2.setText(entity.get(position).getTitle());

			return convertView;
		}

		class ViewHolder {
			ImageView imgv;
			TextView tv1;
			TextView tv2;
		}
	}
}
