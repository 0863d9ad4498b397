/*
 * Plain stand-in of the share/sign-in service SDK's WeChat callback screen (not served by the registry), written
 * from the app's callers. No WeChat app answers here, so the screen closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
