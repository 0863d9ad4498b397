/*
 * Bottom-anchored input dialog for post comments and replies. initView attaches a TextWatcher that
 * switches the send icon between its normal and selected image depending on whether the trimmed
 * text is empty, and passes every change to the optional onEditChangeListener. Tapping send gives
 * the trimmed text to OnClick only when it is not empty. The dialog stays open after sending, so
 * closing it is left to the caller.
 */
package com.wt.meihekou.utils.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.valtavia.library.utils.dialog.BaseDialog;
import com.valtavia.library.utils.toast.ToastManager;
import com.wt.meihekou.R;

/**
 * 帖子评论，回复输入dialog
 */
public class InputDialog extends BaseDialog {
    private EditText etSendContent = null;
    private ImageView imgSend = null;
    // 接口
    private onEditChangeListener mListener;
    // 点击事件
    private InputDialog.OnClick onClick;

    public InputDialog(Context context, OnClick onClick) {
        // Opens with the InputDialogTheme style instead of the base default.
        super(context, R.style.InputDialogTheme);
        this.onClick = onClick;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dialog_input;
    }

    @Override
    protected void initWindow() {
        // Only the width is set to full screen; the height keeps its current value, and the
        // gravity pins the window to the bottom edge.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        etSendContent = (EditText) getView(R.id.et_send_content);
        imgSend = (ImageView) getView(R.id.img_send);
        setOnClickListener(R.id.img_send);

        etSendContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptiness is judged after trimming, so text made only of spaces keeps the normal
                // icon; for example "  " trims to "".
                if (getEditContent().isEmpty()) {
                    imgSend.setImageResource(R.mipmap.pic_send_normal);
                } else {
                    imgSend.setImageResource(R.mipmap.pic_send_select);
                }
                if (mListener != null) {
                    mListener.changeListener(getEditContent());
                }
            }
        });

    }

    /**
     * 设置编辑框预设内容
     */
    public void setInitContent(String hinContent){
        // setText fires the TextWatcher, so preset content also updates the icon and notifies the
        // edit listener. It needs initView to have run first.
        etSendContent.setText(hinContent);
    }

    /**
     * 获取输入框内容
     */
    public String getEditContent(){
        // Leading and trailing whitespace is removed, so " hi " is returned as "hi".
        return etSendContent.getText().toString().trim();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_send:
                String content = getEditContent();
                // Blank input shows a toast and returns before the callback, so nothing is sent.
                if (content.isEmpty()) {
                    ToastManager.showShortText(getContext(), "请输入内容");
                    return;
                }

                if (onClick != null) {
                    onClick.click(content);
                }
                break;
        }
    }

    public void setOnEditChangeListener(onEditChangeListener mListener){
        this.mListener = mListener;
    }

    // 点击事件接口
    public interface OnClick {
        void click(String content);
    }

    // 监听编辑框接口
    public interface onEditChangeListener {
        void changeListener(String content);
    }

}
