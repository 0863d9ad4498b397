// Working replacement of OkGo's callback type, written from the app's callers (BaseCallback overrides these).
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Lacks OkGo's uploadProgress and downloadProgress callbacks.
 */
public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onCacheSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    /** Reads the answer's body into T; runs on OkHttp's thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
