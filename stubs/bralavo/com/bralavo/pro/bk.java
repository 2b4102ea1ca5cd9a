// Stand-in for the com.bralavo widget library (not served): makes an instance of a library helper class.
package com.bralavo.pro;

public final class bk {

	public static <T> T a(Class<T> type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
