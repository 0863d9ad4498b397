/*
 * Wraps a subclass's content layout in a shared toolbar layout and hands control to subclass hooks
 * in a fixed order. onAttach caches the host activity. The first onCreateView builds the toolbar
 * (hidden by default), inserts the subclass layout, wires the back buttons and calls processLogic.
 * onActivityCreated then calls initView, initData and initListener. Visibility is tracked from
 * both setUserVisibleHint and resume/pause, so onLazyLoadOnce fires once on the first
 * visible-and-resumed moment, and onVisibleToUser or onInvisibleToUser fires on each later change.
 */
package com.valtavia.library.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.valtavia.library.BaseApp;
import com.valtavia.library.R;
import com.valtavia.library.utils.toast.ToastManager;
import com.valtavia.library.weight.loading.LoadingDialog;

public abstract class BaseFragment extends Fragment implements IBaseView {
    /**
     * 内容布局
     */
    protected View content_layout;

    /**
     * 是否调用onLazyLoadOnce 的标识
     */
    protected boolean mIsLoadedData = false;
    /**
     * When true, onBackAction leaves the activity open; only isInterceptBack(boolean) changes it.
     */
    private boolean isInterceptBack = false;//是否拦截返回事件
    /**
     * Set in onAttach; the loading, toast, back and keyboard helpers read it, so they work only
     * after the fragment is attached.
     */
    protected Activity mActivity;
    /**
     * Keeps the whole inflated tree across view recreation; its null check in onCreateView decides
     * between building and reusing.
     */
    private View base_layout;
    /**
     * toolbar(actionbar)
     */
    protected Toolbar toolbar;

    /**
     * toolbar(actionbar)返回按钮
     */
    protected LinearLayout toolbarBack;

    /**
     * toolbar(actionbar)右部布局
     */
    protected RelativeLayout toolbarRight;
    /**
     * toolbar(actionbar)右部文本
     */
    protected TextView toolbarRightText;

    /**
     * toolbar(actionbar)中部标题
     */
    protected TextView toolbarTitle;
    protected ImageView iv_back;
    protected TextView tv_back;
    protected ImageView toolbarRightImg;

    /**
     * Frame inside the base layout that hosts the subclass layout below the toolbar.
     */
    private FrameLayout content_container;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the host from getActivity() rather than the passed context, matching the
        // getContext override below.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tree is built only once per fragment instance, so processLogic runs once.
        // onActivityCreated still calls initView, initData and initListener on each view creation,
        // so those must tolerate running again on the same views.
        if (base_layout == null) {
            base_layout = inflater.inflate(R.layout.base_act_layout, container, false);
            toolbar = (Toolbar) base_layout.findViewById(R.id.toolbar);//(actionbar)
            toolbar.setBackgroundColor(Color.parseColor("#ffffff"));
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ); //新建toolbar的布局参数
            // The toolbar height adds the status bar height to 60 dp. For example, a 72 px status
            // bar and dp2px(60) returning 180 gives 252 px. The top padding set next keeps the
            // toolbar's content below the status bar.
            linearParams.width = BaseApp.getPhoneWidth();// 宽为屏幕宽度
            linearParams.height = getStatusBarHeight() + BaseApp.dp2px(60);// 控件的高
            toolbar.setLayoutParams(linearParams); //使设置好的布局参数应用到toolbar
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
            // The toolbar starts hidden; setTitle or setToolBarVisible(true) shows it.
            hideToolbar();
            toolbarBack = (LinearLayout) base_layout.findViewById(R.id.toolbar_back);//(actionbar)返回按钮
            iv_back = (ImageView) base_layout.findViewById(R.id.iv_back);
            iv_back.setImageResource(R.mipmap.base_title_back);
            tv_back = (TextView) base_layout.findViewById(R.id.tv_back);
            tv_back.setVisibility(View.GONE);
            toolbarRight = (RelativeLayout) base_layout.findViewById(R.id.right_layout);//((actionbar)右侧按钮
            toolbarRightImg = (ImageView) base_layout.findViewById(R.id.toolbar_right_img);
            toolbarRightImg.setVisibility(View.GONE);
            toolbarRightText = (TextView) base_layout.findViewById(R.id.toolbar_right_text);//((actionbar)右侧按钮、
            toolbarRightText.setVisibility(View.GONE);
            toolbarTitle = (TextView) base_layout.findViewById(R.id.toolbar_title);//(actionbar)标题
            toolbarTitle.setTextColor(Color.parseColor("#333333"));

            content_container = (FrameLayout) base_layout.findViewById(R.id.base_container);
            // Inflated with no parent, so the root's XML layout params are dropped; the
            // MATCH_PARENT params passed to addView size it instead.
            content_layout = inflater.inflate(getRootLayoutResID(), null);
            content_layout.setVisibility(View.VISIBLE);

            content_container.addView(content_layout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            // Both the back container and the back icon go through onBackAction, so the intercept
            // flag applies to either tap.
            toolbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackAction();
                }
            });
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackAction();
                }
            });
            //处理 逻辑代码，可由子类进行覆写
            processLogic(savedInstanceState);
        } else {
            // A reused tree may still belong to the previous container. It must be detached before
            // it is returned, or adding it to the new parent throws IllegalStateException because
            // the child already has a parent.
            final ViewGroup parent = (ViewGroup) base_layout.getParent();
            if (parent != null) {
                parent.removeView(base_layout);
            }
        }

        return base_layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListener();
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume path reports visibility only when the hint is true. setUserVisibleHint covers
        // hint changes that happen while the fragment is resumed.
        if (getUserVisibleHint()) {
            handleOnVisibilityChangedToUser(true);
        }
    }
    /**
     * Reads the platform's status_bar_height dimension in pixels and returns 0 when the resource
     * is not found; it needs an attached fragment for getResources.
     */
    public int getStatusBarHeight() {

        int result = 0;

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {

            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * toolbar是否显示
     * @param visibility  true 为显示  false为不显示
     */
    public void setToolBarVisible(boolean visibility) {
        if(toolbar != null) {
            if(visibility == true) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Has no null check; onCreateView calls it only after toolbar is assigned.
     */
    protected void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * 设置toopBar颜色
     *
     */
    public void setToolBarColor(int backcolor) {
        if(toolbar != null) {
            toolbar.setBackgroundColor(backcolor);
        }
    }
    public void setToolBarRes(int id) {
        if(toolbar != null) {

            toolbar.setBackgroundResource(id);

        }
    }
    /**
     * toolbar返回按钮是否显示
     * @param visibility  true 为显示  false为不显示
     */
    public void setBackBtnVisible(boolean visibility) {

        if(toolbarBack != null) {

            if(visibility == true) {
                toolbarBack.setVisibility(View.VISIBLE);

            } else {
                toolbarBack.setVisibility(View.GONE);
            }
        }
    }

    public LinearLayout getToolbarBack() {
        return toolbarBack;
    }

    /**
     * 设置返回的text
     *
     * @param str
     */
    public void setBackText(String str) {

        if (tv_back != null) {

            tv_back.setText(str);
            tv_back.setVisibility(View.VISIBLE);

        }

    }

    public void setBackBtnDrawable(int id) {

        if (iv_back != null) {

            iv_back.setImageResource(id);
            iv_back.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Has no null check, so it must be called only after onCreateView has built the toolbar.
     */
    public void showRightView() {
        toolbarRight.setVisibility(View.VISIBLE);
    }

    public void hidRightView() {
        toolbarRight.setVisibility(View.GONE);
    }

    /**
     * 初始化右部textview
     */
    public void setRightTextView(String str) {
        // Shows the whole right area before the text, because the text view alone stays invisible
        // inside a hidden parent.
        showRightView();
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setText(str);
    }


    /**
     * 设置标题
     *
     */
    public void setTitle(CharSequence title) {
        // Setting a title also shows the toolbar, which starts hidden.
        setToolBarVisible(true);
        if(toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }
    protected abstract int getRootLayoutResID();
    protected abstract void processLogic(Bundle savedInstanceState);
    protected abstract void initView();
    protected abstract void initData();
    protected abstract void initListener();
    /**
     * 在这里实现Fragment数据的缓加载.
     */
    protected void onLazyLoadOnce() {
    }

    protected void onVisibleToUser() {
    }

    protected void onInvisibleToUser() {
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint change before the fragment is resumed is not reported here; onResume reports it
        // later.
        if (isResumed()) {
            handleOnVisibilityChangedToUser(isVisibleToUser);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports invisibility only when the fragment was treated as visible, pairing each
        // onInvisibleToUser with an earlier onVisibleToUser.
        if (getUserVisibleHint()) {
            handleOnVisibilityChangedToUser(false);
        }
    }

    /**
     * Trace: on the first resume with the hint true, the flag is false, so it is set and
     * onLazyLoadOnce then onVisibleToUser run. A pause then calls onInvisibleToUser, and the next
     * resume calls only onVisibleToUser. The flag is set before the call, so a visibility change
     * raised inside onLazyLoadOnce cannot run it again.
     */
    private void handleOnVisibilityChangedToUser(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (!mIsLoadedData) {
                mIsLoadedData = true;
                onLazyLoadOnce();
            }
            onVisibleToUser();
        } else {
            onInvisibleToUser();
        }
    }
    @SuppressWarnings("unchecked")
    protected <VT extends View> VT getViewById(int id) {

        // Searches the whole base layout, toolbar included. The cast is unchecked, so asking for
        // the wrong view type throws ClassCastException where the result is assigned.
        return (VT) base_layout.findViewById(id);

    }
    public void setRightImagViewDrawable(int id) {
        toolbarRightImg.setImageResource(id);
        toolbarRightImg.setVisibility(View.VISIBLE);
    }
    public void onIntent(Class calss) {
        Intent intent = new Intent(getContext(), calss);
        getContext().startActivity(intent);
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    public void onIntent(Class calss, Bundle bundle) {
        Intent intent = new Intent(getContext(), calss);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        getContext().startActivity(intent);
    }

    public void onIntentForResult(Class cls, @Nullable Bundle bundle, int requestCode) {

        // Started through the fragment's startActivityForResult, so the result returns to this
        // fragment's onActivityResult with the same requestCode.
        Intent intent = new Intent(mActivity, cls);

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);

    }
    public void scrollToTop(final NestedScrollView scrollView) {
        // Posting defers the work until pending layout passes finish. fling(0) halts any ongoing
        // fling so it cannot carry the view away from the top after smoothScrollTo.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fling(0);
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }
    @Override
    public Context getContext() {
        return getActivity();
    }


    /**
     * 检测权限
     *
     * @return true 有权限  false没权限
     */
    public boolean checkCameraPremission() {
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void showErrorLayout(View.OnClickListener listener) {
    }

    @Override
    public void onLoginOut() {
    }

    @Override
    public void showLoading(String text) {
        // This overload lets the dialog be dismissed by an outside touch and by the back key.
        LoadingDialog.show(mActivity, text, true, true);
    }

    /**
     * @param text
     * @param isTOuchOut 是否点击消失
     * @param isCancel   是否返回消失
     */
    public void showLoading(String text, boolean isTOuchOut, boolean isCancel) {
        LoadingDialog.show(mActivity, text, isTOuchOut, isCancel);
    }


    @Override
    public void hideLoading() {
        LoadingDialog.dismiss(mActivity);
    }


    @Override
    public void showToast(CharSequence text) {
        // The text must be non-null because toString() is called on it.
        ToastManager.showShortText(mActivity, text.toString());
    }
    @Override
    public void showNullLayout() {
        // The empty state only hides the subclass content; the toolbar and container stay visible.
        content_layout.setVisibility(View.GONE);
    }

    @Override
    public void hideNullLayout() {
        content_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideErrorLayout() {

    }

    /**
     * 返回事件未被拦截时关闭当前界面
     */
    public void onBackAction() {
        // The back action finishes the whole host activity, not just this fragment.
        if (!isInterceptBack) {
            mActivity.finish();
        }
    }

    /**
     * @param isBackExit true：返回不关闭当前界面  false：返回关闭当前界面
     */
    public void isInterceptBack(boolean isBackExit) {
        isInterceptBack = isBackExit;
    }

    /**
     * 强制隐藏键盘
     */
    public void onHideSoftInput(View v) {
        // The window token of the given view identifies which window's keyboard to close.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
