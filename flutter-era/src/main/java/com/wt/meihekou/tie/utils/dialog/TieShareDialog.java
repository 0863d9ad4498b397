/*
 * A bottom sheet with two tappable layouts, wx_layout and circle_layout. A tap on either forwards
 * the view to the OnClick callback, and the dialog then closes. The receiver distinguishes the two
 * targets by the view id.
 */
package com.wt.meihekou.tie.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.valtavia.library.utils.dialog.BaseDialog;
import com.wt.meihekou.R;

public class TieShareDialog extends BaseDialog {
    private OnClick onClick;
    
    public TieShareDialog(Context context, OnClick onClick) {
        super(context);
        this.onClick = onClick;
    }
    
    @Override
    protected void initWindow() {
        // -1 and -2 are the LayoutParams MATCH_PARENT and WRAP_CONTENT values, so the sheet fills
        // the width and wraps its content height.
        windowDeploy(-1, -2, Gravity.BOTTOM);
    }
    
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }
    
    @Override
    protected int initLayoutId() {
        return R.layout.dialog_tie_share;
    }
    
    @Override
    protected void initData() {
    }
    
    @Override
    protected void initView() {
        setOnClickListener(R.id.wx_layout);
        setOnClickListener(R.id.circle_layout);
    }
    
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.wx_layout:
                if (onClick != null) {
                    // The view itself is passed on, and its id tells which of the two layouts was
                    // tapped.
                    onClick.click(v);
                }
                break;
            case R.id.circle_layout:
                if (onClick != null) {
                    onClick.click(v);
                }
                break;
        }
        // Dismissal happens after any handled click, whether or not a callback is set.
        dismiss();
    }
    
    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }
    
    public interface OnClick {
        public void click(View v);
    }
}
