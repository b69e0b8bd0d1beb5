/*
 * Runs the log in, register and password reset screens end to end against the backend that
 * AppTestBase starts, then checks toasts, button states and the user kept in preferences. Each
 * test uses its own mobile number because the backend lives for the whole class, so accounts made
 * by earlier tests stay registered. Refusals that come back from the backend are read with
 * nextToast, which waits for a fresh toast. Refusals made on the screen before any request are
 * read at once with toast().
 */
package com.ixvirex.xhz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.ixvirex.xhz.ui.ForgetPasswd;
import com.ixvirex.xhz.ui.LoginActivity;
import com.ixvirex.xhz.ui.RegActivity;

import org.junit.Test;

public class AccountJobsTest extends AppTestBase {

	/**
	 * Launches a new LoginActivity on each call and only types the two fields, so the caller
	 * decides when to click and what to wait for.
	 */
	private static LoginActivity fillLogin(String mobile, String passwd) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.login_edt_phonenum, mobile);
		type(login, R.id.login_edt_password, passwd);
		return login;
	}

	@Test
	public void logInStoresTheUser() throws Exception {
		// logIn registers this mobile with password abc123 and then finishes the log in screen.
		// The expected name 用户0001 goes with the mobile's last four digits, as 用户0002 does
		// elsewhere for mobiles ending 0002.
		logIn("13700000001");
		assertEquals("13700000001", share().getMobile());
		assertFalse(share().getId().isEmpty());
		assertFalse(share().getToken().isEmpty());
		assertEquals("用户0001", share().getUser_name());
	}

	@Test
	public void logInRefusalsShowTheirReason() throws Exception {
		register("13700000002", "abc123");
		final LoginActivity wrong = fillLogin("13700000002", "abc999");
		// The wrong-password refusal arrives from a background request, so the click runs inside
		// nextToast, which clears the old toast and waits for the new one.
		assertEquals("手机号或密码错误", nextToast(() -> click(wrong, R.id.login_bt_log)));
		// After a refusal the screen must stay open and the log in button enabled again, or the
		// user could not retry.
		assertFalse(wrong.isFinishing());
		assertTrue(wrong.findViewById(R.id.login_bt_log).isEnabled());

		// A ten-digit number starting with 2 fails the phone format check. toast() is read without
		// waiting, so this refusal has to be raised before any request is sent.
		LoginActivity badPhone = fillLogin("2370000000", "abc123");
		click(badPhone, R.id.login_bt_log);
		assertEquals("手机号码格式错误", toast());
		assertTrue(badPhone.findViewById(R.id.login_bt_log).isEnabled());
		// The stored id is still empty, so neither failed attempt saved a user.
		assertEquals("", share().getId());
	}

	@Test
	public void registerWithACodeLogsIn() {
		final RegActivity reg = launch(RegActivity.class);
		type(reg, R.id.reg_phonenum, "13700000003");
		// Asks the backend for a code. The button then becomes a countdown: its text ends with 秒
		// (seconds) and it stops taking clicks.
		assertEquals("操作成功", nextToast(() -> click(reg, R.id.reg_bt_yzm)));
		Button yzm = (Button) reg.findViewById(R.id.reg_bt_yzm);
		assertTrue(yzm.getText().toString().endsWith("秒"));
		assertFalse(yzm.isClickable());

		type(reg, R.id.reg_password, "abc123");
		type(reg, R.id.reg_again_password, "abc123");
		type(reg, R.id.reg_yzm, "000000");
		// 000000 is sent as the code and the backend refuses it. The submit button has to be
		// usable again for the retry below.
		assertEquals("验证码错误", nextToast(() -> click(reg, R.id.reg_bt_submit)));
		assertTrue(reg.findViewById(R.id.reg_bt_submit).isEnabled());
		// sentCode returns the code the backend issued for this mobile, so the second submit uses
		// the right one.
		type(reg, R.id.reg_yzm, server.sentCode("13700000003"));
		click(reg, R.id.reg_bt_submit);
		// A successful registration finishes the screen and stores the mobile and a token, which
		// means registering also logs the user in.
		waitUntil(reg::isFinishing);
		assertEquals("13700000003", share().getMobile());
		assertFalse(share().getToken().isEmpty());
	}

	@Test
	public void registerRefusesUnequalPasswordsBeforeAnyRequest() {
		RegActivity reg = launch(RegActivity.class);
		type(reg, R.id.reg_phonenum, "13700000004");
		type(reg, R.id.reg_password, "abc123");
		type(reg, R.id.reg_again_password, "abc124");
		click(reg, R.id.reg_bt_submit);
		assertEquals("两次输入的密码不一致", toast());
		assertTrue(reg.findViewById(R.id.reg_bt_submit).isEnabled());
		// No code was ever issued for this mobile, and the refusal was shown at once with the
		// submit button still enabled.
		assertEquals(null, server.sentCode("13700000004"));
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		// After the reset, the old password abc123 is refused and new456 logs in.
		register("13700000005", "abc123");
		final ForgetPasswd forget = launch(ForgetPasswd.class);
		type(forget, R.id.forget_phonenum, "13700000005");
		assertEquals("操作成功", nextToast(() -> click(forget, R.id.forget_bt_yzm)));
		type(forget, R.id.forget_edt_yzm, server.sentCode("13700000005"));
		type(forget, R.id.forget_new_password, "new456");
		type(forget, R.id.forget_new_again_password, "new456");
		click(forget, R.id.forget_bt_submit);
		waitUntil(forget::isFinishing);

		final LoginActivity old = fillLogin("13700000005", "abc123");
		assertEquals("手机号或密码错误", nextToast(() -> click(old, R.id.login_bt_log)));
		LoginActivity fresh = fillLogin("13700000005", "new456");
		click(fresh, R.id.login_bt_log);
		waitUntil(fresh::isFinishing);
		assertEquals("13700000005", share().getMobile());
	}
}
