/*
 * Shows a video course. onCreate reads the "id" extra, and getDetails posts it on a worker thread.
 * The handler, on the main thread, turns the response into a VideoClassDetailsEntity with Gson,
 * queues each video URL as MP4 in the player, and fills the labels and the episode list. initData
 * is called from the handler after the play/pause pair to attach the full-screen and state
 * listeners. onClick drives the play and pause images and three tabs that each show one of the
 * episode list, the course introduction or the teacher introduction.
 */
package com.ixvirex.xhz.ui.fragment.first.videoclass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.qcload.playersdk.ui.UiChangeInterface;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.entity.VideoClassDetailsEntity;
import com.ixvirex.xhz.entity.VideoListEntity;
import com.ixvirex.xhz.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning for the anonymous Handler subclass below.
 */
@SuppressLint("HandlerLeak")
public class VideoClassDetails extends Activity implements View.OnClickListener {

	private static final String URL = "http://app.example/api/index/video_list";
	private List<BasicNameValuePair> parmas_details;
	/**
	 * The "" default is replaced in onCreate by the intent extra, which is null when the extra is
	 * absent.
	 */
	private String id = "";
	/**
	 * Set from the response's "data" object; null until a response with status 0 arrives.
	 */
	private VideoClassDetailsEntity entity;
	/**
	 * The same object as entity.getVideo_list(); the episode adapter reads it by position.
	 */
	private List<VideoListEntity> list;

	@ViewInject(R.id.video_class_details_imgv_return)
	private ImageView imgv_return;

	@ViewInject(R.id.video_class_details_imgv_player)
	private ImageView imgv_player;
	@ViewInject(R.id.video_class_details_imgv_pause)
	private ImageView imgv_pause;

	@ViewInject(R.id.video_class_details_videoview)
	private VideoRootFrame player;

	@ViewInject(R.id.video_class_details_ll_top)
	private LinearLayout ll_top;

	@ViewInject(R.id.video_class_details_tv_name)
	private TextView tv_name;

	@ViewInject(R.id.video_class_details_tv_money)
	private TextView tv_money;

	@ViewInject(R.id.video_class_details_tv_class)
	private TextView tv_class;

	@ViewInject(R.id.video_class_details_tv_teacher)
	private TextView tv_teacher;

	@ViewInject(R.id.video_class_details_tv1)
	private TextView tv_list;
	@ViewInject(R.id.video_class_details_tv2)
	private TextView tv_class_in;
	@ViewInject(R.id.video_class_details_tv3)
	private TextView tv_teacher_in;

	@ViewInject(R.id.video_class_details_tv_title)
	private TextView tv_title;

	@ViewInject(R.id.video_class_details_lv)
	private ListView lv_list;

	@ViewInject(R.id.video_class_details_bt_down)
	private Button bt_down;

	private CheckBox cb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_class_details);
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("id");
		getDetails(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// action_settings is consumed without any action; other items go to the superclass.
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts only the id field; the raw response reaches the handler through msg.obj.
	 */
	private void getDetails(final String id) {
		parmas_details = new ArrayList<BasicNameValuePair>();
		parmas_details.add(new BasicNameValuePair("id", id));
		new Thread() {
			public void run() {
				MyHttpRequest hr = new MyHttpRequest();
				String info = hr.getHttpPost(URL, parmas_details);
				Message m = new Message();
				m.obj = info;
				handler.sendMessage(m);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A response of "-1" shows the network error toast; any other text is parsed as JSON.
			// Status 0 fills the screen, other statuses are ignored without a message, and parse
			// errors show the same network error toast.
			String info = msg.obj.toString().trim();
			if (info.equals("-1")) {
				Toast.makeText(VideoClassDetails.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject o = new JSONObject(info);
					info = o.getString("info");
					int status = o.getInt("status");
					switch (status) {
					case 0:
						Gson gson = new Gson();
						JSONObject o1 = o.getJSONObject("data");
						// Gson fills the entity's fields from the matching keys of the "data"
						// object.
						entity = gson.fromJson(o1.toString(), VideoClassDetailsEntity.class);

						List<VideoInfo> videos = new ArrayList<VideoInfo>();
						// One VideoInfo per episode, in list order, each typed as MP4.
						for (int i = 0; i < entity.getVideo_list().size(); i++) {
							VideoInfo v = new VideoInfo();
							v.type = VideoInfo.VideoType.MP4;
							v.url = entity.getVideo_list().get(i).getVideo_url();
							videos.add(v);
						}

						// play followed at once by pause loads the playlist but leaves it paused
						// until the user taps the play image.
						player.play(videos);
						player.pause();
						// The listeners exist only after data arrives, so player changes before
						// this point do not update the images or orientation.
						initData();

						tv_name.setText("授课教师" + entity.getTeacher());
						// Guards the empty list. The first episode supplies the title and price:
						// money "0" shows the fixed free label, and a value such as "99" is shown
						// as is.
						if (!entity.getVideo_list().isEmpty()) {
							tv_title.setText(entity.getVideo_list().get(0).getVideo_name());
							String money = entity.getVideo_list().get(0).getMoney();
							if (money.equals("0")) {
								tv_money.setText("免费");
							} else {
								tv_money.setText(money);
							}
						}
						// Both introductions are filled now, so switching tabs later only changes
						// visibility.
						tv_class.setText(entity.getCourse_introduction());
						tv_teacher.setText(entity.getTeacher_introduction());
						list = entity.getVideo_list();
						lv_list.setAdapter(new VideoListAdapter(list));

						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(VideoClassDetails.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}

		}
	};

	private void initData() {
		// When the player reports full screen, the screen is set to portrait and the top bar is
		// shown; otherwise it goes landscape and the top bar is hidden.
		player.setToggleFullScreenHandler(new UiChangeInterface() {

			@Override
			public void OnChange() {

				if (player.isFullScreen()) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					ll_top.setVisibility(View.VISIBLE);

				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					ll_top.setVisibility(View.GONE);
				}
			}

		});
		player.setListener(new PlayerListener() {

			@Override
			public void onStateChanged(int state) {
				Log.e("aa", "player states:" + state);
				// State 4 shows the play image and hides pause, and state 5 does the reverse; any
				// other state leaves both images unchanged.
				if (state == 4) {
					imgv_player.setVisibility(View.VISIBLE);
					imgv_pause.setVisibility(View.GONE);
				} else if (state == 5) {
					imgv_player.setVisibility(View.GONE);
					imgv_pause.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(Exception e) {
				// Player errors are only logged.
				e.printStackTrace();
			}
		});
	}

	/**
	 * The annotation makes ViewUtils.inject send clicks on these six views to this method.
	 */
	@OnClick({ R.id.video_class_details_imgv_return, R.id.video_class_details_imgv_player,
			R.id.video_class_details_imgv_pause, R.id.video_class_details_tv1, R.id.video_class_details_tv2,
			R.id.video_class_details_tv3 })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_class_details_imgv_return:
			finish();
			break;

		case R.id.video_class_details_imgv_player:
			// The images swap at once on tap rather than waiting for the state callback.
			player.play();
			imgv_player.setVisibility(View.GONE);
			imgv_pause.setVisibility(View.VISIBLE);
			break;

		case R.id.video_class_details_imgv_pause:
			player.pause();
			imgv_player.setVisibility(View.VISIBLE);
			imgv_pause.setVisibility(View.GONE);
			break;

		// Each tab turns its own label orange, grays the other two, and shows exactly one of the
		// episode list, the course introduction and the teacher introduction.
		case R.id.video_class_details_tv1:
			tv_list.setTextColor(getResources().getColor(R.color.orange));
			tv_class_in.setTextColor(getResources().getColor(R.color.gray2));
			tv_teacher_in.setTextColor(getResources().getColor(R.color.gray2));
			lv_list.setVisibility(View.VISIBLE);
			tv_class.setVisibility(View.GONE);
			tv_teacher.setVisibility(View.GONE);
			break;

		case R.id.video_class_details_tv2:
			tv_list.setTextColor(getResources().getColor(R.color.gray2));
			tv_class_in.setTextColor(getResources().getColor(R.color.orange));
			tv_teacher_in.setTextColor(getResources().getColor(R.color.gray2));
			lv_list.setVisibility(View.GONE);
			tv_class.setVisibility(View.VISIBLE);
			tv_teacher.setVisibility(View.GONE);
			break;

		case R.id.video_class_details_tv3:
			tv_list.setTextColor(getResources().getColor(R.color.gray2));
			tv_class_in.setTextColor(getResources().getColor(R.color.gray2));
			tv_teacher_in.setTextColor(getResources().getColor(R.color.orange));
			lv_list.setVisibility(View.GONE);
			tv_class.setVisibility(View.GONE);
			tv_teacher.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	public class VideoListAdapter extends BaseAdapter {

		private List<VideoListEntity> entity;

		public VideoListAdapter(List<VideoListEntity> entity) {
			this.entity = entity;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows.
			return entity == null ? 0 : entity.size();
		}

		@Override
		public Object getItem(int position) {
			// Fixed values; rows are built from entity by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh = null;
			// A recycled row reuses the holder kept in its tag, so inflation and the lookups
			// happen once per row view.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(VideoClassDetails.this, R.layout.video_details_lv, null);
				vh.tv_title = (TextView) convertView.findViewById(R.id.video_details_lv_tv_title);
				vh.tv_time = (TextView) convertView.findViewById(R.id.video_details_lv_tv_time);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Each row shows the episode name and its time.
			vh.tv_title.setText(entity.get(position).getVideo_name());
			vh.tv_time.setText(entity.get(position).getTime());

			return convertView;
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_time;
		}
	}
}
