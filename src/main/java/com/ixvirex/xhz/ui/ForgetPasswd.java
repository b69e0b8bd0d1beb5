/*
 * Password-reset screen with two server calls, each made on a worker thread and answered on a
 * main-thread Handler. The code button checks the phone number and posts it to request a
 * verification code; handler reads the reply, stores the returned code on success and starts a
 * 60-second countdown that locks the button. Submit shows a loading dialog, then checks the
 * number, both passwords, a non-empty code and that the passwords match. Only when all of these
 * pass does it post all four values; handler2 closes the dialog and finishes the activity on
 * status 0. Every rejecting branch dismisses the dialog it showed.
 */
package com.ixvirex.xhz.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.util.Check;
import com.ixvirex.xhz.util.LoginShare;
import com.ixvirex.xhz.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswd extends Activity implements View.OnClickListener{
	
	@ViewInject(R.id.forget_imgv_return)
	private ImageView imgv_return;
	
	@ViewInject(R.id.forget_phonenum)
	private EditText edt_phonenum;
	
	@ViewInject(R.id.forget_edt_yzm)
	private EditText edt_yzm;
	
	@ViewInject(R.id.forget_bt_yzm)
	private Button bt_getyzm;
	
	@ViewInject(R.id.forget_new_password)
	private EditText edt_new_password;
	
	@ViewInject(R.id.forget_new_again_password)
	private EditText edt_new_again_password;
	
	@ViewInject(R.id.forget_bt_submit)
	private Button bt_submin;
	
	/**
	 * Replaced with a new timer after each successful code request.
	 */
	private TimeCount time;
	private LoginShare share;
	private String phonenum;
	/**
	 * Set from the code-request reply.
	 */
	private int code;
	private String password;
	private String again_password;
	/**
	 * Shared between the submit branch, which shows it, and handler2, which dismisses it after the
	 * reply.
	 */
	private Dialog dialog;
	
	/**
	 * Kept in fields because the worker threads read them after onClick returns.
	 */
	private List<BasicNameValuePair> fgp_params;
	private List<BasicNameValuePair> yzm_params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_passwd);
		ViewUtils.inject(this);
		share = new LoginShare(this);
		edt_phonenum.setInputType(InputType.TYPE_CLASS_PHONE);
		edt_yzm.setInputType(InputType.TYPE_CLASS_PHONE);
		edt_new_password.setInputType(InputType.TYPE_CLASS_PHONE);
		edt_new_again_password.setInputType(InputType.TYPE_CLASS_PHONE);
	}
	
	@OnClick({R.id.forget_imgv_return,R.id.forget_bt_yzm,R.id.forget_bt_submit})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_imgv_return:
			finish();
			break;
		case R.id.forget_bt_yzm:
			phonenum = edt_phonenum.getText().toString().trim();
			// The number is trimmed before the check; a failing number clears the field and no
			// request is sent.
			if (!Check.PhoneNumCheck(phonenum)) {
				Toast.makeText(ForgetPasswd.this, R.string.phonenum_form_error, Toast.LENGTH_SHORT).show();
				edt_phonenum.setText("");
			}else {
				yzm_params = new ArrayList<BasicNameValuePair>();
				yzm_params.add(new BasicNameValuePair("mobile",phonenum));
				// Sent as a fixed "0" together with the mobile number.
				yzm_params.add(new BasicNameValuePair("is_register", "0"));
				
				new Thread(){
					public void run() {
						super.run();
						String url = "http://service.example/api/user/getphoneverifycode";
						String s = MyHttpRequest.getHttpPost(url, yzm_params);
						Message m = new Message();
						m.obj = s;
						handler.sendMessage(m);
					};
				}.start();
			}
			break;
		case R.id.forget_bt_submit:
			// Shown before validation, so each rejecting branch below has to dismiss it itself.
			dialog = createLoadingDialog(this);
			dialog.show();
			phonenum = edt_phonenum.getText().toString();
			password = edt_new_password.getText().toString().trim();
			again_password = edt_new_again_password.getText().toString().trim();
			if (!Check.PhoneNumCheck(phonenum)) {
				dialog.dismiss();
				Toast.makeText(ForgetPasswd.this, R.string.phonenum_form_error, Toast.LENGTH_SHORT).show();
			}else if (!Check.PasswordCheck(password) || !Check.PasswordCheck(again_password)) {
				dialog.dismiss();
				Toast.makeText(ForgetPasswd.this, R.string.password_form_error, Toast.LENGTH_SHORT).show();
			}else {
				// An empty or blank code is rejected before the two passwords are compared.
				if(edt_yzm.getText().toString().trim().equals("")){
					dialog.dismiss();
					Toast.makeText(ForgetPasswd.this, R.string.yzm_error_not, Toast.LENGTH_SHORT).show();
				}else {
					if (!password.equals(again_password)) {
						dialog.dismiss();
						Toast.makeText(ForgetPasswd.this, R.string.password_no_equal, Toast.LENGTH_SHORT).show();
					}else {
						fgp_params = new ArrayList<BasicNameValuePair>();
						fgp_params.add(new BasicNameValuePair("mobile",phonenum));
						fgp_params.add(new BasicNameValuePair("verify_code",edt_yzm.getText().toString().trim()));
						fgp_params.add(new BasicNameValuePair("passwd",password));
						fgp_params.add(new BasicNameValuePair("confirm_password", again_password));
						new Thread(){
							public void run() {
								String url =  "http://service.example/api/user/forget_password";
								String s = MyHttpRequest.getHttpPost(url, fgp_params);
								Message m = new Message();
								m.obj = s;
								handler2.sendMessage(m);
							};
						}.start();
					}
				}
				
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Answers the code request; a reply of "-1" means network failure and skips parsing.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String s = msg.obj.toString().trim();
			if (s.equals("-1")) {
				Toast.makeText(ForgetPasswd.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					// data.code is read only on status 0; if it is missing or not an int, the
					// JSONException path shows the network error toast and no countdown starts.
					if (status == 0) {
						JSONObject json_data = o.getJSONObject("data");
						code = json_data.getInt("code");
					}
					
					switch (status) {
					case 0:
						Toast.makeText(ForgetPasswd.this, info, Toast.LENGTH_SHORT).show();
						// Counts 60 000 ms in 1 000 ms steps, so the button stays locked for about
						// one minute.
						time = new TimeCount(60000, 1000);
						time.start();
						break;

					default:
						Toast.makeText(ForgetPasswd.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ForgetPasswd.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
	/**
	 * Answers the submit request; every branch dismisses the dialog that onClick showed.
	 */
	private Handler handler2 = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String s = msg.obj.toString().trim();
			if (s.equals("-1")) {
				dialog.dismiss();
				Toast.makeText(ForgetPasswd.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else {
				try {
					JSONObject o = new JSONObject(s);
					String info = o.getString("info");
					int status = o.getInt("status");
					
					switch (status) {
					case 0:
						Toast.makeText(ForgetPasswd.this, info, Toast.LENGTH_SHORT).show();
						// finish() does not destroy the activity at once, so the dismiss just
						// after it still runs against a live window.
						finish();
						dialog.dismiss();
						break;

					default:
						dialog.dismiss();
						Toast.makeText(ForgetPasswd.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(ForgetPasswd.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
	/**
	 * Static, so it can be called with any Context; the animation starts before the dialog is
	 * shown, and the caller must show and dismiss it.
	 */
	public static Dialog createLoadingDialog(Context context) { 
		  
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
  
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams( 
                LinearLayout.LayoutParams.MATCH_PARENT,// 设置布局 
                LinearLayout.LayoutParams.MATCH_PARENT)); 
  
        return loadingDialog; 
  
    }

	class TimeCount extends CountDownTimer {   
        public TimeCount(long millisInFuture, long countDownInterval) {   
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔   
        }   
        @Override  
        public void onFinish() {//计时完毕时触发   
        	// Makes the button clickable again once the minute has run out.
        	bt_getyzm.setText(getResources().getText(R.string.yzm_get_again));   
        	bt_getyzm.setClickable(true);   
        }   
        @Override  
        public void onTick(long millisUntilFinished){//计时过程显示   
        	bt_getyzm.setClickable(false);   
        	// Integer division truncates, so 59 999 ms remaining shows as 59 followed by the
        	// seconds suffix.
        	bt_getyzm.setText(millisUntilFinished / 1000+"秒");   
        }
        
	}
	
}
