/*
 * Stores app settings as strings in the private "setting" SharedPreferences file, returning "" for
 * missing keys.
 */
package com.ixvirex.xhz.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存应用的设置，如是否已看过引导页
 */
public class MySharef {

	private SharedPreferences sp;

	private MySharef(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	public static MySharef getInstance(Context context) {
		// Builds a new wrapper on every call; the application context is used, so the wrapper
		// keeps no reference to an Activity.
		return new MySharef(context);
	}

	public void putDatas(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getData(String key) {
		return sp.getString(key, "");
	}
}
