/*
 * Extends OkGo's string callback so that a request shows a loading dialog when it starts and a
 * network-error toast when it fails, but only when a Context was supplied; the no-argument
 * constructor turns both off. The success and cache handlers do nothing here.
 */
package com.valtavia.library.base;

import android.content.Context;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.valtavia.library.R;
import com.valtavia.library.utils.toast.ToastManager;
import com.valtavia.library.weight.loading.LoadingDialog;

/**
 * 此类主要显示dialog的加载
 */

public class BaseCallback extends StringCallback {

    private Context mContext;
    /**
     * Dialog text, defaulting to the loading message when only a Context is given.
     */
    private String msg;

    public BaseCallback() {

    }

    public BaseCallback(Context context) {
        this.mContext = context;
        msg = "加载中...";
    }

    public BaseCallback(Context context, String message) {
        this.mContext = context;
        msg = message;
    }

    @Override
    public void onSuccess(Response<String> response) {

    }

    @Override
    public void onCacheSuccess(Response<String> response) {

    }


    @Override
    public void onStart(Request<String, ? extends Request> request) {
        // A null context means there is no screen to attach the dialog to, so nothing is shown.
        if(mContext == null){
            return ;
        }
        // Passes false then true as the dialog's touch and cancel flags.
        LoadingDialog.show(mContext, msg, false,true);
    }

    @Override
    public void onError(Response<String> response) {
        if(mContext == null){
            return ;
        }
        ToastManager.showShortText(mContext,mContext.getResources().getString(R.string.network_error));
    }


    @Override
    public void onFinish() {
        if(mContext == null){
            return ;
        }
    }
}
