/*
 * Shows a list of video courses fetched from the server and opens VideoClassDetails for a tapped
 * row. onCreate requests page 1 through getList, whose worker thread posts the raw reply to
 * handler on the main thread. The handler turns each element of the data array into a
 * RecommendEntity holding id, image and title, appends it to list and installs a new
 * VideoClassAdapter over that same list. The click listener reads ids from list by position, so
 * row order and list order must stay the same.
 */
package com.ixvirex.xhz.ui.fragment.first.videoclass;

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

/**
 * 视频课程列表
 */
public class VideoClass extends Activity {

	@ViewInject(R.id.video_class_imgv_return)
	private ImageView imgv_return;

	@ViewInject(R.id.video_class_lv)
	private ListView lv_class;

	private static final String URL = "http://app.example/api/index/more";
	private List<BasicNameValuePair> params;
	/**
	 * Shared by the adapter and the click listener; entries are only appended, so a later call to
	 * getList adds its items after the existing ones.
	 */
	private List<RecommendEntity> list = new ArrayList<RecommendEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_class);
		ViewUtils.inject(this);

		getList("1");

		imgv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i_details = new Intent(VideoClass.this, VideoClassDetails.class);
				i_details.putExtra("id", list.get(position).getId());
				startActivity(i_details);
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String info = msg.obj.toString().trim();
			// MyHttpRequest returns "-1" for any connection, HTTP status or I/O failure, so this
			// branch covers all of them.
			if (info.equals("-1")) {
				Toast.makeText(VideoClass.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(info);
					info = o.getString("info");
					int status = o.getInt("status");
					// Status 0 carries the course array in data; any other status only shows the
					// server's info message and leaves the list empty.
					switch (status) {
					case 0:
						JSONArray arr = o.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							RecommendEntity entity = new RecommendEntity();
							JSONObject temp = arr.getJSONObject(i);
							entity.setId(temp.getString("id"));
							entity.setImage(temp.getString("image"));
							entity.setTitle(temp.getString("title"));
							list.add(entity);
						}
						lv_class.setAdapter(new VideoClassAdapter(list));
						break;

					default:
						Toast.makeText(VideoClass.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void getList(final String p) {
		params = new ArrayList<BasicNameValuePair>();
		// type is always "1" here; only the page number varies with the argument.
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair("page", p));
		new Thread() {
			public void run() {
				String info = MyHttpRequest.getHttpPost(URL, params);
				Message m = new Message();
				m.obj = info;
				handler.sendMessage(m);
			}
		}.start();
	}

	public class VideoClassAdapter extends BaseAdapter {

		private List<RecommendEntity> entity;

		public VideoClassAdapter(List<RecommendEntity> entity) {
			this.entity = entity;
		}

		@Override
		public int getCount() {
			// A null list yields no rows instead of throwing.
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
			ViewHolder vh;
			// Rows are recycled: a new row layout and ViewHolder are made only when convertView is
			// null, otherwise the holder stored as the view's tag is reused to skip the
			// findViewById lookups.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(VideoClass.this, R.layout.videoclass_lv, null);
				vh.imgv = (ImageView) convertView.findViewById(R.id.videoclass_lv_imgv);
				vh.tv = (TextView) convertView.findViewById(R.id.videoclass_lv_tv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			new BitmapUtils(VideoClass.this).display(vh.imgv, entity.get(position).getImage());
			vh.tv.setText(entity.get(position).getTitle());

			return convertView;
		}

		class ViewHolder {
			ImageView imgv;
			TextView tv;
		}
	}
}
