// Working replacement of OkGo's request base, written from the app's callers: execute() calls onStart, sends
// the request through OkHttp, then on the main thread calls onSuccess for a 2xx answer, or onError for any
// other answer or an IO failure, and onFinish after either. A request cancelled by its tag gets no callback.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;

/**
 * Collects the url, tag and params through chained setters that return the subclass type R.
 * execute has the subclass build the OkHttp request, lets the callback convert the raw answer
 * before closing it, then posts the result to the main thread. A call cancelled by then is dropped
 * without any callback.
 */
public abstract class Request<T, R extends Request> {
    protected String url;
    protected Object tag;
    protected HttpParams params = new HttpParams();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params = params;
        return (R) this;
    }

    protected abstract okhttp3.Request generateRequest();

    public void execute(final Callback<T> callback) {
        callback.onStart(this);
        OkGo.getInstance().getOkHttpClient().newCall(generateRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, new Response<T>(null, null, e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                T body = null;
                Throwable exception = null;
                try {
                    body = callback.convertResponse(rawResponse);
                } catch (Throwable t) {
                    exception = t;
                } finally {
                    rawResponse.close();
                }
                boolean success = exception == null && rawResponse.isSuccessful();
                if (exception == null && !success) {
                    exception = new IOException("HTTP " + rawResponse.code() + " " + rawResponse.message());
                }
                deliver(call, callback, new Response<>(body, rawResponse, exception), success);
            }
        });
    }

    private void deliver(final Call call, final Callback<T> callback, final Response<T> response, final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                try {
                    if (success) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
