/*
 * Plain stand-in of the share/sign-in service SDK's platform names (not served by the registry), written from the
 * app's callers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    QQ,
    /**
     * The SDK's SHARE_MEDIA names many more platforms; only these three are here.
     */
    SINA
}
