/*
 * Bottom sheet for starting a post with either an image or a video. Each choice is registered in
 * initView, and a click on either passes the clicked view to OnClick so the caller can branch on
 * its id. After any routed click the dialog closes.
 */
package com.wt.meihekou.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.wt.meihekou.R;
import com.wt.meihekou.pro.ProDialog;

/**
 * 发帖评论转发dialog
 */
public class TieReleaseDialog extends ProDialog {
    // 点击事件
    private OnClick onClick;

    public TieReleaseDialog(Context context, OnClick OnClick) {
        super(context);
        this.onClick = OnClick;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dialog_tie_release;
    }

    @Override
    protected void initWindow() {
        // Full width and content height, pinned to the bottom of the screen.
        windowDeploy(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    protected void initView() {
        setOnClickListener(R.id.img_layout);
        setOnClickListener(R.id.video_layout);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            // Both cases do the same thing; only the view id the caller sees differs.
            case R.id.img_layout:
                if (onClick != null) {
                    onClick.click(v);
                }
                break;
            case R.id.video_layout:
                if (onClick != null) {
                    onClick.click(v);
                }
                break;
        }
        // dismiss sits outside the switch, so it runs for every click routed here, even when no
        // callback is set.
        dismiss();
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    // 点击事件接口
    public interface OnClick {
        void click(View view);
    }
}
