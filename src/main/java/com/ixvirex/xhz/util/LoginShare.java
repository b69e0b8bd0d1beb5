/*
 * Stores the logged-in user's fields as strings in the private "login" SharedPreferences file, one
 * key per field, and reads them back with "" as the default. Other screens test for "" to tell
 * whether a value such as the user id was ever saved.
 */
package com.ixvirex.xhz.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录用户的信息，未保存时返回""
 */
public class LoginShare {

	private SharedPreferences sp;

	public LoginShare(Context context) {
		sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	private void put(String key, String value) {
		// commit writes to disk on the calling thread before returning.
		sp.edit().putString(key, value).commit();
	}

	private String get(String key) {
		// A missing key gives "" rather than null, which is what callers compare against.
		return sp.getString(key, "");
	}

	public String getId() {
		return get("id");
	}

	public void setId(String id) {
		put("id", id);
	}

	public String getUser_name() {
		return get("user_name");
	}

	public void setUser_name(String user_name) {
		put("user_name", user_name);
	}

	public String getMobile() {
		return get("mobile");
	}

	public void setMobile(String mobile) {
		put("mobile", mobile);
	}

	public String getAvatar() {
		return get("avatar");
	}

	public void setAvatar(String avatar) {
		put("avatar", avatar);
	}

	public void setPassWd(String passwd) {
		put("passwd", passwd);
	}

	public String getInvitation_code() {
		return get("invitation_code");
	}

	public void setInvitation_code(String invitation_code) {
		put("invitation_code", invitation_code);
	}

	public String getToken() {
		return get("token");
	}

	public void setToken(String token) {
		put("token", token);
	}

	public void setHx_pass(String hx_pass) {
		put("hx_pass", hx_pass);
	}
}
