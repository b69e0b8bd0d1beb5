/*
 * Signs a user in with a phone number and password. A login click checks both with Check, posts
 * them from a worker thread, and the reply reaches handler on the main thread through msg.obj.
 * Status 0 copies the returned user record into LoginShare and closes the screen. Every other
 * outcome dismisses the loading dialog, re-enables the login button and shows a message. The other
 * buttons open registration or password recovery, or close this screen.
 */
package com.ixvirex.xhz.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class LoginActivity extends Activity implements View.OnClickListener{

	@ViewInject(R.id.login_bt_log)
	private Button bt_log;
	
	@ViewInject(R.id.login_imgv_return)
	private ImageView imgv_return;
	
	@ViewInject(R.id.login_bt_reg)
	private Button bt_reg;
	
	@ViewInject(R.id.login_bt_forget)
	private Button bt_forget;
	
	@ViewInject(R.id.login_edt_phonenum)
	private EditText edt_phonenum;
	
	@ViewInject(R.id.login_edt_password)
	private EditText edt_password;
	
	/**
	 * Rebuilt on each login click, then read by the worker thread started right after it.
	 */
	private List<BasicNameValuePair> params;
	
	private LoginShare share;
	
	private String phoneNum;
	
	private String password;
	
	/**
	 * Created on each login click and dismissed by whichever path ends that attempt, so handler
	 * relies on it being set before any reply arrives.
	 */
	private Dialog dialog;
	
	/**
	 * Created while the activity is built on the main thread, so replies are handled there and may
	 * touch views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			String str = msg.obj.toString().trim();
			
			// A reply of "-1" from MyHttpRequest is treated as a network failure instead of being
			// parsed.
			if(str.equals("-1"))
			{
				Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				bt_log.setEnabled(true);
				dialog.dismiss();
			}
			else
			{
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(str);
					
					String info = jsonObject.getString("info");
					int status = jsonObject.getInt("status");
					
					// Status 0 is success; for any other status the server's info text is shown as
					// it is.
					switch (status) {
					case 0:
						//登录成功
						Gson gson = new Gson();
						
						JSONObject js = jsonObject.getJSONObject("data");
						
						// Gson maps the data object onto LoginEntity, and each field is then
						// copied into LoginShare with its own setter.
						LoginEntity entity = gson.fromJson(js.toString(), LoginEntity.class);
						
						share.setId(entity.getId());
						
						share.setUser_name(entity.getUser_name());
						
						share.setMobile(entity.getMobile());
						
						share.setAvatar(entity.getAvatar());
						
						share.setPassWd(entity.getPasswd());
						
						share.setInvitation_code(entity.getInvitation_code());
						
						share.setToken(entity.getToken());
						
						bt_log.setEnabled(true);
						dialog.dismiss();
						finish();
						
						break;

					default:
						bt_log.setEnabled(true);
						dialog.dismiss();
						
						Toast.makeText(LoginActivity.this, info, Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bt_log.setEnabled(true);
					dialog.dismiss();
					Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Must follow setContentView, because the annotated view fields are looked up by id in
		// that layout.
		ViewUtils.inject(this);
		share = new LoginShare(LoginActivity.this);
		
		// Only the phone field gets the phone keypad; the password field keeps its layout input
		// type.
		edt_phonenum.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	@Override
	@OnClick({R.id.login_bt_log, R.id.login_bt_reg, R.id.login_bt_forget, R.id.login_imgv_return})
	public void onClick(View v) {
		
		Intent intent = null;
		
		switch(v.getId())
		{
			//返回上一级
			case R.id.login_imgv_return:
				finish();
				break;
			
				//登录
			case R.id.login_bt_log:
				// The dialog is shown and the button disabled before validation, so each rejecting
				// branch below has to undo both.
				dialog = createLoadingDialog(this);
				dialog.show();
				
				bt_log.setEnabled(false);
				
				phoneNum = edt_phonenum.getText().toString();
				password = edt_password.getText().toString();
				
				if(Check.PhoneNumCheck(phoneNum))
				{
					if(Check.PasswordCheck(password))
					{
						params = new ArrayList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("mobile", phoneNum));
						params.add(new BasicNameValuePair("passwd", password));
						
						// The POST runs off the main thread; the worker touches no views and only
						// passes the result to handler.
						new Thread()
						{
							@Override
							public void run() {
								MyHttpRequest httpPost = new MyHttpRequest();
								String str = httpPost.getHttpPost("http://api.example/api/user/login", params);
								Message msg = new Message();
								msg.obj = str;
								handler.sendMessage(msg);
							}
						}.start();
					}
					else
					{
						Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
						bt_log.setEnabled(true);
						dialog.dismiss();
					}
				}
				else
				{
					Toast.makeText(LoginActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
					bt_log.setEnabled(true);
					dialog.dismiss();
				}
				
				break;
				
				
				
				//忘记密码
			case R.id.login_bt_forget:
				intent = new Intent(LoginActivity.this, ForgetPasswd.class);
				startActivity(intent);
				break;
				
				//注册
			case R.id.login_bt_reg:
				intent = new Intent(LoginActivity.this, RegActivity.class);
				startActivity(intent);
				// Registering finishes this screen, while forgot-password leaves it on the back
				// stack.
				finish();
				break;
		}
	}
	
	/*
	 *  加载框
	 */
	public static Dialog createLoadingDialog(Context context) {  
        // Inflates the loading layout, starts loading_animation on its image, and sets dialog_view
        // as the content of a loading_dialog-styled Dialog that fills its window.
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
