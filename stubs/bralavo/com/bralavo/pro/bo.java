// Stand-in for the com.bralavo widget library (not served): WheelContainer's styleable attributes.
package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class bo {

	/** The attributes WheelContainer reads: none, the stand-in has no attribute resources. */
	public int[] a() {
		return new int[0];
	}

	/** The casing drawable from those attributes: none. */
	public Drawable a(TypedArray array) {
		return null;
	}
}
