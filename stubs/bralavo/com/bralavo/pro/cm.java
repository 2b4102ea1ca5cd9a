// Stand-in for the com.bralavo widget library (not served): resolves a library resource id.
package com.bralavo.pro;

public final class cm {

	/** The stand-in's ids are used as they are. */
	public static int b(int id) {
		return id;
	}
}
