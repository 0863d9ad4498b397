/*
 * Plain stand-in of the QQ SDK's result listener (not served by the registry), written from the app's callers.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
