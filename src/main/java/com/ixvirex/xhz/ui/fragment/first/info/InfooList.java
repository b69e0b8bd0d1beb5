/*
 * Lists news items from the server and opens InfoDetails for a tapped row. onCreate requests page
 * "1" on a background thread, and the reply reaches handler on the main thread. handler parses
 * each JSON item into an InformationEntity, appends it to list and attaches a new
 * InfoListViewAdapter over that same list. Taps index into list directly, so row positions and
 * entities always match.
 */
package com.ixvirex.xhz.ui.fragment.first.info;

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
import com.ixvirex.xhz.entity.InformationEntity;
import com.ixvirex.xhz.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfooList extends Activity {

	// 控件初始化
	// 返回键
	@ViewInject(R.id.infolist_imgv_return)
	private ImageView imgv_return;

	// 资讯列表
	@ViewInject(R.id.infolist_lv)
	private ListView lv_info;

	// 接口所需数据
	private List<BasicNameValuePair> params;

	// 资讯对象集合
	private List<InformationEntity> list = new ArrayList<InformationEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infoo_list);

		ViewUtils.inject(this);

		// Only page "1" is ever requested; nothing else calls getList.
		getList("1");// 资讯

		imgv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i_info = new Intent(InfooList.this, InfoDetails.class);
				// Reads from list rather than the adapter, whose getItem returns null; the entity
				// is passed whole as a Serializable extra.
				i_info.putExtra("entity", list.get(position));
				startActivity(i_info);
			}
		});
	}

	// 处理资讯列表请求的返回数据
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String s = msg.obj.toString().trim();
			// An empty reply after trimming shows the network-error toast and no adapter is set.
			if (s.equals("")) {
				Toast.makeText(InfooList.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");

					switch (status) {
					case 0:
						// 获取数据
						JSONArray arr = o.getJSONArray("data");
						// Every field is read with getString, so an item missing any of the six
						// keys throws and stops parsing; items added before it stay in list, but
						// no adapter is set.
						for (int i = 0; i < arr.length(); i++) {
							InformationEntity entity = new InformationEntity();
							JSONObject temp = arr.getJSONObject(i);
							entity.setId(temp.getString("id"));
							entity.setImage(temp.getString("image"));
							entity.setTitle(temp.getString("title"));
							entity.setContents(temp.getString("contents"));
							entity.setAdd_time(temp.getString("add_time"));
							entity.setType(temp.getString("type"));
							list.add(entity);
						}

						// A status-0 reply with an empty data array still sets an adapter, which
						// shows zero rows.
						lv_info.setAdapter(new InfoListViewAdapter(list));
						break;

					default:
						Toast.makeText(InfooList.this, info,
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void getList(String p) {
		// params is a field read by the thread below, so it is filled before the thread starts;
		// "type" is always sent as "2" and only the page varies.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", "2"));
		params.add(new BasicNameValuePair("page", p));

		new Thread() {
			public void run() {
				MyHttpRequest request = new MyHttpRequest();
				String result = request.getHttpPost(
						"http://api.example/api/index/more", params);
				Message m = new Message();
				m.obj = result;
				// 放到handler
				handler.sendMessage(m);

			};
		}.start();
	}

	// 资讯适配器
	public class InfoListViewAdapter extends BaseAdapter {
		private List<InformationEntity> entity;

		public InfoListViewAdapter(List<InformationEntity> entity) {
			this.entity = entity;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows instead of throwing.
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
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(InfooList.this,
						R.layout.first_info, null);
				vh.imgv = (ImageView) convertView.findViewById(R.id.first_info_imgv);
				vh.tv1 = (TextView) convertView.findViewById(R.id.first_info_tv1);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			BitmapUtils bitmapUtils = new BitmapUtils(InfooList.this);
			// The image field is passed as the source for BitmapUtils to load into the row's
			// ImageView; a new BitmapUtils is made for each bound row.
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
