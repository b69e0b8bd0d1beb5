/*
 * Settings screen whose back, clear-cache and exit taps are all routed through one onClick that
 * ViewUtils binds. Exit opens a confirm dialog, and confirming closes the screen and blanks the
 * stored login values, including the token, id and avatar that SelfInfo reads and uploads.
 */
package com.ixvirex.xhz.ui.fragment.self;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.util.LoginShare;

public class Setting extends Activity implements OnClickListener {
	@ViewInject(R.id.setting_ll_clear_cache)
	private LinearLayout ll_clear_cache;
	@ViewInject(R.id.setting_imgv_return)
	private ImageView imgv_return;
	@ViewInject(R.id.setting_ll_password_modify)
	private LinearLayout ll_password_modify;
	@ViewInject(R.id.setting_bt_exit)
	private Button bt_exit;
	private LoginShare share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting);
		// Injection must follow setContentView so that the annotated views exist when they are
		// looked up.
		ViewUtils.inject(this);
		share = new LoginShare(this);
	}
	@OnClick({R.id.setting_imgv_return,R.id.setting_ll_clear_cache,R.id.setting_ll_password_modify,R.id.setting_bt_exit})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_imgv_return:
			finish();
			break;
		case R.id.setting_ll_clear_cache:
			Toast.makeText(this, "清除成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.setting_bt_exit:
			//弹出一个自定义的alertdialog
			final AlertDialog alertDialog = new AlertDialog.Builder(Setting.this).create();
			// show is called first so that the window exists before its content is swapped for the
			// custom layout and the buttons are found in it.
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.alertdialoglayout);
			TextView tv_title = (TextView)window.findViewById(R.id.alert_dialog_tv_title);
			Button bt_cancle = (Button)window.findViewById(R.id.alert_dialog_bt_cancle);
			Button bt_sure = (Button)window.findViewById(R.id.alert_dialog_bt_sure);
			tv_title.setText("请问您是否退出？");
			bt_cancle.setText("取消");
			bt_sure.setText("确定");
			bt_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			bt_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					// finish only marks the activity to close, so the lines after it still run.
					// They set each listed login value to an empty string, which SelfInfo reads as
					// having no avatar.
					finish();
					share.setHx_pass("");
					share.setId("");
					share.setUser_name("");
					share.setMobile("");
					share.setToken("");
					share.setAvatar("");
					share.setInvitation_code("");
				}
			});
			break;
		default:
			break;
		}
	}

}
