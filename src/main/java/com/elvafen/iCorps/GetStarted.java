/*
 * Shows the static getting-started layout and closes when Back is pressed.
 */
package com.elvafen.iCorps;

import android.app.Activity;
import android.os.Bundle;

public class GetStarted extends Activity {
    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gettingstarted);
    }

    @Override
    public void onBackPressed() {
        GetStarted.this.finish();
    }
}
