/*
 * Stand-in of BGAPhotoPicker's BGAAsyncTask (the library is not served by the registry): a working replacement
 * written from the app's callers. An AsyncTask that reports its result, or its cancellation, to a Callback.
 */
package cn.bingoogolapple.photopicker.util;

import android.os.AsyncTask;

public abstract class BGAAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {
    private final Callback<Result> mCallback;

    public BGAAsyncTask(Callback<Result> callback) {
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(Result result) {
        mCallback.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        mCallback.onTaskCancelled();
    }

    public interface Callback<Result> {
        void onPostExecute(Result result);

        void onTaskCancelled();
    }
}
