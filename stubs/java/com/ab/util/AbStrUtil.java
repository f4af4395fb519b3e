/* Stand-in for AndBase's AbStrUtil (not served by any registry), written from the app's calls. */
package com.ab.util;

public class AbStrUtil {

	/** null, or only whitespace */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** an 11-digit Chinese mobile number */
	public static boolean isMobileNo(String s) {
		return s.matches("1[3-9]\\d{9}");
	}

	/** one or more ASCII letters and digits only */
	public static boolean isNumberLetter(String s) {
		return s.matches("[A-Za-z0-9]+");
	}
}
