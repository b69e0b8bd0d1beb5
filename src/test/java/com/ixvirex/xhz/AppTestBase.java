package com.ixvirex.xhz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvirex.xhz.ui.LoginActivity;
import com.ixvirex.xhz.util.LoginShare;
import com.ixvirex.xhz.util.MyHttpRequest;

import example.backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in backend for a test class, points the JVM's HTTP proxy at it, clears stored
 * preferences, and drives activities the way Android would, idling the main looper until the
 * replies of the app's background requests have been handled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer(0, "stubs/backend-data.json");
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void clearPreferences() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Runs the main looper until the condition holds (background replies arrive on real threads). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent());
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that this one asked for, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
		return launch(expected, next);
	}

	protected static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Waits for the list's rows and returns the text each shows in this view. */
	protected static List<String> rows(Activity activity, int listId, int textId) {
		final ListView list = (ListView) activity.findViewById(listId);
		waitUntil(() -> list.getAdapter() != null);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	protected static void clickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Opens the location popup with this view and submits the province and city at these positions. */
	protected static void pickCity(Activity activity, int locationId, int province, int city) {
		click(activity, locationId);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		final NumberPicker wheel1 = (NumberPicker) popup.getContentView().findViewById(R.id.options1);
		waitUntil(() -> wheel1.getMaxValue() > 0);
		wheel1.setValue(province);
		shadowOf(wheel1).getOnValueChangeListener().onValueChange(wheel1, 0, province);
		((NumberPicker) popup.getContentView().findViewById(R.id.options2)).setValue(city);
		popup.getContentView().findViewById(R.id.btnSubmit).performClick();
		assertFalse(popup.isShowing());
	}

	/** The stored user. */
	protected static LoginShare share() {
		return new LoginShare(RuntimeEnvironment.getApplication());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a new toast (the previous one is forgotten first) and returns its text. */
	protected static String nextToast(Runnable action) {
		ShadowToast.reset();
		action.run();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return toast();
	}

	protected static String post(String path, String... pairs) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return MyHttpRequest.getHttpPost("http://api.example" + path, params);
	}

	/** Registers this mobile on the backend (its code asked for as the app does). */
	protected static void register(String mobile, String passwd) throws Exception {
		String code = new JSONObject(post("/api/user/getphoneverifycode", "mobile", mobile, "is_register", "1"))
				.getJSONObject("data").getString("code");
		post("/api/user/register", "mobile", mobile, "verify_code", code, "passwd", passwd,
				"confirm_password", passwd, "invitation_code", "");
	}

	/** Registers a user and logs in through the log in screen. */
	protected static LoginActivity logIn(String mobile) throws Exception {
		register(mobile, "abc123");
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.login_edt_phonenum, mobile);
		type(login, R.id.login_edt_password, "abc123");
		click(login, R.id.login_bt_log);
		waitUntil(login::isFinishing);
		return login;
	}
}
