/*
 * Receives one request's outcome: success, with the message and raw response, may throw
 * JSONException; then error; then finish.
 */
package com.wt.meihekou.pro;

import org.json.JSONException;

/**
 * 请求回调
 */

public interface IRequestCallback extends IProCallback {
    void onRequestSuccess(String msg, String response) throws JSONException;

    void onRequestError(String response);

    void onRequestFinish();
}
