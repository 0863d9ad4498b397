package com.valtavia.library.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valtavia.library.R;
import com.valtavia.library.utils.toast.ToastManager;

/**
 * Base of the app's dialogs. When the dialog is first shown it sets the layout of initLayoutId, then calls
 * initWindow, initView and initData; clicks on the views given to setOnClickListener(id) go to onViewClick.
 */
public abstract class BaseDialog extends Dialog {

    /**
     * One listener serves every view passed to setOnClickListener; onViewClick tells them apart by
     * v.getId().
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    public BaseDialog(Context context) {
        this(context, R.style.BaseDialogTheme);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once, on the first show; the layout is set first so initWindow and
        // initView can find its views.
        setContentView(initLayoutId());
        initWindow();
        initView();
        initData();
    }

    protected abstract int initLayoutId();

    protected abstract void initWindow();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void onViewClick(View v);

    /**
     * Sizes and places the window: width and height in pixels or a LayoutParams constant, gravity as Gravity.
     */
    protected void windowDeploy(int width, int height, int gravity) {
        // Changes to the params take effect only once they are passed back through setAttributes.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        window.setAttributes(params);
        window.setGravity(gravity);
    }

    protected View getView(int id) {
        return findViewById(id);
    }

    protected void setOnClickListener(int id) {
        // The id must be in the layout of initLayoutId and this must run after setContentView, as
        // from initView; otherwise findViewById returns null and this throws.
        findViewById(id).setOnClickListener(clickListener);
    }

    public void showToast(String text) {
        ToastManager.showShortText(getContext(), text);
    }
}
