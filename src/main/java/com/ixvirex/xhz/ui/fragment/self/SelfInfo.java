/*
 * Lets the user change their display name and avatar and sends both to a server. onCreate fills
 * the avatar and name from the stored LoginShare values. Tapping the head row opens a bottom
 * dialog that starts either the gallery picker or the camera, and onActivityResult turns the
 * returned image into a scaled bitmap, shows it and writes it to file_head. The confirm button
 * runs uploadFile on a background thread, which posts file_head (if set) and the text fields as
 * multipart form data. The handler parses the reply on the main thread and, on status 0, saves the
 * new avatar and name into LoginShare.
 */
package com.ixvirex.xhz.ui.fragment.self;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.util.LoginShare;
import com.ixvirex.xhz.util.PictureUtil;
import com.ixvirex.xhz.util.headimgv.CustomShapeImageView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfInfo extends Activity implements OnClickListener {
	/**
	 * Filled by ViewUtils.inject in onCreate and null before that call, like every other annotated
	 * view field here.
	 */
	@ViewInject(R.id.selfinfo_imgv_head)
	private CustomShapeImageView imgv_head;
	@ViewInject(R.id.selfinfo_modify_ll_head)
	// 点击改变头像的linearlayout
	private LinearLayout ll_modify_head;
	// 点击拍照改变头像
	private final static int Request_paizhao_head = 0;
	// 点击相册改变头像
	private final static int Request_xiangce_head = 1;
	// 拍照后得到的头像bitmap
	private Bitmap paizhao_bitmap_head;
	// 从相册选取后得到的头像bitmap
	private Bitmap xiangce_bitmap_head;
	private FileOutputStream fos_head;
	// 拍照头像保存的文件名
	private String paizhao_head = "paizhao_head.png";
	/**
	 * File sent as the avatar part. It stays null until onActivityResult sets it, and the handler
	 * also checks it to decide whether to store the returned avatar.
	 */
	private File file_head;
	// 拍照头像的文件，拍照成功后才作为头像
	private File file_paizhao;
	@ViewInject(R.id.selfinfo_edt_nick_name)
	private EditText edt_nick_name;
	@ViewInject(R.id.selfinfo_bt_sure)
	private Button bt_sure;// 确定修改按钮
	@ViewInject(R.id.selfinfo_imgv_return)
	private ImageView imgv_return;
	/**
	 * Loading dialog for the upload. The handler dismisses it on every reply path, so it is
	 * assigned before the upload thread starts.
	 */
	private Dialog dialog;
	/**
	 * The token and id are sent with the upload, and the avatar and name are read on start and
	 * rewritten after a successful reply.
	 */
	private LoginShare share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.self_info);
		// Injection follows setContentView because the annotated views are looked up in the
		// inflated layout.
		ViewUtils.inject(this);
		share = new LoginShare(this);
		// An empty stored avatar means none is set, so the remote image is loaded only when a
		// value exists.
		if (!share.getAvatar().equals("")) {
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(imgv_head, share.getAvatar());
		}
		edt_nick_name.setText(share.getUser_name());
		edt_nick_name.requestFocus();
	}

	@OnClick({ R.id.selfinfo_imgv_return, R.id.selfinfo_bt_sure,
			R.id.selfinfo_modify_ll_head })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selfinfo_imgv_return:
			finish();
			break;
		case R.id.selfinfo_bt_sure:
			// The loading dialog is shown before the empty-name check and is dismissed at once
			// when that check fails.
			dialog = SelfInfo.createLoadingDialog(SelfInfo.this);
			dialog.show();
			if (edt_nick_name.getText().toString().trim().equals("")) {
				dialog.dismiss();
				Toast.makeText(this, "请填写昵称", Toast.LENGTH_SHORT).show();
			} else {
				// Network work runs off the main thread. The result string, which is "error" when
				// the request failed, goes back through the handler so that the UI changes happen
				// on the main thread.
				new Thread() {
					public void run() {
						String result = uploadFile();
						Message message = new Message();
						message.obj = result;
						handler.sendMessage(message);
					};
				}.start();

			}
			break;
		case R.id.selfinfo_modify_ll_head:
			// 点击更换头像的话，会弹出一个底部对话框。其中包括相机和相册
			// 这里可以把弹出的对话框弄成一个方法
			final Dialog dialog = new Dialog(this);
			// 去除边框和标题
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// 去除上下两边边框
			View dialogView = View.inflate(this, R.layout.dialog_bg, null);
			// 扩展窗口到屏幕宽
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The dialog spans the full screen width in pixels, with a fixed height of 400 pixels.
			LayoutParams layoutParams = new LayoutParams(dm.widthPixels, 400);
			dialog.addContentView(dialogView, layoutParams);
			// 窗口显示在左下方
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// With full width and bottom gravity, the dialog sits along the bottom edge like a
			// sheet.
			lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			dialog.getWindow().setBackgroundDrawableResource(
					R.drawable.ab_toggle_bg);
			dialog.getWindow().setWindowAnimations(R.style.popwin_anim_style);

			Button bt_aibull = (Button) dialogView
					.findViewById(R.id.reg_bt_album);
			Button bt_camera = (Button) dialogView
					.findViewById(R.id.reg_bt_camera);
			Button bt_cancle = (Button) dialogView
					.findViewById(R.id.reg_bt_cancle);

			bt_aibull.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, Request_xiangce_head);
					dialog.dismiss();
				}
			});
			bt_camera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					paizhaoHead();
				}
			});
			bt_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		default:
			break;
		}

	}

	/**
	 * Prepares a fixed file under external storage and starts the camera with a request code, so
	 * that onActivityResult can read the photo back through file_paizhao. Every shot uses the same
	 * file name, so a new photo replaces the previous one.
	 */
	protected void paizhaoHead() {
		// 创建拍照intent对象
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// 图像保存在MyHeadBitmap目录中
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/MyHeadBitmap/");
		dir.mkdirs();
		// 创建文件头像的文件
		file_paizhao = new File(dir, paizhao_head);
		try {
			file_paizhao.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Without an SD card no output path is passed, but the camera is still started below.
		if (PictureUtil.hasSdcard()) {
			// 图片文件保存位置
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_paizhao));
		} else {
			Toast.makeText(SelfInfo.this, "没有SDcard", Toast.LENGTH_SHORT).show();
		}
		// 启动系统相机
		startActivityForResult(intent, Request_paizhao_head);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves file_head and the shown image unchanged.
		if (resultCode == RESULT_OK) {
			// 判断数据返回的类型
			switch (requestCode) {
			case Request_paizhao_head:
				// The camera file becomes the upload file only after the camera reports success.
				file_head = file_paizhao;
				Bitmap bitmap = PictureUtil.getSmallBitmap_dynamic(file_head
						.getAbsolutePath());
				// The degree read from the file is passed to rotaingImageView before the bitmap is
				// shown and saved.
				int degree = PictureUtil.readPictureDegree(file_head
						.getAbsolutePath());
				paizhao_bitmap_head = PictureUtil.rotaingImageView(degree,
						bitmap);
				try {
					Thread.sleep(1000);
					imgv_head.setImageBitmap(paizhao_bitmap_head);
					// file_head still points at the camera file, so what compressBmpToFile writes
					// goes to the same file that uploadFile later reads.
					PictureUtil.compressBmpToFile(paizhao_bitmap_head,
							file_head, 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case Request_xiangce_head:
				if (data != null) {
					// 得到图片的全路径
					Uri uri = data.getData();
					// The media provider is asked for its DATA column, which holds the file path
					// of the picked image.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, proj, null,
							null, null);
					cursor.moveToFirst();
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					String img_path = cursor.getString(column_index);

					// Gallery picks are written to one fixed cache file, so a later pick replaces
					// the earlier one.
					file_head = new File(getCacheDir(), "xiangce_head.png");
					cursor.close();

					xiangce_bitmap_head = PictureUtil
							.getSmallBitmap_dynamic(img_path);
					imgv_head.setImageBitmap(xiangce_bitmap_head);
					PictureUtil.compressBmpToFile(xiangce_bitmap_head,
							file_head, 100);
				}
				break;
			}
		}
	}

	/**
	 * 上传服务器响应编码
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The result is either the trimmed response body or the "error" default from
			// uploadFile.
			String result = msg.obj.toString().trim();
			Log.e("aa", result);
			// A "-1" from the server and the "error" default are both shown as a network error.
			if (result.equals("-1") || result.equals("error")) {
				dialog.dismiss();
				Toast.makeText(SelfInfo.this, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					String info = json.getString("info");
					String headpic = null;
					int status = json.getInt("status");
					// On status 0, the avatar is stored only if an image was chosen on this screen
					// and the name only if the field is non-empty, and then the screen closes. Any
					// other status shows the server's info text instead.
					switch (status) {
					case 0:
						JSONObject dataJson = json.getJSONObject("data");
						String user_name = null;
						dataJson.getString("user_name");
						if (SelfInfo.this.file_head != null) {
							headpic = dataJson.getString("avatar");
							share.setAvatar(headpic);
						}
						if (!edt_nick_name.getText().toString().trim()
								.equals("")) {
							user_name = dataJson.getString("user_name");
							share.setUser_name(user_name);
						}
						dialog.dismiss();
						finish();
						break;
					default:
						// 如果不返回成功的话，dialog消失并提示相关信息
						dialog.dismiss();
						Toast.makeText(SelfInfo.this, info, Toast.LENGTH_SHORT)
								.show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(SelfInfo.this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
			}

		};
	};

	// 上传文件至Server的方法
	private String uploadFile() {
		// The multipart body is built by hand. Each part opens with "--", the boundary and CRLF,
		// and the body closes with "--", the boundary and "--".
		String end = "\r\n";
		String Hyphens = "--";
		String boundary = "*****";
		String RequestURL = "http://app.example/api/user/modify_information";
		String msg = "error";
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			// 以multipart/form-data方式提交
			con.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + boundary);
			DataOutputStream dataOutputStream = new DataOutputStream(
					con.getOutputStream());
			// The avatar part goes first and only when an image was chosen. It is always named
			// avatar.jpg, whatever the file holds.
			if (file_head != null) {
				dataOutputStream.writeBytes(Hyphens + boundary + end);
				dataOutputStream
						.writeBytes("Content-Disposition: form-data; "
								+ "name=\"avatar\"; filename=\"avatar.jpg"
								+ "\"" + end);
				dataOutputStream.writeBytes(end);
				FileInputStream fis = new FileInputStream(
						file_head.getAbsolutePath());
				// The file is copied into the request in chunks of up to 1024 bytes until read
				// returns -1.
				byte[] buffer = new byte[1024];
				int length = -1;
				while ((length = fis.read(buffer)) != -1) {
					dataOutputStream.write(buffer, 0, length);
				}
				dataOutputStream.writeBytes(end);
				fis.close();
			}
			StringBuilder sb = new StringBuilder();
			// HashMap order is not fixed, so the three text parts can appear in any order, and the
			// server tells them apart by name.
			Map<String, String> textFields = new HashMap<String, String>();
			textFields.put("token", share.getToken());
			textFields.put("uid", share.getId());
			textFields.put("user_name", edt_nick_name.getText().toString()
					.trim());
			Iterator iter = textFields.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String inputName = (String) entry.getKey();
				String inputValue = (String) entry.getValue();
				sb.append(Hyphens);
				sb.append(boundary);
				sb.append(end);
				sb.append("Content-Disposition: form-data; name=\""
						+ inputName + "\"" + end);
				sb.append("Content-Type: text/plain; charset=UTF-8" + end);
				sb.append("Content-Transfer-Encoding: 8bit" + end);
				sb.append(end);
				sb.append(inputValue);
				sb.append(end);
			}
			sb.append(Hyphens + boundary + Hyphens + end);
			dataOutputStream.write(sb.toString().getBytes());
			dataOutputStream.flush();
			// Getting the input stream completes the request. The body is then read one character
			// at a time as UTF-8.
			InputStream inputStream = con.getInputStream();// 获得服务器响应的结果
			InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
			int ch;
			StringBuffer b = new StringBuffer();
			while ((ch = reader.read()) != -1) {
				b.append((char) ch);
			}
			reader.close();
			msg = b.toString().trim();
			dataOutputStream.close();
			con.disconnect();
			return msg;
		} catch (Exception e) {
		}
		// This line is reached only after an exception, so it returns the "error" default.
		return msg;
	}

	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context) {
		// Builds the loading dialog with its animation already running on the image. Callers still
		// have to call show.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		// Only the dialog_view container becomes the content, and it fills the dialog window.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}
}
