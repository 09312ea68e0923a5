/*
 * Forwards a notification tap's extras to WAPushReceiver, then finishes at once without setting a
 * layout.
 */
package com.wa.sdk.firebase.push;

import android.app.Activity;
import android.os.Bundle;

import com.wa.sdk.firebase.R;

/**
 * Target of a push notification tap: hands the message extras to WAPushReceiver and closes.
 */
public class WAFirebaseClickActionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to apply to this activity's window.
        setTheme(R.style.WA_Theme_Transparent);
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // A launch without extras just closes.
        if (extras != null) {
            WAPushReceiver.handleReceiveData(this, extras, true);
        }
        finish();
    }
}
