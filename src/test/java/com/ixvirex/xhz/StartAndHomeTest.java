/*
 * Checks the app's first screens under Robolectric: the guide pager that BootPage shows on a first
 * run, how leaving it opens MainActivity and is remembered, and which screen each home and self
 * entry starts. Each test launches activities through AppTestBase helpers, clicks views by id and
 * then checks which activity was started.
 */
package com.ixvirex.xhz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ixvirex.xhz.ui.BootPage;
import com.ixvirex.xhz.ui.LoginActivity;
import com.ixvirex.xhz.ui.MainActivity;
import com.ixvirex.xhz.ui.fragment.first.activity.ActivityList;
import com.ixvirex.xhz.ui.fragment.first.bookstore.BookStore;
import com.ixvirex.xhz.ui.fragment.first.classreport.ClassReport;
import com.ixvirex.xhz.ui.fragment.first.info.InfooList;
import com.ixvirex.xhz.ui.fragment.first.recommend.RecommendList;
import com.ixvirex.xhz.ui.fragment.first.testonline.TestOnLine;
import com.ixvirex.xhz.ui.fragment.first.videoclass.VideoClass;
import com.ixvirex.xhz.ui.fragment.self.AboutMy;
import com.ixvirex.xhz.ui.fragment.self.Account;
import com.ixvirex.xhz.ui.fragment.self.FeedBack;
import com.ixvirex.xhz.ui.fragment.self.SelfInfo;
import com.ixvirex.xhz.ui.fragment.self.Setting;
import com.ixvirex.xhz.ui.fragment.self.receiptaddress.ReceiptAddress;

import java.time.Duration;

import org.junit.Test;

public class StartAndHomeTest extends AppTestBase {

	private static BootPage boot() {
		BootPage boot = launch(BootPage.class);
		// Runs every task posted to the main looper within the next two seconds, so anything
		// BootPage schedules on launch has had its turn before the test looks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return boot;
	}

	@Test
	public void firstRunShowsThreeGuidePagesAndSkipIsRemembered() {
		BootPage boot = boot();
		ViewPager pager = (ViewPager) boot.findViewById(R.id.bootPage);
		assertEquals(3, pager.getAdapter().getCount());
		// Even after two seconds of idling, a first run starts nothing and waits on the guide.
		assertNull(shadowOf(boot).getNextStartedActivity());

		click(boot, R.id.bootPage_skip);
		assertTrue(boot.isFinishing());
		follow(boot, MainActivity.class);

		BootPage again = boot();
		// The second launch builds no guide adapter, which shows that the skip was stored across
		// launches.
		assertNull(((ViewPager) again.findViewById(R.id.bootPage)).getAdapter());
		follow(again, MainActivity.class);
	}

	@Test
	public void onlyTheLastGuidePageButtonOpensHome() {
		BootPage boot = boot();
		ViewPager pager = (ViewPager) boot.findViewById(R.id.bootPage);
		// The pager starts on page 0, so the button there must not leave BootPage.
		click(boot, R.id.bootPage_btn);
		assertFalse(boot.isFinishing());

		// Index 2 is the last of the three pages counted in the first test.
		pager.setCurrentItem(2);
		click(boot, R.id.bootPage_btn);
		follow(boot, MainActivity.class);
		follow(boot(), MainActivity.class);

		// This launch does not idle, so the button is clicked before the two-second wait. The idle
		// and null check below prove the timed path then starts no second MainActivity.
		BootPage quick = launch(BootPage.class);
		click(quick, R.id.bootPage_btn);
		follow(quick, MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(quick).getNextStartedActivity());
	}

	@Test
	public void homeEntriesOpenTheirScreens() {
		MainActivity home = launch(MainActivity.class);
		// Each row pairs a home view id with the activity its click must start, in the order the
		// casts below expect.
		Object[][] entries = { { R.id.first_imgv_videocourse, VideoClass.class },
				{ R.id.first_imgv_testonline, TestOnLine.class }, { R.id.first_imgv_bookstore, BookStore.class },
				{ R.id.first_imgv_classreport, ClassReport.class },
				{ R.id.first_imgv_customerservice, FeedBack.class }, { R.id.first_ll_news, InfooList.class },
				{ R.id.first_ll_recommend_more, RecommendList.class },
				{ R.id.first_ll_activity_more, ActivityList.class }, { R.id.self_ll_aboutmy, AboutMy.class },
				{ R.id.self_ll_setting, Setting.class } };
		for (Object[] entry : entries) {
			clickOpens(home, (Integer) entry[0], (Class<?>) entry[1]);
		}
	}

	@Test
	public void selfEntriesNeedALogIn() throws Exception {
		MainActivity home = launch(MainActivity.class);
		int[] self = { R.id.self_ll_selfinfo, R.id.self_ll_account, R.id.self_ll_signup, R.id.self_ll_receipt_address };
		for (int id : self) {
			clickOpens(home, id, LoginActivity.class);
		}

		logIn("13900000001");
		home = launch(MainActivity.class);
		// The expected values follow BackendServer's register route: "用户" plus the last four
		// digits (13900000001 gives 0001), and 100000 + nextInt(900000), which always has six
		// digits.
		assertEquals("用户0001", text(home, R.id.self_tv_name));
		assertEquals(6, text(home, R.id.self_tv_invitation).length());
		// Index-aligned with self, so self[i] must open screens[i].
		Class<?>[] screens = { SelfInfo.class, Account.class, MySignUp.class, ReceiptAddress.class };
		for (int i = 0; i < self.length; i++) {
			clickOpens(home, self[i], screens[i]);
		}
	}

	private static void clickOpens(Activity home, int id, Class<?> screen) {
		click(home, id);
		// getNextStartedActivity removes the intent it returns, so each call sees only its own
		// click. A click that starts nothing gives null, and the test fails here with a
		// NullPointerException.
		assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
