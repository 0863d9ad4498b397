/*
 * Centered confirm dialog with a plain-text title and message and two buttons that get default
 * labels when created. A click on either button goes to OnClick, if one is set, and then the
 * dialog closes. The view fields are filled in initView, so the setters must be called only after
 * initView has run.
 */
package com.wt.meihekou.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wt.meihekou.R;
import com.wt.meihekou.pro.ProDialog;

/**
 * 提示dialog
 */
public class TipsDialog extends ProDialog {
    /**
     * 标题
     */
    private TextView textTipTitle;
    /**
     * 提示
     */
    private TextView tvTips;
    /**
     * 取消
     */
    private TextView tvCancel;
    /**
     * 确定
     */
    private TextView tvConfirm;
    // 点击事件
    private OnClick onClick;

    /**
     * Without a callback, the buttons only dismiss the dialog until setOnClickListener(OnClick)
     * supplies one.
     */
    public TipsDialog(Context context) {
        super(context);
    }

    public TipsDialog(Context context, OnClick OnClick) {
        super(context);
        this.onClick = OnClick;
    }

    /**
     * 点击事件
     */
    public void setOnClickListener(OnClick onClick){
        this.onClick = onClick;
    }

    @Override
    protected void initWindow() {
        // Full width and content height, centered on the screen.
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dialog_tips;
    }

    @Override
    protected void initView() {
        textTipTitle = (TextView) getView(R.id.text_tip_title);
        tvTips = (TextView) getView(R.id.tv_tips);
        tvCancel = (TextView) getView(R.id.tv_cancel);
        // Default labels are set right after each view is found, so later calls to the text
        // setters replace them.
        setCancelText("取消");
        tvConfirm = (TextView) getView(R.id.tv_confirm);
        setConfirmText("确定");
        setOnClickListener(R.id.tv_cancel);
        setOnClickListener(R.id.tv_confirm);
    }

    @Override
    protected void initData() {

    }

    //设置提示标题
    public void setTipsTitle(String tipsTitle) {
        textTipTitle.setText(tipsTitle);
    }

    //设置提示内容
    public void setTips(String tips) {
        // Takes a plain String, so unlike the agreement dialog the body carries no spans.
        tvTips.setText(tips);
    }

    //取消按钮显示文字
    public void setCancelText(String content) {
        tvCancel.setText(content);
    }

    //设置确定按钮显示文字
    public void setConfirmText(String content) {
        tvConfirm.setText(content);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
            // Cancel and confirm share one path; the caller tells them apart by the view's id, and
            // the dialog is dismissed after the callback either way.
            case R.id.tv_confirm:
                if (onClick != null) {
                    onClick.click(v);
                }
                dismiss();
                break;
        }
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
