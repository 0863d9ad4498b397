package com.valtavia.library.base;

import android.content.Context;
import android.view.View;

/**
 * What a presenter may ask of its screen; BaseActivity and BaseFragment implement it.
 */
public interface IBaseView {
    /**
     * Presenters reach resources only through this Context, whichever screen implements it.
     */
    Context getContext();

    void showLoading(String message);

    void hideLoading();

    void showToast(CharSequence text);

    void showErrorLayout(View.OnClickListener listener);

    void hideErrorLayout();

    void showNullLayout();

    void hideNullLayout();

    void onLoginOut();
}
