/*
 * Pins down the two input rules of Check. A phone number needs exactly eleven digits starting with
 * 1, and 12800138000 shows that a 2 in second place is refused. A password needs six to sixteen
 * letters or digits, so the 17-character one, the one with a space and the one with Chinese
 * characters fail.
 */
package com.ixvirex.xhz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvirex.xhz.util.Check;

import org.junit.Test;

public class CheckTest {

	@Test
	public void phoneNumbersAreElevenDigitMobiles() {
		for (String good : new String[] { "13800138000", "19912345678" }) {
			assertTrue(good, Check.PhoneNumCheck(good));
		}
		for (String bad : new String[] { "", "1380013800", "138001380001", "23800138000", "12800138000", "1380013800a" }) {
			assertFalse(bad, Check.PhoneNumCheck(bad));
		}
	}

	@Test
	public void passwordsAreSixToSixteenLettersOrDigits() {
		for (String good : new String[] { "123456", "abc123", "Abcdefgh12345678" }) {
			assertTrue(good, Check.PasswordCheck(good));
		}
		for (String bad : new String[] { "", "12345", "Abcdefgh123456789", "abc 123", "密码123456" }) {
			assertFalse(bad, Check.PasswordCheck(bad));
		}
	}
}
