/*
 * Registers a new account through two requests and then an automatic login. The code button checks
 * the phone number and asks the server for a verification code; on status 0 a 60-second TimeCount
 * locks that button and shows the seconds left. The submit button checks the phone number and both
 * passwords and posts the form with the typed code. On success, the mobile and passwd returned by
 * the server go to login(), whose reply is stored in LoginShare before the screen closes. Each
 * request runs on its own thread and reports to its own main-thread Handler through msg.obj. The
 * loading dialog and the disabled submit button carry over from the register step into the login
 * step.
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

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.entity.LoginEntity;
import com.ixvirex.xhz.util.Check;
import com.ixvirex.xhz.util.LoginShare;
import com.ixvirex.xhz.util.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends Activity implements View.OnClickListener{
	
	@ViewInject(R.id.reg_yzm)
	private EditText edt_yzm;
	@ViewInject(R.id.reg_phonenum)
	private EditText edt_phone;
	@ViewInject(R.id.reg_again_password)
	private EditText edt_again_passwd;
	@ViewInject(R.id.reg_password)
	private EditText edt_passwd;
	@ViewInject(R.id.reg_invitation_code)
	private EditText edt_invitation;
	@ViewInject(R.id.reg_bt_submit)
	private Button bt_submit;
	@ViewInject(R.id.reg_bt_yzm)
	private Button bt_yzm;
	
	@ViewInject(R.id.reg_imgv_return)
	private ImageView imgv_return;
	
	/**
	 * One list per request, each rebuilt on the UI thread just before its worker thread starts and
	 * then read by that thread.
	 */
	private List<BasicNameValuePair> yzm_params;
	private List<BasicNameValuePair> params_submit;
	private List<BasicNameValuePair> params_login;
	
	private LoginShare share;
	
	/**
	 * Set from data.code when a code request succeeds; it keeps the last value received.
	 */
	private int code;
	
	/**
	 * Replaced by a new countdown on each successful code request.
	 */
	private TimeCount time;
	
	private Dialog dialog;
	
	/**
	 * Handles the verification-code reply; it touches no dialog or submit button, because the code
	 * click creates no dialog and disables nothing.
	 */
	private Handler handlerYzm = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			String str = msg.obj.toString().trim();
			
			// A reply of "-1" is taken as a network failure and only shown as a toast.
			if(str.equals("-1"))
			{
				Toast.makeText(RegActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
			else
			{
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(str);
					
					String info = jsonObject.getString("info");
					int status = jsonObject.getInt("status");
					
					// data is read only on status 0, so a failure reply need not carry it; a
					// success reply missing data or code ends in the catch below.
					if(status == 0)
					{
						JSONObject json = jsonObject.getJSONObject("data");
						
						code = json.getInt("code");
					}
					
					
					switch (status) {
					case 0:
						Toast.makeText(RegActivity.this, info, Toast.LENGTH_SHORT).show();
						
						// 60000 ms in 1000 ms steps: the label changes about once a second and the
						// button returns after a minute.
						time = new TimeCount(60000, 1000);
						time.start();
						
						break;

					default:
						Toast.makeText(RegActivity.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Handles the register reply; on success it hands off to login() and leaves the dialog showing
	 * and submit disabled, so the login step resets them.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			String str = msg.obj.toString().trim();
			
			if(str.equals("-1"))
			{
				Toast.makeText(RegActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				bt_submit.setEnabled(true);
			}
			else
			{
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(str);
					
					String info = jsonObject.getString("info");
					int status = jsonObject.getInt("status");
					
					
					switch (status) {
					case 0:
						
						JSONObject json = jsonObject.getJSONObject("data");
						String mobile = json.getString("mobile");
						String passwd = json.getString("passwd");
						
						// The credentials come from the server's data, not from the text fields.
						login(mobile, passwd);
						break;

					default:
						dialog.dismiss();
						bt_submit.setEnabled(true);
						Toast.makeText(RegActivity.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					bt_submit.setEnabled(true);
					Toast.makeText(RegActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/*
	 * 登录
	 */
	private Handler handlerLogin = new Handler()
	{
		// Handles the automatic-login reply the same way LoginActivity does. Status 0 maps data
		// onto LoginEntity through Gson, copies each field into LoginShare and closes the screen.
		// Every other path dismisses the dialog, re-enables submit and shows a message.
		@Override
		public void handleMessage(Message msg) {
			
			String str = msg.obj.toString().trim();
			
			if(str.equals("-1"))
			{
				Toast.makeText(RegActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				bt_submit.setEnabled(true);
			}
			else
			{
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(str);
					
					String info = jsonObject.getString("info");
					int status = jsonObject.getInt("status");
					
					
					switch (status) {
					case 0:
						//登录成功
						Gson gson = new Gson();
						
						JSONObject js = jsonObject.getJSONObject("data");
						
						LoginEntity entity = gson.fromJson(js.toString(), LoginEntity.class);
						
						share.setId(entity.getId());
						
						share.setUser_name(entity.getUser_name());
						
						share.setMobile(entity.getMobile());
						
						share.setAvatar(entity.getAvatar());
						
						share.setPassWd(entity.getPasswd());
						
						share.setInvitation_code(entity.getInvitation_code());
						
						share.setToken(entity.getToken());
						
						dialog.dismiss();
						bt_submit.setEnabled(true);
						
						// Registration ends here with the login data already stored in LoginShare.
						finish();
						
						break;

					default:
						dialog.dismiss();
						bt_submit.setEnabled(true);
						
						Toast.makeText(RegActivity.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					bt_submit.setEnabled(true);
					Toast.makeText(RegActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		
		// Must follow setContentView, because the annotated fields are looked up by id in that
		// layout.
		ViewUtils.inject(this);
		share = new LoginShare(RegActivity.this);
		
		// All four fields get the phone keypad, including both password fields.
		edt_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		edt_yzm.setInputType(InputType.TYPE_CLASS_PHONE);
		edt_passwd.setInputType(InputType.TYPE_CLASS_PHONE);
		edt_again_passwd.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	@Override
	@OnClick({R.id.reg_bt_submit, R.id.reg_bt_yzm, R.id.reg_imgv_return})
	public void onClick(View v) {
		
		String phonenum = null;
		
		switch(v.getId())
		{
			case R.id.reg_imgv_return:
				finish();
				break;
				
			case R.id.reg_bt_yzm:
				phonenum = edt_phone.getText().toString().trim();
				
				// An invalid number clears the phone field and sends no request; this button uses
				// no loading dialog.
				if(Check.PhoneNumCheck(phonenum))
				{
					yzm_params = new ArrayList<BasicNameValuePair>();
					yzm_params.add(new BasicNameValuePair("mobile", phonenum));
					// is_register=1 goes with every code request made from this screen.
					yzm_params.add(new BasicNameValuePair("is_register", "1"));
					
					new Thread()
					{
						@Override
						public void run() {
							MyHttpRequest httpPost = new MyHttpRequest();
							String str = httpPost.getHttpPost("http://api.example/api/user/getphoneverifycode", yzm_params);
							Message msg = new Message();
							msg.obj = str;
							handlerYzm.sendMessage(msg);
						}
					}.start();
				}
				else
				{
					Toast.makeText(RegActivity.this, R.string.phonenum_form_error, Toast.LENGTH_SHORT).show();
					edt_phone.setText("");
				}
				break;
				
			case R.id.reg_bt_submit:
				// The dialog is shown and submit disabled before validation, so every rejecting
				// branch below dismisses the dialog and re-enables submit.
				dialog = createLoadingDialog(this);
				dialog.show();
				
				bt_submit.setEnabled(false);
				
				String phoneNum = edt_phone.getText().toString().trim();
				String password = edt_passwd.getText().toString().trim();
				String again_password = edt_again_passwd.getText().toString().trim();
				
				String invitation_code = edt_invitation.getText().toString().trim();
				
				if(Check.PhoneNumCheck(phoneNum))
				{
					// Both entries must pass Check.PasswordCheck before they are compared, so a
					// matching pair that fails the check is reported as a format error, not as a
					// mismatch.
					if(Check.PasswordCheck(password) && Check.PasswordCheck(again_password))
					{
						if(password.equals(again_password))
						{
							params_submit = new ArrayList<BasicNameValuePair>();
							params_submit.add(new BasicNameValuePair("mobile", phoneNum));
							// The verification code is read from its field here and sent as typed.
							params_submit.add(new BasicNameValuePair("verify_code", edt_yzm.getText().toString().trim()));
							params_submit.add(new BasicNameValuePair("passwd", password));
							params_submit.add(new BasicNameValuePair("confirm_password", again_password));
							// An empty invitation field is still sent, as an empty string.
							params_submit.add(new BasicNameValuePair("invitation_code", invitation_code));
							
							new Thread()
							{
								@Override
								public void run() {
									MyHttpRequest httpPost = new MyHttpRequest();
									String str = httpPost.getHttpPost("http://api.example/api/user/register", params_submit);
									Message msg = new Message();
									msg.obj = str;
									handler.sendMessage(msg);
								}
							}.start();
						}
						else
						{
							dialog.dismiss();
							bt_submit.setEnabled(true);
							Toast.makeText(RegActivity.this, R.string.password_no_equal, Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						dialog.dismiss();
						bt_submit.setEnabled(true);
						Toast.makeText(RegActivity.this, R.string.password_form_error, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					dialog.dismiss();
					bt_submit.setEnabled(true);
					Toast.makeText(RegActivity.this, R.string.phonenum_form_error, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
	/*
	 *  注册成功自动登录
	 */
	private void login(String mobile, String passwd)
	{
		// Called on the main thread from handler; this list is read by the worker thread below,
		// whose reply goes to handlerLogin.
		params_login = new ArrayList<BasicNameValuePair>();
		params_login.add(new BasicNameValuePair("mobile", mobile));
		params_login.add(new BasicNameValuePair("passwd", passwd));
		
		new Thread()
		{
			@Override
			public void run() {
				MyHttpRequest httpPost = new MyHttpRequest();
				String str = httpPost.getHttpPost("http://api.example/api/user/login", params_login);
				Message msg = new Message();
				msg.obj = str;
				handlerLogin.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Drives the code button's countdown; onTick fires about once per second and onFinish fires
	 * once at the end.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// After the minute the button shows the get-again text and takes clicks again.
			bt_yzm.setText(getResources().getText(R.string.yzm_get_again));
			bt_yzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Set unclickable on each tick. For example, with 45800 ms left, 45800/1000 is 45 by
			// integer division, so the label is 45 followed by the seconds suffix.
			bt_yzm.setClickable(false);
			bt_yzm.setText(millisUntilFinished/1000+"秒");
		}
		
	}
	
	/*
	 *  加载框
	 */
	public static Dialog createLoadingDialog(Context context) {  
        // Builds the same loading dialog as LoginActivity.createLoadingDialog: the layout's image
        // runs loading_animation and dialog_view becomes the content of a loading_dialog-styled
        // Dialog.
        LayoutInflater inflater = LayoutInflater.from(context);  
        View v = inflater.inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);  
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(  
                context, R.anim.loading_animation);
  
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);  
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);  
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.FILL_PARENT,  
                LinearLayout.LayoutParams.FILL_PARENT)); 
        return loadingDialog;  
  
    }
}
