// Stand-in for the com.bralavo widget library (not served): the library's resource ids (it has none here).
package com.bralavo.pro;

public final class be {

	public static final class g {
		/** WheelContainer's default style: 0, none. */
		public static final int k = 0;
	}
}
