/*
 * A full-width input dialog anchored to the bottom of the screen, holding one text field and a
 * send icon. Each edit swaps the send icon between two images, depending on whether the trimmed
 * text is empty. The same edit reports the trimmed text to an optional change listener. A tap on
 * the send icon passes the trimmed text to the OnClick callback given at construction, or shows a
 * toast when there is nothing to send. The field is looked up in initView, so setInitContent and
 * getEditContent only work after that has run.
 */
package com.wt.meihekou.tie.utils.dialog;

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

public class InputDialog extends BaseDialog {
    private EditText etSendContent = null;
    private ImageView imgSend = null;
    /**
     * Optional; it stays null until setOnEditChangeListener is called, and text changes are then
     * simply not reported.
     */
    private onEditChangeListener mListener;
    private OnClick onClick;
    
    public InputDialog(Context context, OnClick onClick) {
        super(context, R.style.InputDialogTheme);
        this.onClick = onClick;
    }
    
    @Override
    protected void initWindow() {
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // A MATCH_PARENT width combined with bottom gravity makes the dialog span the full screen
        // width along the bottom edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
        w.setGravity(Gravity.BOTTOM);// 使dialog在最底部弹出
    }
    
    @Override
    protected int initLayoutId() {
        return R.layout.dialog_input;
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
                // The check uses the trimmed text, so input of only spaces such as "   " keeps the
                // normal icon.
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
     * Setting text here also fires the watcher registered in initView, so the icon and change
     * listener update as if the user typed it.
     */
    public void setInitContent(String temp) {
        etSendContent.setText(temp);
    }
    
    public String getEditContent() {
        // Leading and trailing whitespace is removed, so " hi " is returned as "hi".
        return etSendContent.getText().toString().trim();
    }
    
    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.img_send) {
            String content = getEditContent();
            // Nothing here dismisses the dialog, so it stays open after the toast and after a
            // successful send alike.
            if (content.isEmpty()) {
                ToastManager.showShortText(getContext(), "请输入内容");
                return;
            }
            if (onClick != null) {
                onClick.click(content);
            }
        }
    }
    
    public void setOnEditChangeListener(onEditChangeListener listener) {
        this.mListener = listener;
    }
    
    public interface OnClick {
        public void click(String content);
    }
    
    public interface onEditChangeListener {
        public void changeListener(String content);
    }
}
