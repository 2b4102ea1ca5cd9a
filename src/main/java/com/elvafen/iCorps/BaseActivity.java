package com.elvafen.iCorps;

import android.app.Activity;

/**
 * Common superclass of the image screens (ImagePagerActivity, Allphotos); they use only plain
 * Activity members.
 */
public abstract class BaseActivity extends Activity {
}
