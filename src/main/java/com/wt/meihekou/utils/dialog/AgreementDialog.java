/*
 * Full-screen agreement dialog with a title, a styled body and two buttons labelled on creation. A
 * click on either button is handed to the OnClick callback, if one is set, and then the dialog
 * always closes. The view fields are looked up in initView, so setTipsTitle, setTips and the text
 * setters work only after initView has run; before that the fields are still null.
 */
package com.wt.meihekou.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtavia.library.utils.dialog.BaseDialog;
import com.wt.meihekou.R;

/**
 * 协议dialog
 */
public class AgreementDialog extends BaseDialog {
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
     * Without a callback, button clicks only dismiss the dialog until setOnClickListener(OnClick)
     * supplies one.
     */
    public AgreementDialog(Context context) {
        super(context);
    }

    public AgreementDialog(Context context, OnClick OnClick) {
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
    protected int initLayoutId() {
        return R.layout.dialog_agreement;
    }

    @Override
    protected void initWindow() {
        // Both dimensions are MATCH_PARENT, so the window covers the whole screen.
        windowDeploy(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER);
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
        textTipTitle = (TextView) getView(R.id.text_tip_title);
        tvTips = (TextView) getView(R.id.tv_tips);
        tvCancel = (TextView) getView(R.id.tv_cancel);
        // Default labels are set as soon as each view is found, so a later setCancelText or
        // setConfirmText replaces them.
        setCancelText("关闭");
        tvConfirm = (TextView) getView(R.id.tv_agree);
        setConfirmText("同意");
        // Registering both ids routes their clicks to onViewClick.
        setOnClickListener(R.id.tv_cancel);
        setOnClickListener(R.id.tv_agree);
    }

    //设置提示标题
    public void setTipsTitle(String tipsTitle) {
        textTipTitle.setText(tipsTitle);
    }

    //设置提示内容
    public void setTips(SpannableString tips) {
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
            // Both buttons share one path: the caller tells them apart by the view's id, and the
            // dialog is dismissed after the callback in either case.
            case R.id.tv_agree:
            case R.id.tv_cancel:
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
