/*
 * Plain stand-in of the video recording library's camera screen (not served by the registry), written from the
 * app's callers. There is no camera here: the screen closes at once with RESULT_CANCELED and records nothing.
 */
package com.zhaoss.weixinrecorded.activity;

import android.app.Activity;
import android.os.Bundle;

public class VideoRecordedActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
