/*
 * Provides an abstract base screen whose setContentView wraps each subclass layout in a shared
 * frame with a custom toolbar and a content container. onCreate builds that frame first and then
 * calls initView, initListener and initData in that order, so the toolbar fields are ready for the
 * subclass. A static list shared by every instance records live activities, so any screen can
 * finish all of them, all but one, or those of one class; onDestroy drops each entry. Toolbar and
 * status-bar helpers call one another, back presses go through onBackAction or a double-press
 * exit, and a touch outside the focused EditText hides the keyboard.
 */
package com.valtavia.library.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaeger.library.StatusBarUtil;
import com.valtavia.library.BaseApp;
import com.valtavia.library.R;
import com.valtavia.library.utils.log.HHLog;
import com.valtavia.library.utils.toast.ToastManager;
import com.valtavia.library.weight.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements IBaseView
{

    /**
     * The subclass's own inflated layout, sitting inside the container; showNullLayout and
     * hideNullLayout toggle only this view, so the toolbar stays put.
     */
    protected View content_layout;
    /**
     * Frame inflated in setContentView; every toolbar field below is looked up from it, so they
     * stay null until setContentView has run.
     */
    private View base_layout;
    private FrameLayout container;
    protected Toolbar toolbar;
    protected LinearLayout toolbarBack;//返回按钮
    protected TextView toolbarTitle;
    protected RelativeLayout toolbarRight;
    protected TextView toolbarRightText;
    protected ImageView toolbarRightImg;
    /**
     * Static, so one list is shared by every BaseActivity instance; it is created lazily by the
     * first onCreate and entries leave it in onDestroy.
     */
    public static List<Activity> mActivitys;
    /**
     * Time in ms of the last back press that showed the exit hint; it starts at 0, so the first
     * press always shows the hint.
     */
    private long exitTime;//退出时间
    public Context mContext;

    /**
     * Kept in step by onResume and onPause and read through isPause().
     */
    private boolean isPause = false; //是否被暂停
    /**
     * When true, onBackAction does nothing, so neither the toolbar back controls nor the hardware
     * back key finish the screen.
     */
    private boolean isInterceptBack = false;//是否拦截返回操作
    /**
     * Switches onKeyDown from a plain back action to the press-twice-to-exit behaviour.
     */
    private boolean isBackExit = false;//true表示返回直接退出整个程序

    protected ImageView iv_back;
    protected TextView tv_back;

    /**
     * 初始化布局
     */
    protected abstract int getLayoutId();

    /**
     * 初始化组件
     */
    protected abstract void initView();

    /**
     * 初始化监听事件
     */
    protected abstract void initListener();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    protected boolean istransparentToolbar() {
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Resolves to the override below, which inflates the toolbar frame around the subclass
        // layout before initView looks up views.
        setContentView(getLayoutId());
        if (mActivitys == null) {
            mActivitys = new ArrayList<>();
        }
        // Guards against adding the same instance twice if onCreate runs again for it.
        if(!mActivitys.contains(this)) {
            mActivitys.add(0,this);//把当前Activity放在集合首位
        }
        // initView runs before initListener so that listeners can be attached to views it has
        // already found.
        initView();
        initListener();
        initData();

        HHLog.w("状态栏高度："+getStatusBarHeight());
    }

    /*
     * 获取系统状态栏高度
     * */
    public int getStatusBarHeight() {
        // Stays 0 when the platform has no status_bar_height dimen (getIdentifier returns 0 then),
        // which gives the toolbar no extra top padding.
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;

    }


    /**
     * On API 21+ the layout extends under a transparent status bar; on 19–20 the
     * translucent-status flag is added to the window attributes instead.
     */
    public void statusLan(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//5.0以上

            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上

            WindowManager.LayoutParams localLayoutParams = this.getWindow().getAttributes();
            localLayoutParams.flags =
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0

            // On API 23+ this call replaces the flags set above, leaving light-status-bar (dark
            // icons) plus fullscreen layout.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Hides any theme action bar so that only the custom toolbar is shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


    }





    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflated with no parent; it becomes the real content view once the View overload of
        // setContentView is called at the end of this method.
        base_layout = LayoutInflater.from(this).inflate(R.layout.base_act_layout, null);

        toolbar = (Toolbar) base_layout.findViewById(R.id.toolbar);
        //获取到状态栏高度

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.width = BaseApp.getPhoneWidth();
        // Example: a 24 px status bar, with 60 dp converting to 180 px, gives a 204 px toolbar
        // that reaches up under the status bar.
        llp.height = getStatusBarHeight() + BaseApp.dp2px(60.0F);
        toolbar.setLayoutParams(llp);
        // The top padding equals the status bar height, which pushes the toolbar's children below
        // the status bar area.
        toolbar.setPadding(0,getStatusBarHeight() , 0, 0);

        toolbarBack = (LinearLayout) base_layout.findViewById(R.id.toolbar_back);
        iv_back = (ImageView) base_layout.findViewById(R.id.iv_back);
        iv_back.setImageResource(R.mipmap.base_title_back);
        tv_back = (TextView) base_layout.findViewById(R.id.tv_back);
        // Every screen starts with the back text and both right-hand items hidden; the setters
        // below make them visible.
        tv_back.setVisibility(View.GONE);

        toolbarRight = (RelativeLayout) base_layout.findViewById(R.id.right_layout);
        toolbarRightImg = (ImageView) base_layout.findViewById(R.id.toolbar_right_img);
        toolbarRightImg.setVisibility(View.GONE);
        toolbarRightText = (TextView) base_layout.findViewById(R.id.toolbar_right_text);
        toolbarRightText.setVisibility(View.GONE);
        toolbarTitle = (TextView) base_layout.findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(Color.parseColor("#333333"));
        container = (FrameLayout) base_layout.findViewById(R.id.base_container);

        // Inflated without a parent, so its root layout params are dropped and replaced by the
        // MATCH_PARENT params passed to addView.
        content_layout = LayoutInflater.from(this).inflate(layoutResID, null);
        content_layout.setVisibility(View.VISIBLE);
        container.addView(content_layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The back row and the back icon both route to onBackAction, so one override changes both,
        // as well as the hardware back key when isBackExit is false.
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

        // Calls the View overload rather than this int overload, so there is no recursion.
        setContentView(base_layout);
        // Each screen starts with the toolbar hidden and a transparent status bar; a later
        // setTitle brings the toolbar back.
        hideToolbar();
    }

    public void setStatusBarTransparent() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this,R.color.transparent), 0);
        StatusBarUtil.setLightMode(this);
    }

    public void setStatusBarWhite() {
        setToolBarColor(ContextCompat.getColor(this,R.color.white));
        StatusBarUtil.setColor(this, ContextCompat.getColor(this,R.color.white), 0);
        StatusBarUtil.setLightMode(this);
    }

    /**
     * The one-argument form always applies light mode and leaves the toolbar's own colour
     * untouched.
     */
    public void setStatusBarColor(int color) {
        StatusBarUtil.setColor(this, color, 0);
        StatusBarUtil.setLightMode(this);
    }

    public void setStatusBarColor(int color,boolean islightmode) {
        // setToolBarColor already applies light mode through the one-argument overload, so the
        // branch below runs last and decides the final mode.
        setToolBarColor(color);
        StatusBarUtil.setColor(this, color, 0);
        if (islightmode) {
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setDarkMode(this);
        }
    }

    /**
     * 是否显示toolbar
     * @param visible
     */
    public void setToolBarVisible(boolean visible) {
        if (toolbar != null) {
            if (visible) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    protected void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        setStatusBarTransparent();
    }

    /**
     * 设置toolbar颜色
     * @param color
     */
    public void setToolBarColor(int color) {
        // toolbar is null until setContentView has run, so before that only the status bar is
        // coloured.
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
        setStatusBarColor(color);
    }

    /**
     * 设置toolbar背景资源
     * @param res
     */
    public void setToolBarRes(int res) {
        if (toolbar != null) {
            toolbar.setBackgroundResource(res);
            // Removes the status-bar top padding set in setContentView, so the toolbar's children
            // start at its top edge over the drawable.
            toolbar.setPadding(0,0,0,0);
        }
        setStatusBarTransparent();
    }

    /**
     * 是否显示返回按钮
     * @param visible
     */
    public void setBackBtnVisible(boolean visible) {
        if (toolbarBack != null) {
            if (visible) {
                toolbarBack.setVisibility(View.VISIBLE);
            } else {
                toolbarBack.setVisibility(View.GONE);
            }
        }
    }

    public LinearLayout getToolbarBack() {
        return toolbarBack;
    }

    // 设置返回文字
    public void setBackText(String text) {
        if (tv_back != null) {
            tv_back.setText(text);
            tv_back.setVisibility(View.VISIBLE);
        }
    }

    // 设置返回按钮图标
    public void setBackBtnDrawable(int drawable) {
        if (iv_back != null) {
            iv_back.setImageResource(drawable);
            iv_back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These right-side helpers have no null checks and must be called only after setContentView
     * has assigned the views.
     */
    public void showRightView(){
        toolbarRight.setVisibility(View.VISIBLE);
    }

    public void hidRightView(){
        toolbarRight.setVisibility(View.GONE);
    }

    public void setRightTextView(String text){
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setText(text);
    }

    public void setRightTextColor(int color){
        toolbarRightText.setTextColor(color);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Also reveals the toolbar that hideToolbar hid, then repaints the toolbar and status bar
        // white, overriding the transparent default.
        toolbar.setVisibility(View.VISIBLE);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
        setStatusBarWhite();
    }

    public void setTitleTextColor(int color) {
        // Shows the toolbar but, unlike setTitle, leaves the status bar colour unchanged.
        toolbar.setVisibility(View.VISIBLE);
        if (toolbarTitle != null) {
            toolbarTitle.setTextColor(color);
        }
    }

    public void setRightImagViewDrawable(int resid){
        toolbarRightImg.setImageResource(resid);
        toolbarRightImg.setVisibility(View.VISIBLE);
    }

    public void hideRightImagView(){
        toolbarRightImg.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     *  判断相机权限
     * @return
     */
    public boolean checkCameraPremission(){
        // Only checks the camera permission; it never requests it.
        int hasCameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否被暂停了
     *
     * @return
     */

    public boolean isPause() {
        return isPause;
    }

    /**
     * 跳转页面
     *
     * @param t
     */
    public void onIntent(Class t) {
        Intent intent = new Intent(this, t);
        startActivity(intent);
    }

    /**
     * 带参数跳转页面
     *
     * @param t
     * @param bundle
     */
    public void onIntent(Class t, Bundle bundle) {
        Intent intent = new Intent(this, t);
        // A null bundle is allowed and simply starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 带参数跳转页面
     *
     * @param t
     * @param bundle
     * @param requestCode
     */
    public void onIntentForResult(Class t, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, t);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The result comes back to onActivityResult carrying the same requestCode.
        startActivityForResult(intent, requestCode);
    }

    /**
     * toast提示
     *
     * @param text
     */
    public void showToast(String text) {
        ToastManager.showShortText(BaseActivity.this, text);
    }

    /**
     * 自定义时长toast提示
     *
     * @param text
     */
    public void showToastDuration(String text, int durationMillis) {
        ToastManager.showTextDuration(BaseActivity.this, text, durationMillis);
    }

    /**
     * 后退事件,子类可根据需求复写
     */
    public void onBackAction() {
        // Subclasses can override this to change what all back paths do; with interception on, the
        // default does nothing.
        if (!isInterceptBack) {
            finish();
        }
    }

    /**
     * 是否拦截Activity返回键。默认不拦截,直接退出
     *
     */
    public void isInterceptBack(boolean interceptBack) {
        this.isInterceptBack = interceptBack;
    }

    /**
     * 关闭全部activity
     */
    public void closeAllactivity() {
        // finish only schedules destruction, so entries leave the list later in onDestroy rather
        // than during this loop.
        for (Activity activity : mActivitys) {
            activity.finish();
        }
    }

    /**
     * 关闭除了当前activity之外的activity
     */
    public void closeAllactivity(Activity activity) {
        for (Activity activity1 : mActivitys) {
            // Activity does not override equals, so this compares instances, and only the given
            // instance survives.
            if (!activity1.equals(activity)) {
                activity1.finish();
            }
        }
    }

    /**
     * 关闭指定class的activity
     */
    public void closeActivity(Class t) {
        for (Activity activity : mActivitys) {
            // Matches the exact class only; instances of subclasses of t are not finished.
            if (activity.getClass().equals(t)) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭除了当前Class的activity之外的activity
     */
    public void closeAllactivity(Class t) {
        for (Activity activity : mActivitys) {
            if (!activity.getClass().equals(t)) {
                activity.finish();
            }
        }
    }

    /**
     * The list is kept newest first, so this returns the most recently created instance of t, or
     * null when none is alive.
     */
    public Activity getAppointActivity(Class t) {
        Activity mactivity = null;
        for (Activity activity : mActivitys) {
            if (activity.getClass().equals(t)) {
                return activity;
            }
        }
        return mactivity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁后，将不在记录
        mActivitys.remove(this);
    }


    /**
     * 设置点击整个Activity返回直接退出
     *
     * @param isBackExit true表示退出整个应用程序，false点击返回键Actvity消失
     */
    public void setBackExit(boolean isBackExit) {
        this.isBackExit = isBackExit;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only back key-down events are handled here; every other key falls through to the
        // superclass.
        if (keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
        {
            if (isBackExit) {
                // Example: the first press at time T shows the hint and stores T; a second press
                // at T+1500 ms (≤ 2000) finishes every tracked activity, while a press at T+2500
                // ms shows the hint again and restarts the timer.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    showToast("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    closeAllactivity();
                }
                return true;
            } else {
               onBackAction();
               // Returning true consumes the key, so the superclass does not also finish the
               // screen.
               return true;
            }
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void setViewVisibility(View view, int vi) {
        if (view != null) {
            view.setVisibility(vi);
        }
    }


    @Override
    public void onLoginOut() {

    }

    @Override
    public Context getContext() {
        // Holds this activity, assigned in onCreate, so it is null before onCreate runs.
        return mContext;
    }

    @Override
    public void showLoading(String message) {
        // The IBaseView form passes true for both flags; the overload below lets callers choose
        // them.
        LoadingDialog.show(mContext, message, true, true);
    }

    public void showLoading(String message, boolean touchable, boolean cancelable) {
        LoadingDialog.show(mContext, message, touchable, cancelable);
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismiss(mContext);
    }

    @Override
    public void showToast(CharSequence text) {
        // Delegates to the String overload, so text must not be null.
        showToast(text.toString());
    }

    @Override
    public void showErrorLayout(View.OnClickListener listener) {

    }

    @Override
    public void hideErrorLayout() {

    }

    @Override
    public void showNullLayout() {
        // Hides only the subclass content; the toolbar and the frame stay visible.
        content_layout.setVisibility(View.GONE);
    }

    @Override
    public void hideNullLayout() {
        content_layout.setVisibility(View.VISIBLE);
    }


    /**
     * 隐藏软键盘
     *
     * @param v
     */
    public void onHideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 显示输入键盘
     *
     * @param v
     */
    public void onShowSoftInput(View v) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // The keyboard is toggled first and focus is then moved to v so that input goes there.
        v.requestFocus();
    }

    /**
     * 拓展点击空白区域隐藏输入法的代码至BaseActivity中
     * 只要整个特定的页面继承自BaseActivity就可以使用该功能
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only on the initial press and always returns the superclass result, so the touch
        // is still delivered normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns false when nothing is focused or the focused view is not an EditText, so the
        // keyboard is left alone then.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Compares window coordinates with strict bounds: for a field at left 100 and width
            // 200, a touch at x = 300 counts as outside and hides the keyboard.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏键盘
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // The token is null when the view is not attached to a window; no hide is attempted then.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /*************************************
     * Fragment 工具类
     ************************************/

    /**
     * 添加碎片
     *
     * @param containerViewId
     * @param fragment
     */
    public void addContainerFragement(int containerViewId, BaseFragment fragment) {
        // commit runs the transaction asynchronously and throws IllegalStateException if called
        // after the activity's state has been saved.
        getSupportFragmentManager().beginTransaction().add(containerViewId, fragment).commit();
    }

    /**
     * 替换碎片
     *
     * @param containerViewId
     * @param fragment
     */
    public void replaceContainerFragement(int containerViewId, BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment).commit();
    }


    /**
     * 显示碎片
     *
     * @param fragment
     */
    public void showContainerFragement(BaseFragment fragment) {
        // Only shows this fragment; other fragments in the container keep their visibility.
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }


    /**
     * 删除碎片
     *
     * @param fragment
     */
    public void removeContainerFragement(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
