/*
 * Hosts five bottom tabs, showing one content fragment at a time in contentLayout and marking its
 * tab icon. On start it also starts the step-counting service and, if permission allows, requests
 * one high-accuracy location fix whose coordinates are saved with SPUtils. Each tab click calls
 * setCurrentItemIndex, which stores currentIndex, runs a hide plus add-or-show transaction, then
 * resets every tab icon before marking the chosen one. mFragments and the two tab view lists run
 * in parallel by index 0 to 4. Each fragment's tag is its index as text, and that tag is how
 * fragments are found again after recreation.
 */
package com.wt.meihekou.ui.act.tab

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PersistableBundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.fragment.tab.TabFoundFragment
import com.wt.meihekou.ui.fragment.tab.TabHomeFragmentNew
import com.wt.meihekou.ui.fragment.tab.TabMessageFragment
import com.wt.meihekou.ui.fragment.tab.TabShopFragment
import com.wt.meihekou.ui.fragment.tab.TabUserFragment
import com.wt.meihekou.utils.CommonUtil
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.step.service.StepService
import com.wt.meihekou.utils.step.utils.StepCountCheckUtil

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.act_home_tab.*

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * Registers itself as the AMapLocationListener, so location results arrive in onLocationChanged.
 */
class HomeTabAct : ProAct(), AMapLocationListener {

    /**
     * Both permissions are requested together under request code 1000, and initData checks that
     * both are held before starting location.
     */
    private val permissionsGroups = arrayOf(
            Manifest.permission.ACTIVITY_RECOGNITION,
            Manifest.permission.ACCESS_FINE_LOCATION
    )

    //定位
    var mLocationClient: AMapLocationClient? = null

    /**
     * Bundle key under which currentIndex is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private val CURRENT_FRAGMENT = "STATE_FRAGMENT_SHOW" //当前Fragment
    private lateinit var mTabImgList: ArrayList<View> //Tab图片的数据集合
    private lateinit var mTabTextList: ArrayList<View> //Tab文本的数据集合
    /**
     * Position i holds the fragment added with tag i, matching the tab views at the same position
     * in mTabImgList and mTabTextList.
     */
    private val mFragments: MutableList<ProFragment> = ArrayList<ProFragment>() //Fragment数据集合
    /**
     * Index into mFragments and both tab lists, so it has to stay within 0..4.
     */
    private var currentIndex: Int = 1 //当前Fragment索引
    /**
     * Holds the fragment that the next showFragment transaction hides. It starts as a plain
     * Fragment that was never added.
     */
    private var currentFragment: Fragment = Fragment() //当前Fragment
    private lateinit var fragmentManager: FragmentManager
    /**
     * A single connection object is passed to bindService each time setupService runs.
     */
    private val conn: ServiceConnection = onConnection()

    override fun getLayoutId(): Int {
        return R.layout.act_home_tab
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Falls back to 0 when the bundle has no saved index.
            currentIndex = savedInstanceState.getInt(CURRENT_FRAGMENT, 0)
            // Empties the list before it is rebuilt, so exactly five restored entries follow.
            mFragments.removeAll(mFragments)
            // Reuses the fragment the manager kept under tag "0". A new instance is created only
            // if none is found or the one found is not a ProFragment.
            mFragments.add(fragmentManager.findFragmentByTag("0") as? ProFragment ?: TabHomeFragmentNew())
            mFragments.add(fragmentManager.findFragmentByTag("1") as? ProFragment ?: TabShopFragment())
            mFragments.add(fragmentManager.findFragmentByTag("2") as? ProFragment ?: TabFoundFragment())
            mFragments.add(fragmentManager.findFragmentByTag("3") as? ProFragment ?: TabMessageFragment())
            mFragments.add(fragmentManager.findFragmentByTag("4") as? ProFragment ?: TabUserFragment())
            restoreFragment()
        }
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        //保存当前显示的Fragment
        outState.putInt(CURRENT_FRAGMENT, currentIndex)
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun initView() {
        //隐藏标题栏
        hideToolbar()
        setBackExit(true)
        //初始化Tab布局
        initTabLayout()
        //显示第一个Fragment
        initContentViewPager()
    }

    override fun initListener() {
        //切换至主页
        tab_recommend.setOnClickListener {
            setCurrentItemIndex(0)
        }
        tab_shop.setOnClickListener {
            setCurrentItemIndex(1)
        }
        //中间的按钮
        tab_found.setOnClickListener {
            setCurrentItemIndex(2)
        }
        // The separate image forwards to tab_found's listener, so both views open index 2.
        img_found_new.setOnClickListener {
            tab_found.callOnClick()
        }
        //消息，需要登录
        tab_msg.setOnClickListener {
            // When isValidaLogin returns false, the tab and currentIndex stay as they were.
            if (!isValidaLogin()) {
                return@setOnClickListener
            }
            setCurrentItemIndex(3)
        }
        //切换至我的
        tab_mine.setOnClickListener {
            setCurrentItemIndex(4)
        }
    }

    override fun initData() {
        startStepService()
        // Location starts only when both listed permissions are already held; otherwise the
        // prompt below may ask for them.
        if (hasLocationAndContactsPermissions(*permissionsGroups)) {
            initLocation()
        } else {
            //如果是第一次请求定位权限
            val isFirstRequestLocation: Boolean = SPUtils.get(Configs.BaseKey.isFirstRequestLocation, true) as Boolean
            // The flag defaults to true and is set to false in onPermissionsDenied. After one
            // denial the request is not repeated, and location stays off for this start.
            if (isFirstRequestLocation) {
                // 1000 is the request code that onPermissionsGranted checks before starting
                // location.
                EasyPermissions.requestPermissions(this, "玩转梅河口申请权限", 1000, *permissionsGroups)
            }
        }
    }

    //初始化TabLayout布局
    private fun initTabLayout() {
        //标记Tab底下指示器的图标和文本
        mTabImgList = ArrayList()
        // The order 0..4 must match mFragments and the when branches in onChangePageTabChecked and
        // initTabNormal.
        mTabImgList.add(img_recommend)
        mTabImgList.add(img_shop)
        mTabImgList.add(img_found)
        mTabImgList.add(img_msg)
        mTabImgList.add(img_mine)
        mTabTextList = ArrayList()
        mTabTextList.add(text_recommend)
        mTabTextList.add(text_shop)
        mTabTextList.add(text_found)
        mTabTextList.add(text_msg)
        mTabTextList.add(text_mine)
        //初始化内容Fragment
        mFragments.add(TabHomeFragmentNew())
        // Each tab's fragment is created here up front. It is attached to the activity only when
        // it is first shown in showFragment.
        mFragments.add(TabShopFragment())
        mFragments.add(TabFoundFragment())
        mFragments.add(TabMessageFragment())// 消息
        mFragments.add(TabUserFragment()) //我的
    }

    //===============================================================================================
    //显示第一个Fragment
    private fun initContentViewPager() {
        setCurrentItemIndex(0)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // On request code 1000 this starts location and runs the step service setup again, binding
        // with the same conn.
        if (requestCode == 1000) {
            initLocation()
            startStepService()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // A denial for any request code clears the first-request flag, which suppresses the prompt
        // in initData from then on.
        SPUtils.put(Configs.BaseKey.isFirstRequestLocation, false)
    }

    /**
     * 返回存储Tab图片的集合
     */
    fun getTabImgList(): List<View> {
        // The list is lateinit, so calling this before initTabLayout throws
        // UninitializedPropertyAccessException.
        return mTabImgList
    }

    /**
     * 返回存储Tab文本的集合
     */
    fun getTabTextList(): List<View> {
        return mTabTextList
    }

    //===============================================================================================
    /**
     * 切换至当前Fragment
     * @param index  Fragment索引  0:首页
     */
    fun setCurrentItemIndex(index: Int) {
        //当前选中的Index
        currentIndex = index
        //切换至当前Fragment
        showFragment()
        //标记Tab选中
        onChangePageTabChecked(currentIndex)
    }

    /**
     * 切换Fragment
     */
    private fun showFragment() {
        // Assigns the fragmentManager field that restoreFragment also uses.
        fragmentManager = supportFragmentManager
        fragmentManager.beginTransaction().apply {
            val fragment: Fragment = mFragments[currentIndex]
            // The first visit attaches the fragment under its index as a tag, so index 3 gets tag
            // "3". Later visits only toggle visibility.
            if (!fragment.isAdded()) {
                hide(currentFragment)
                    .add(R.id.contentLayout, fragment, currentIndex.toString() + "")
            } else {
                hide(currentFragment)
                    .show(fragment)

                //刷新数据
                when (currentIndex) {
                    // The refresh hooks run only when an already-added fragment at position 3 or 4
                    // is shown again. The casts rely on initTabLayout placing TabMessageFragment
                    // and TabUserFragment at those positions.
                    3 -> {
                        (fragment as TabMessageFragment).onRefreshDate()
                    }
                    4 -> {
                        (fragment as TabUserFragment).onRefreshStep()
                    }
                }

            }
            // Recorded before commit so the next switch hides this fragment. Choosing the current
            // tab again hides and shows the same fragment in one transaction.
            currentFragment = fragment
            commit()
        }
    }

    /***
     * 恢复UI和数据
     */
    private fun restoreFragment() {
        fragmentManager.beginTransaction().apply {
            // Shows the fragment at the saved index and hides every other fragment that is
            // attached. Fragments that are not attached are skipped.
            for (i in mFragments.indices) {
                if (i == currentIndex) {
                    show(mFragments[i])
                } else if (mFragments[i].isAdded) {
                    hide(mFragments[i])
                }
            }
            commit()
        }
        // Keeps later showFragment calls hiding the restored visible fragment.
        currentFragment = mFragments[currentIndex]
    }

    //===============================================================================================
    fun onChangePageTabChecked(position: Int) {
        //还原初始化
        initTabNormal()
        // The selected tab's text gets the same gray as the normal state, so only the icon marks
        // the selection.
        var textColor: Int = Color.parseColor("#666666") //普通状态颜色
        // Stays 0 for a position outside 0..4. In that case getTabImgList()[position] below throws
        // IndexOutOfBoundsException before any resource is set.
        var tabRes: Int = 0
        when (position) {
            0 -> {
                tabRes = R.mipmap.tab_1_selected
            }
            1 -> {
                tabRes = R.mipmap.tab_2_selected
            }
            2 -> {
                tabRes = R.mipmap.tab_3_selected
            }
            3 -> {
                tabRes = R.mipmap.tab_4_selected
            }
            4 -> {
                tabRes = R.mipmap.tab_5_selected
            }
        }
        (getTabImgList()[position] as ImageView).setImageResource(tabRes)
        (getTabTextList()[position] as TextView).setTextColor(textColor)
    }

    /***
     * 还原初始化
     */
    fun initTabNormal() {
        // Puts every icon back to its normal resource and every label to gray before
        // onChangePageTabChecked marks one tab.
        for (i in 0 until getTabImgList().size) {
            var imageView = getTabImgList()[i] as ImageView
            when (i) {
                0 -> {
                    imageView.setImageResource(R.mipmap.tab_1_normal)
                }
                1 -> {
                    imageView.setImageResource(R.mipmap.tab_2_normal)
                }
                2 -> {
                    imageView.setImageResource(R.mipmap.tab_3_normal)
                }
                3 -> {
                    imageView.setImageResource(R.mipmap.tab_4_normal)
                }
                4 -> {
                    imageView.setImageResource(R.mipmap.tab_5_normal)
                }
            }
        }

        for (i in 0 until getTabTextList().size) {
            var textView = getTabTextList()[i] as TextView
            textView.setTextColor(Color.parseColor("#666666"))
        }
    }

    //初始化定位
    private fun initLocation() {
        // The client, listener and options are built once; later calls only restart it.
        if (mLocationClient == null) {
            //初始化定位
            mLocationClient = AMapLocationClient(Apps.getApp())
            //设置定位回调监听
            mLocationClient?.setLocationListener(this)
            val mLocationOption: AMapLocationClientOption = AMapLocationClientOption()
            // High accuracy combined with the single-shot option below makes each start deliver
            // one result.
            mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //获取一次定位结果：
            mLocationOption.isOnceLocation = true
            mLocationClient?.setLocationOption(mLocationOption)
        }
        onStartLocationAction()
    }

    //开始定位
    private fun onStartLocationAction() {
        HHLog.w("HomeTabAct开始定位")
        mLocationClient?.apply {
            // Stops and then starts, so every call issues a fresh one-shot request.
            stopLocation()
            startLocation()
        }
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        amapLocation?.apply {
            // An errorCode of 0 means success. Any other value is logged together with errorInfo.
            if (errorCode == 0) {
                //定位成功回调信息，设置相关消息
                locationType //获取当前定位结果来源，如网络定位结果，详见定位类型表
                accuracy //获取精度信息
                val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val date = Date(amapLocation.time)
                df.format(date) //定位时间
                val district = amapLocation.district
                val lon = amapLocation.longitude
                val lat = amapLocation.latitude
                // Longitude and latitude are stored as separate SPUtils entries under
                // Configs.BaseKey keys.
                SPUtils.put(Configs.BaseKey.LONGITUDE, lon) //经度
                SPUtils.put(Configs.BaseKey.LATITUDE, lat) //纬度
                HHLog.e("HomeTabAct定位成功，当前城市名称：${district}，经度lon：${lon}，纬度lat：${lat}")
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + errorCode + ", errInfo:" + errorInfo)
            }
        }
    }

    //检查更新
    fun onCheckVersionAction() {
        val params: MutableMap<String, String> = HashMap()
        // The body comes from HttpUrls.getRequestBody applied to this single-entry map.
        params["platform"] = "1" //android
        onRequestAction(HttpUrls.VERSION_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // Reads fields from the "data" object. A response without that object makes
                // getJSONObject throw JSONException.
                val jsonObject = JSONObject(response).getJSONObject("data")
                val versionCode = jsonObject.optInt("vsersion_code")
                val content = jsonObject.optString("content")
                val filePath = jsonObject.optString("file")
                val versionName = CommonUtil.getVersionName(getContext());
                val versionVode = CommonUtil.getVersionCode(getContext())
                HHLog.w(">>>>versionName：${versionName}>>>versionCode：${versionVode}")
                // The prompt appears only when the server code is strictly greater than the
                // installed one. If the field is missing, optInt gives 0 and no prompt appears.
                // For example, a server code of 12 against an installed 11 shows the dialog.
                if (versionCode > versionVode) {
                    val updateDialog = TipsDialog(getContext(), TipsDialog.OnClick { view ->
                        if (view.id == com.wt.meihekou.R.id.tv_confirm) {
                            // 指定网址
                            val intent: Intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            // The download address is HttpUrls.FILE_IP with the returned file path
                            // appended. It opens in whichever app handles ACTION_VIEW for that
                            // URI.
                            val uri: Uri = Uri.parse(HttpUrls.FILE_IP + filePath)
                            intent.data = uri
                            startActivity(intent)
                        }
                    })
                    // The title, message and button texts are set after show().
                    updateDialog.show()
                    updateDialog.setTipsTitle("版本更新")
                    updateDialog.setTips(content)
                    updateDialog.setConfirmText("立即更新")
                    updateDialog.setCancelText("暂不更新")
                }
            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     *  支持计步时启动计步服务
     */
    fun startStepService() {
        //判断手机是否有计步功能
        if (StepCountCheckUtil.isSupportStepCountSensor(this))
            // Without a step-count sensor the service is neither bound nor started.
            setupService()
    }

    /**
     * Holds the result that bindService returned.
     */
    private var isBind: Boolean = false

    /**
     * 开启计步服务
     */
    private fun setupService() {
        val intent = Intent(this, StepService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running. The service is also started
        // explicitly below, so it does not depend on this binding alone.
        isBind = bindService(intent, conn, Context.BIND_AUTO_CREATE)
        // startForegroundService is used only for API levels above O (26). On O and below,
        // startService is called.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    /**
     * 计步服务的连接回调
     */
    private class onConnection : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
        }
    }

    /**
     * Confirming opens this app's details page in system Settings, addressed by a package: URI
     * built from getPackageName(). Cancel does nothing beyond closing the dialog.
     */
    private fun showRequestPermissionsDialog() {
        val dialog = TipsDialog(this, TipsDialog.OnClick { view ->
            if (view.id == com.wt.meihekou.R.id.tv_confirm) {
                // 跳转到应用详情设置页
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri: Uri = Uri.fromParts("package", this.getPackageName(), null)
                intent.data = uri
                startActivity(intent)
            }
        })
        dialog.show()
        dialog.setTipsTitle("授权信息")
        dialog.setTips("请允许获取健身运动信息，不然不能为你计步哦~")
        dialog.setCancelText("取消")
        dialog.setConfirmText("去授权")
    }
}
