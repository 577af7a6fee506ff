/*
 * Checks strings against fixed regular expressions, each compiled on every call, and matches()
 * requires the whole input to match.
 */
package net.alnetro.linkus.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexValidator {
	public static boolean matches(String str, String regex) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * Accepts five to ten digits with a first digit of 2 to 9: 23456 passes and 12345 fails.
	 */
	public static boolean isQqNumber(String qqStr) {
		String qqReg = "^[2-9][0-9]{4,9}$";
		return matches(qqStr, qqReg);
	}

	public static boolean isPassword(String password) {
		String passwordReg = "^[a-zA-Z0-9*&@]{6,20}+$";
		return matches(password, passwordReg);
	}

	public static boolean isMobileNumber(String mobileNumber) {
		// Needs exactly 11 characters starting with 1, for example 13812345678.
		String mobileReg = "1[3|4|5|7|8|][0-9]{9}";
		return matches(mobileNumber, mobileReg);
	}

	public static boolean isEmail(String email) {
		String emailReg = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		return matches(email, emailReg);
	}

	public static boolean isPostalCode(String postalCode) {
		String postalCodeReg = "^[0-9]{6}$";
		return matches(postalCode, postalCodeReg);
	}
}
