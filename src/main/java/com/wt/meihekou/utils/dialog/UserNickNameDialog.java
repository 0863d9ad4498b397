/*
 * Centered dialog that edits one text value. Confirm hands the trimmed text to OnClick and closes
 * the dialog, but blank input shows a toast and keeps it open. Cancel closes the dialog without
 * calling the callback. The title, hint and preset-text setters ignore empty strings, so the
 * layout's own text stays in place.
 */
package com.wt.meihekou.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.wt.meihekou.R;
import com.wt.meihekou.pro.ProDialog;

/**
 * 修改编辑框内容dialog
 */
public class UserNickNameDialog extends ProDialog {
    private TextView mTextTitle;
    private EditText mEditText = null;
    // 点击事件
    private UserNickNameDialog.OnClick onClick;

    public UserNickNameDialog(Context context, OnClick OnClick) {
        super(context);
        this.onClick = OnClick;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dialog_user_nickname;
    }

    @Override
    protected void initWindow() {
        windowDeploy(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    protected void initView() {
        mTextTitle = (TextView) getView(R.id.text_title);
        // Views are found here, but their click ids are registered in initData.
        mEditText = (EditText) getView(R.id.et_userNickName_content);
    }

    @Override
    protected void initData() {
        setOnClickListener(R.id.tv_confirm);
        setOnClickListener(R.id.tv_cancel);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // The text is trimmed first, so input made only of spaces is rejected like empty
                // input.
                String msg = getEditTextMsg();
                if (msg.isEmpty()) {
                    showToast("请输入内容");
                    return;
                }

                if (onClick != null) {
                    onClick.click(msg);
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                // Cancel closes the dialog without calling back, so the caller sees no value.
                dismiss();
                break;
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    /**
     * 设置标题
     */
    public void setShowTitle(String dialogTitle){
        // An empty title is skipped, which leaves whatever the layout shows.
        if (dialogTitle.isEmpty()) {
            return;
        }
        mTextTitle.setText(dialogTitle);
    }

    /**
     * 设置编辑框提示内容
     */
    public void setShowEditHint(String hint){
        if (hint.isEmpty()) {
            return;
        }
        mEditText.setHint(hint);
    }

    /**
     * 设置编辑框内容
     */
    public void setShowEditText(String editText){
        // An empty string is ignored, so it cannot be used to clear existing text.
        if (editText.isEmpty()) {
            return;
        }
        mEditText.setText(editText);
    }

    /**
     * 获取编辑框内容
     */
    private String getEditTextMsg(){
        return mEditText.getText().toString().trim();
    }

    // 点击事件接口
    public interface OnClick {
        void click(String content);
    }
}
