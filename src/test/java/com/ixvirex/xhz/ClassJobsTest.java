/*
 * Covers the class flow end to end: the class list, its details, the sign-up form, payment, and
 * the list of classes the user signed up for. Data comes from the backend that AppTestBase starts,
 * and each screen is reached by following the intent the previous one started. Balances are set
 * with server.credit before paying. One test points the HTTP proxy at a dead port to force network
 * failure and restores it in finally, so later tests still reach the backend.
 */
package com.ixvirex.xhz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixvirex.xhz.ui.LoginActivity;
import com.ixvirex.xhz.ui.fragment.first.classreport.ClassReport;
import com.ixvirex.xhz.ui.fragment.first.classreport.ClassReportDetails;
import com.ixvirex.xhz.ui.fragment.first.classreport.SignUpClass;

import java.util.Arrays;

import org.junit.Test;

public class ClassJobsTest extends AppTestBase {

	/**
	 * rows waits until the list's adapter exists before the click. The details load in the
	 * background, so the method waits for the title text before returning.
	 */
	private static ClassReportDetails openClass(int row) {
		ClassReport list = launch(ClassReport.class);
		rows(list, R.id.class_report_lv_class, R.id.class_report_lv_item_tv_title);
		clickRow(list, R.id.class_report_lv_class, row);
		final ClassReportDetails details = follow(list, ClassReportDetails.class);
		waitUntil(() -> text(details, R.id.class_report_details_tv_title).length() > 0);
		return details;
	}

	/**
	 * Fills every field the form checks and picks province 1, city 1, which shows 湖南省株洲市. A
	 * successful submit finishes the form and starts ClassReportPay, and that activity is
	 * returned.
	 */
	private static ClassReportPay signUp(int row) {
		ClassReportDetails details = openClass(row);
		click(details, R.id.class_report_details_bt_report);
		final SignUpClass sign = follow(details, SignUpClass.class);
		type(sign, R.id.sign_up_class_edt_name, "张三");
		type(sign, R.id.sign_up_class_edt_address, "天河路1号");
		pickCity(sign, R.id.sign_up_class_ll_location, 1, 1);
		assertEquals("湖南省株洲市", text(sign, R.id.sign_up_class_tv_location));
		click(sign, R.id.sign_up_class_bt_submit);
		waitUntil(sign::isFinishing);
		return follow(sign, ClassReportPay.class);
	}

	/**
	 * Before logging in, tapping a class opens LoginActivity instead of the details. Once logged
	 * in, the same row shows its details and the report button.
	 */
	@Test
	public void classListOpensDetailsOnceLoggedIn() throws Exception {
		ClassReport list = launch(ClassReport.class);
		assertEquals(Arrays.asList("英语口语周末班", "计算机二级冲刺班"),
				rows(list, R.id.class_report_lv_class, R.id.class_report_lv_item_tv_title));
		clickRow(list, R.id.class_report_lv_class, 1);
		follow(list, LoginActivity.class);

		logIn("13500000001");
		ClassReportDetails details = openClass(1);
		assertTrue(visible(details, R.id.class_report_details_bt_report));
		assertEquals("2027-02-20", text(details, R.id.class_report_details_tv_time));
		assertEquals("深圳市南山区培训中心", text(details, R.id.class_report_details_tv_place));
		assertEquals("陈老师", text(details, R.id.class_report_details_tv_teacher));
		// Row 1 costs ￥500.00. payRefusals relies on this price being above its credit of 100.
		assertEquals("￥500.00", text(details, R.id.class_report_details_tv_price));
		assertEquals("<p style=\"color:#5e35b1\">计算机二级考前冲刺，上机实操。</p>", shadowOf(
				(WebView) details.findViewById(R.id.class_report_details_webview)).getLastLoadDataWithBaseURL().data);

		// Sends proxy traffic to port 1, so the details request cannot reach the backend and the
		// app shows its network error toast.
		System.setProperty("http.proxyPort", "1");
		try {
			// A lambda cannot assign a local variable, so a one-element array carries the activity
			// out. Launching inside nextToast clears the old toast first.
			final ClassReportDetails[] offline = new ClassReportDetails[1];
			assertEquals("网络连接失败，请稍后重试", nextToast(() -> offline[0] = launch(ClassReportDetails.class,
					new Intent().putExtra("id", "101").putExtra("ispay", "0"))));
			// With the details never loaded, the report button starts no activity.
			click(offline[0], R.id.class_report_details_bt_report);
			assertNull(shadowOf(offline[0]).getNextStartedActivity());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
	}

	@Test
	public void signUpChecksEachFieldAndOpensPayment() throws Exception {
		logIn("13500000002");
		ClassReportDetails details = openClass(0);
		click(details, R.id.class_report_details_bt_report);
		SignUpClass sign = follow(details, SignUpClass.class);
		assertEquals("13500000002", text(sign, R.id.sign_up_class_edt_phone));
		assertEquals("￥200.00", text(sign, R.id.sign_up_class_tv_price));
		// The form checks its fields in a fixed order: name, then phone (already filled from the
		// stored mobile, so it is cleared here to reach that check), then region, then address.
		// Each toast is shown at once, before any request.
		click(sign, R.id.sign_up_class_bt_submit);
		assertEquals("请输入姓名", toast());
		type(sign, R.id.sign_up_class_edt_name, "张三");
		type(sign, R.id.sign_up_class_edt_phone, "");
		click(sign, R.id.sign_up_class_bt_submit);
		assertEquals("请输入手机号码", toast());
		type(sign, R.id.sign_up_class_edt_phone, "13500000002");
		click(sign, R.id.sign_up_class_bt_submit);
		assertEquals("请选择所在地区", toast());
		pickCity(sign, R.id.sign_up_class_ll_location, 0, 0);
		assertEquals("广东省广州市", text(sign, R.id.sign_up_class_tv_location));
		click(sign, R.id.sign_up_class_bt_submit);
		assertEquals("请输入详细地址", toast());
		assertFalse(sign.isFinishing());

		// The form above stayed open, so signUp starts over from the list with every field valid.
		ClassReportPay pay = signUp(0);
		assertEquals("英语口语周末班", text(pay, R.id.class_report_pay_tv_pay_name));
		assertEquals("用户0002", text(pay, R.id.class_report_pay_tv_name));
		assertEquals("￥200.00", text(pay, R.id.class_report_pay_tv_money));
	}

	@Test
	public void payByBalanceThenTheClassIsInMySignUps() throws Exception {
		logIn("13500000003");
		// credit gives the user a balance of 300, and the pay screen loads it in the background
		// and shows it as ￥300.00. Row 0 costs ￥200.00, so paying from the balance succeeds.
		server.credit("13500000003", "300");
		final ClassReportPay pay = signUp(0);
		waitUntil(() -> text(pay, R.id.class_report_pay_tv_balance).equals("￥300.00"));
		click(pay, R.id.class_report_pay_ll_balance);
		assertEquals("操作成功", nextToast(() -> click(pay, R.id.class_report_pay_bt_pay)));
		assertTrue(pay.isFinishing());

		MySignUp mine = launch(MySignUp.class);
		assertEquals(Arrays.asList("英语口语周末班"),
				rows(mine, R.id.my_sign_up_lv_class, R.id.class_report_lv_item_tv_title));
		clickRow(mine, R.id.my_sign_up_lv_class, 0);
		final ClassReportDetails details = follow(mine, ClassReportDetails.class);
		waitUntil(() -> text(details, R.id.class_report_details_tv_title).equals("英语口语周末班"));
		// When details are opened from My sign-ups, the report button is hidden for a class that
		// is already paid.
		assertFalse(visible(details, R.id.class_report_details_bt_report));
	}

	@Test
	public void payRefusals() throws Exception {
		logIn("13500000004");
		server.credit("13500000004", "100");
		final ClassReportPay pay = signUp(1);
		// Refusals come in order: no method chosen, then the Bestpay (翼支付) attempt not completed,
		// then WeChat Pay not available. These three toasts are read at once. The balance refusal
		// (余额不足) comes from the backend, because 100 is less than the ￥500.00 price.
		click(pay, R.id.class_report_pay_bt_pay);
		assertEquals("请选择支付方式", toast());
		click(pay, R.id.class_report_pay_ll_epay);
		click(pay, R.id.class_report_pay_bt_pay);
		assertEquals("翼支付未完成，订单未支付", toast());
		click(pay, R.id.class_report_pay_ll_wechat);
		click(pay, R.id.class_report_pay_bt_pay);
		assertEquals("微信支付暂未开通", toast());
		click(pay, R.id.class_report_pay_ll_balance);
		assertEquals("余额不足", nextToast(() -> click(pay, R.id.class_report_pay_bt_pay)));
		assertFalse(pay.isFinishing());
		final MySignUp mine = launch(MySignUp.class);
		// The unpaid sign-up is not listed, so the no-data view appears once the list has loaded.
		waitUntil(() -> visible(mine, R.id.my_sign_up_ll_nodata));
	}
}
