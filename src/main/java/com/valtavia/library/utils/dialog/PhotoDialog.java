package com.valtavia.library.utils.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.valtavia.library.R;

/**
 * A sheet at the bottom with two choices, take a photo (text_camera) or pick one (text_photo); the caller's
 * OnClick gets the tapped view and closes the dialog itself.
 */
public class PhotoDialog extends BaseDialog {
    private final OnClick onClick;

    public PhotoDialog(Context context, OnClick onClick) {
        super(context);
        this.onClick = onClick;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.base_photo_dialog;
    }

    @Override
    protected void initWindow() {
        // Full screen width, as tall as its content, at the bottom edge.
        windowDeploy(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    @Override
    protected void initView() {
        setOnClickListener(R.id.text_camera);
        // Both choices reach onViewClick; the caller tells them apart by the view's id.
        setOnClickListener(R.id.text_photo);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onViewClick(View v) {
        // With a null OnClick taps do nothing, and as the dialog never dismisses itself it stays
        // open.
        if (onClick != null) {
            onClick.click(v);
        }
    }

    public interface OnClick {
        void click(View view);
    }
}
