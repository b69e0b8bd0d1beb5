// Stand-in for the Epay payment SDK, a billing service that can't be had here. It takes no money:
// every order answers unpaid, unless a test's own call to setPaidForTest makes it answer paid.
package com.epay.sdk;

import android.app.Activity;

public class EpayAgent {

	private static boolean paid;

	public static void setPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Pays the order of this amount and subject; true when it was paid. */
	public static boolean pay(Activity activity, String money, String subject) {
		return paid;
	}
}
