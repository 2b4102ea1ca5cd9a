// Stand-in for the com.bralavo widget library (not served): the library's hidden strings, which are not decoded.
package com.bralavo.pro;

public final class ck {

	/** Gives an empty string for every hidden string. */
	public static String a(long[] hidden) {
		return "";
	}
}
