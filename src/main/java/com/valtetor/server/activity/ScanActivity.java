/*
 * Extends the barcode-scanning CaptureActivity from the journeyapps library without adding any
 * behaviour of its own. onCreate only defers to the parent, and onActivityResult forwards every
 * result to the parent before checking the request code.
 */
package com.valtetor.server.activity;

import android.content.Intent;
import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ScanActivity extends CaptureActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Acts only on request code 1000 returning RESULT_OK.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            intent.getExtras();
        }
    }
}
