/*
 * Covers the personal screens: profile edit with an avatar picked from the album, account balance
 * and top-up checks, receipt addresses, logging out, feedback and About. A small ContentProvider
 * registered under the media authority answers the app's image query with a real PNG in the cache
 * directory. The avatar upload can then be followed through to the home screen's pixels. Address
 * lists are compared as joined row strings, and the test waits until they match, because the list
 * reloads in the background.
 */
package com.ixvirex.xhz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvirex.xhz.ui.LoginActivity;
import com.ixvirex.xhz.ui.MainActivity;
import com.ixvirex.xhz.ui.fragment.self.AboutMy;
import com.ixvirex.xhz.ui.fragment.self.Account;
import com.ixvirex.xhz.ui.fragment.self.FeedBack;
import com.ixvirex.xhz.ui.fragment.self.Recharge;
import com.ixvirex.xhz.ui.fragment.self.SelfInfo;
import com.ixvirex.xhz.ui.fragment.self.Setting;
import com.ixvirex.xhz.ui.fragment.self.receiptaddress.AddAddress;
import com.ixvirex.xhz.ui.fragment.self.receiptaddress.ReceiptAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SelfJobsTest extends AppTestBase {

	/** The host's media provider: answers each image query with the file it was given. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself. The test sets it before
		 * registering the provider.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The confirm button is part of the dialog's own layout, so it is found through the dialog
	 * window, not through the activity.
	 */
	private static void confirmDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getWindow().findViewById(R.id.alert_dialog_bt_sure).performClick();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void selfInfoSavesNicknameAndAlbumAvatar() throws Exception {
		logIn("13400000001");
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		Bitmap picked = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// The green channel is 0x7d = 125 and the red channel is 0x2e = 46, which pass the green >
		// 100 and red < 80 check on the home screen.
		picked.eraseColor(0xff2e7d32);
		try (FileOutputStream out = new FileOutputStream(image)) {
			picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The bytes are saved so the end of the test can prove that the app read the picked file
		// without rewriting it.
		byte[] original = Files.readAllBytes(image.toPath());
		MediaProvider.path = image.getAbsolutePath();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

		final SelfInfo cancelled = launch(SelfInfo.class);
		type(cancelled, R.id.selfinfo_edt_nick_name, "");
		click(cancelled, R.id.selfinfo_bt_sure);
		assertEquals("请填写昵称", toast());
		click(cancelled, R.id.selfinfo_modify_ll_head);
		ShadowDialog.getLatestDialog().findViewById(R.id.reg_bt_camera).performClick();
		// Answers the camera request with RESULT_CANCELED and no data. The nickname is still
		// saved, but the avatar stays empty.
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		type(cancelled, R.id.selfinfo_edt_nick_name, "小红");
		click(cancelled, R.id.selfinfo_bt_sure);
		waitUntil(cancelled::isFinishing);
		assertEquals("小红", share().getUser_name());
		assertEquals("", share().getAvatar());

		final SelfInfo self = launch(SelfInfo.class);
		click(self, R.id.selfinfo_modify_ll_head);
		Button album = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.reg_bt_album);
		album.performClick();
		Intent pick = shadowOf(self).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result URI points into external images with the id 7. The provider ignores the id
		// and returns the PNG's path.
		shadowOf(self).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		type(self, R.id.selfinfo_edt_nick_name, "小明");
		click(self, R.id.selfinfo_bt_sure);
		waitUntil(self::isFinishing);
		assertEquals("小明", share().getUser_name());
		// The saved avatar is the URL returned for the upload, not the local file path.
		assertTrue(share().getAvatar().startsWith("http://app.example/avatar/"));
		assertTrue(Arrays.equals(original, Files.readAllBytes(image.toPath())));

		final MainActivity home = launch(MainActivity.class);
		assertEquals("小明", text(home, R.id.self_tv_name));
		// The home screen loads the avatar in the background, so the test waits until the
		// ImageView holds a BitmapDrawable. It then samples the center pixel to check that the
		// picked image is what is shown.
		waitUntil(() -> ((ImageView) home.findViewById(R.id.self_imgv_head)).getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.self_imgv_head)).getDrawable()).getBitmap();
		int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 100 && Color.red(pixel) < 80);
	}

	@Test
	public void accountShowsBalanceAndRechargeNeedsAmountAndPayType() throws Exception {
		logIn("13400000002");
		server.credit("13400000002", "88.5");
		final Account account = launch(Account.class);
		// A credit of 88.5 is shown as 88.50, with two decimals and no currency sign.
		waitUntil(() -> text(account, R.id.self_account_tv_account).equals("88.50"));
		click(account, R.id.self_account_ll_recharge);
		Recharge recharge = follow(account, Recharge.class);
		assertEquals("用户0002", text(recharge, R.id.recharge_tv_name));
		// The top-up checks come in order: amount, then payment type, then the Bestpay (翼支付)
		// attempt that is not completed. The screen stays open after each one.
		click(recharge, R.id.recharge_bt_recharge);
		assertEquals("请输入充值金额", toast());
		type(recharge, R.id.recharge_edt_money, "100");
		click(recharge, R.id.recharge_bt_recharge);
		assertEquals("请选择支付方式", toast());
		click(recharge, R.id.recharge_ll_epay);
		click(recharge, R.id.recharge_bt_recharge);
		assertEquals("翼支付未完成，订单未支付", toast());
		assertFalse(recharge.isFinishing());
	}

	/**
	 * The extra edit set to "0" opens the screen for a new address. Saving finishes it, and the
	 * test waits for that before the next address is added.
	 */
	private static void addAddress(String name, String address, int province, int city) {
		final AddAddress add = launch(AddAddress.class, new Intent().putExtra("edit", "0"));
		type(add, R.id.add_address_edt_name, name);
		type(add, R.id.add_address_edt_address, address);
		pickCity(add, R.id.add_address_ll_location, province, city);
		click(add, R.id.add_address_bt_submit);
		waitUntil(add::isFinishing);
	}

	/** The address rows as the list shows them now, each "name address" and " default" for the default. */
	private static String[] shown(ReceiptAddress screen) {
		ListView list = (ListView) screen.findViewById(R.id.receipt_address_lv);
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The default row is recognised by the left compound drawable of the circle view,
			// which is index 0 of getCompoundDrawables, having been created from address_cir_pre.
			TextView cir = (TextView) row.findViewById(R.id.receipt_address_lv_item_tv_cir_address);
			rows[i] = ((TextView) row.findViewById(R.id.receipt_address_lv_item_tv_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.receipt_address_lv_item_tv_address)).getText()
					+ (shadowOf(cir.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.address_cir_pre
							? " default" : "");
		}
		return rows;
	}

	/** Waits until the list shows these rows. */
	private static void assertShows(final ReceiptAddress screen, String... rows) {
		// The rows are compared as one string because the wait condition must be a single boolean.
		// The adapter null check comes first, because shown reads the adapter directly.
		final String expected = Arrays.toString(rows);
		final ListView list = (ListView) screen.findViewById(R.id.receipt_address_lv);
		waitUntil(() -> list.getAdapter() != null && expected.equals(Arrays.toString(shown(screen))));
	}

	private static void clickInRow(ReceiptAddress screen, int row, int id) {
		ListView list = (ListView) screen.findViewById(R.id.receipt_address_lv);
		// A row view is built fresh with getView and its child is clicked, so the click listener
		// has to be set inside getView.
		list.getAdapter().getView(row, null, list).findViewById(id).performClick();
	}

	@Test
	public void addressesAddEditSetDefaultAndDelete() throws Exception {
		logIn("13400000003");
		AddAddress empty = launch(AddAddress.class, new Intent().putExtra("edit", "0"));
		// An empty form is refused for the name first. With only the name filled, the region is
		// the next thing refused.
		click(empty, R.id.add_address_bt_submit);
		assertEquals("请输入收货人姓名", toast());
		type(empty, R.id.add_address_edt_name, "张三");
		click(empty, R.id.add_address_bt_submit);
		assertEquals("请选择所在地区", toast());

		addAddress("张三", "天河路1号", 0, 0);
		addAddress("李四", "芙蓉路2号", 1, 1);
		ReceiptAddress screen = launch(ReceiptAddress.class);
		// The first saved address becomes the default. Tapping the circle on row 1 moves the
		// default to it and clears the old one.
		assertShows(screen, "张三 广东省广州市天河路1号 default", "李四 湖南省株洲市芙蓉路2号");
		clickInRow(screen, 1, R.id.receipt_address_lv_item_tv_cir_address);
		assertShows(screen, "张三 广东省广州市天河路1号", "李四 湖南省株洲市芙蓉路2号 default");

		// The edit link opens AddAddress filled in with that row's data. The edited name shows in
		// a newly launched list, and the default stays on row 1.
		clickInRow(screen, 0, R.id.receipt_address_lv_item_tv_edit);
		final AddAddress edit = follow(screen, AddAddress.class);
		assertEquals("张三", text(edit, R.id.add_address_edt_name));
		type(edit, R.id.add_address_edt_name, "张三丰");
		click(edit, R.id.add_address_bt_submit);
		waitUntil(edit::isFinishing);

		ReceiptAddress again = launch(ReceiptAddress.class);
		assertShows(again, "张三丰 广东省广州市天河路1号", "李四 湖南省株洲市芙蓉路2号 default");
		// Delete asks for confirmation first, and the remaining address keeps its default mark.
		clickInRow(again, 0, R.id.receipt_address_lv_item_tv_del);
		confirmDialog();
		assertShows(again, "李四 湖南省株洲市芙蓉路2号 default");
	}

	@Test
	public void settingLogsOutAfterConfirming() throws Exception {
		logIn("13400000004");
		Setting setting = launch(Setting.class);
		click(setting, R.id.setting_bt_exit);
		// The mobile is still stored while the dialog is open, so nothing is cleared until the
		// user confirms.
		assertEquals("13400000004", share().getMobile());
		confirmDialog();
		assertTrue(setting.isFinishing());
		assertEquals("", share().getId());
		assertEquals("", share().getToken());
		// Once logged out, the home screen shows no name, and the account entry sends the user to
		// LoginActivity.
		MainActivity home = launch(MainActivity.class);
		assertEquals("", text(home, R.id.self_tv_name));
		click(home, R.id.self_ll_account);
		follow(home, LoginActivity.class);
	}

	@Test
	public void feedBackSendsTheText() throws Exception {
		logIn("13400000005");
		FeedBack empty = launch(FeedBack.class);
		click(empty, R.id.feedback_bt_submit);
		// An empty feedback is refused on the screen: the button stays enabled and nothing reaches
		// the backend.
		assertTrue(empty.findViewById(R.id.feedback_bt_submit).isEnabled());

		final FeedBack feedBack = launch(FeedBack.class);
		type(feedBack, R.id.feedback_edt_content, "希望增加夜间课程");
		click(feedBack, R.id.feedback_bt_submit);
		waitUntil(feedBack::isFinishing);
		assertEquals(1, server.getFeedback().size());
		// getFeedback keeps one array per submission, and index 1 holds the text that was sent.
		assertEquals("希望增加夜间课程", server.getFeedback().get(0)[1]);
	}

	@Test
	public void aboutMyReturns() {
		AboutMy about = launch(AboutMy.class);
		// The return image finishes the screen.
		click(about, R.id.aboutmy_imgv_return);
		assertTrue(about.isFinishing());
	}
}
