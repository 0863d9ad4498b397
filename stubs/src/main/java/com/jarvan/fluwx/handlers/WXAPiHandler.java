/*
 * Plain stand-in of the Flutter WeChat plugin's API holder (not served by the registry), written from the app's
 * callers: it keeps the WeChat API object the app gives it.
 */
package com.jarvan.fluwx.handlers;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public final class WXAPiHandler {
    public static final WXAPiHandler INSTANCE = new WXAPiHandler();

    private IWXAPI wxApi;

    private WXAPiHandler() {
    }

    public void setWxApi(IWXAPI wxApi) {
        this.wxApi = wxApi;
    }
}
