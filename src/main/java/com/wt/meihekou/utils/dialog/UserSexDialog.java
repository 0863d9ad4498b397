/*
 * Centered gender picker. Tapping a row stores 1 or 2 in mSexType and redraws both selection
 * icons. Confirm requires a choice: it passes "男" for 1 or "女" for 2 to OnClick and then closes
 * the dialog. Cancel closes it without a callback. Each new instance starts with no selection.
 */
package com.wt.meihekou.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.wt.meihekou.R;
import com.wt.meihekou.pro.ProDialog;

/**
 * 选择性别dialog
 */
public class UserSexDialog extends ProDialog {
    private ImageView imgBoy;
    private ImageView imgGirl;

    /**
     * This value is read by onCheckSexType for the icons and by confirm for the result string.
     */
    private int mSexType = 0;       // 0 未选中 1 boy 2 girl
    // 点击事件
    private UserSexDialog.OnClick onClick;

    public UserSexDialog(Context context, OnClick OnClick) {
        super(context);
        this.onClick = OnClick;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dialog_user_sex;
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
        imgBoy = (ImageView) getView(R.id.img_boy);
        imgGirl = (ImageView) getView(R.id.img_girl);
    }

    /**
     * 设置性别选择
     */
    public void onCheckSexType(){
        // Only 1 marks the boy icon; any other value, including 0, marks the girl icon. This is
        // why it is called only after a row has set 1 or 2.
        if (mSexType == 1) {
            imgBoy.setImageResource(R.mipmap.pic_pay_select);
            imgGirl.setImageResource(R.mipmap.pic_pay_normal);
        }else {
            imgBoy.setImageResource(R.mipmap.pic_pay_normal);
            imgGirl.setImageResource(R.mipmap.pic_pay_select);
        }
    }

    @Override
    protected void initData() {
        setOnClickListener(R.id.boy_layout);
        setOnClickListener(R.id.girl_layout);
        setOnClickListener(R.id.tv_confirm);
        setOnClickListener(R.id.tv_cancel);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.boy_layout:
                // Selecting a row only updates the icons; nothing is reported until confirm.
                mSexType = 1;
                onCheckSexType();
                break;
            case R.id.girl_layout:
                mSexType = 2;
                onCheckSexType();
                break;
            case R.id.tv_confirm:
                // 0 means no row was tapped, so a toast is shown and the dialog stays open.
                if (mSexType == 0) {
                    showToast("请选择性别");
                    return;
                }

                if (onClick != null) {
                    // Any non-zero value other than 1 yields "女"; for example, tapping the girl
                    // row sets 2 and passes "女".
                    onClick.click(mSexType == 1 ? "男" : "女");
                }
                dismiss();
                break;
            case R.id.tv_cancel:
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
        void click(String content);
    }
}
