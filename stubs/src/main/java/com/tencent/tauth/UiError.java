/*
 * Plain stand-in of the QQ SDK's error report (not served by the registry), written from the app's callers.
 */
package com.tencent.tauth;

public class UiError {
    /**
     * Unlike the QQ SDK's UiError, there are no errorCode or errorMessage fields.
     */
    public String errorDetail;
}
