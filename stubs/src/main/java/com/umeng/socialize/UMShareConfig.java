/*
 * Plain stand-in of the share/sign-in service SDK's settings (not served by the registry), written from the app's
 * callers. The setting is kept; the stand-in service never signs anyone in.
 */
package com.umeng.socialize;

public class UMShareConfig {
    private boolean mNeedAuthOnGetUserInfo;

    public void isNeedAuthOnGetUserInfo(boolean need) {
        mNeedAuthOnGetUserInfo = need;
    }
}
