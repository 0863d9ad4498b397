/*
 * Bottom share sheet with three targets, registered in initView by layout id. A click on any
 * target passes the clicked view to OnClick, so the caller picks the share channel by that view's
 * id. After any routed click the dialog always closes, whether or not a callback was supplied.
 */
package com.wt.meihekou.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.valtavia.library.utils.dialog.BaseDialog;
import com.wt.meihekou.R;

/**
 * 帖子分享dialog
 */
public class TieShareDialog extends BaseDialog {
    // 点击事件
    private OnClick onClick;
    public TieShareDialog(Context context, OnClick OnClick) {
        super(context);
        this.onClick = OnClick;
    }
    @Override
    protected int initLayoutId() {
        return R.layout.dialog_tie_share;
    }
    @Override
    protected void initWindow() {
        // Full width and content height, anchored to the bottom edge.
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
        // The order of registration does not matter, because onViewClick matches clicks by id.
        setOnClickListener(R.id.qq_layout);
        setOnClickListener(R.id.wx_layout);
        setOnClickListener(R.id.circle_layout);
    }
    @Override
    protected void onViewClick(View v) {
        // All three cases run the same code; the callback alone decides what each target does.
        switch (v.getId()) {
            case R.id.wx_layout:
                if (onClick != null) {
                    onClick.click(v);
                }
                break;
            case R.id.circle_layout:
                if (onClick != null) {
                    onClick.click(v);
                }
                break;
            case R.id.qq_layout:
                if (onClick != null) {
                    onClick.click(v);
                }
                break;
        }
        // Runs after the switch, so the sheet closes even if no callback was given.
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
