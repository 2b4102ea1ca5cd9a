package com.elvafen.iCorps;

import android.app.Activity;

/**
 * Declares no members, so it behaves as a plain Activity.
 */
public class EditProfile extends Activity {
}
