/* Stand-in for the yzq zxing scanner 2.2.x (not served here): the camera is a device; the run or test hands it the scanned text. */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Returns the text that stands for what the camera would scan as "codedContent"; with none, the scan is cancelled. */
public class CaptureActivity extends Activity {
    /** the next scan's text; set by the run or test */
    public static String scannedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (scannedText != null) {
            setResult(RESULT_OK, new Intent().putExtra("codedContent", scannedText));
        } else {
            setResult(RESULT_CANCELED);
        }
        // Finishes at once, unlike the library, which scans first.
        finish();
    }
}
