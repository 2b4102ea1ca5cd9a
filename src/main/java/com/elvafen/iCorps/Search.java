package com.elvafen.iCorps;

import android.app.Activity;

/**
 * Declares nothing beyond Activity, so it sets no layout of its own.
 */
public class Search extends Activity {

	
		
}
