/*
 * Validates phone number and password formats with whole-string regular expressions.
 */
package com.ixvirex.xhz.util;

/**
 * 输入格式检查
 */
public class Check {

	/** 手机号码：1开头的11位数字 */
	public static boolean PhoneNumCheck(String phoneNum) {
		// Besides the leading 1, the second digit must be 3 to 9, followed by nine more digits.
		return phoneNum != null && phoneNum.matches("1[3-9]\\d{9}");
	}

	/** 密码：6到16位字母或数字 */
	public static boolean PasswordCheck(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}
}
