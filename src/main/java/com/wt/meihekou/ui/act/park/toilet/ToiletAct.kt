/*
 * Shows nearby toilets on an AMap map, with a swipeable info page for each toilet and a button
 * that opens a route to the selected one. After location permission is granted, setMyLocationStyle
 * sets up the map and the my-location layer, starts a one-shot location client and binds marker
 * clicks. The one-shot fix stores coordinates through SPUtils and triggers onLoadMapMarkerAction,
 * which posts them to the server. On success, drawMarkers adds one marker per toilet and builds
 * the ViewPager. Paging or tapping a marker updates mCurrentToilet, the distance text and the
 * camera, and "go" passes the current position and mCurrentToilet on.
 */
package com.wt.meihekou.ui.act.park.toilet

import android.Manifest
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.animation.ScaleAnimation
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ToiletBean
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.fragment.park.toilet.ToiletInfoFragment
import com.wt.meihekou.utils.dialog.TipsDialog
import kotlinx.android.synthetic.main.act_toilet.*
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions

/***
 * 找厕所
 */
class ToiletAct : ProAct() {

    /**
     * Null until setMyLocationStyle assigns it; initAMap, drawMarkers and the marker-click
     * listener all dereference it with !!, so they must run after that setup.
     */
    private var mAMap: AMap? = null
    /**
     * The marker that was tapped last, whose animation is started when a different marker is
     * tapped; it is null until the first tap.
     */
    var mCurrentMarker: Marker? = null//当前显示的 marker
    /**
     * setViewPager appends one page per toilet in list order, and the pager adapter reads its
     * pages and page count straight from this list.
     */
    var mFragmentList: ArrayList<Fragment> = arrayListOf()

    /**
     * Copy of the last server list; index i here is page i of the ViewPager, which is how a tapped
     * marker is mapped back to a page.
     */
    var mMarkerList: ArrayList<ToiletBean>? = null
    /**
     * mCurtLat and mCurtLon are 0.0 until a fix arrives; both the one-shot client and the
     * continuous my-location listener overwrite them, so the route screen gets whichever fix came
     * last.
     */
    var mCurtLat: Double = 0.0
    var mCurtLon: Double = 0.0
    /**
     * Toilet shown on the selected page, set by setDistanceInfo; it stays null until the first
     * list is drawn and is the route destination.
     */
    var mCurrentToilet: ToiletBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MapView keeps its own lifecycle, so each lifecycle override here forwards the matching
        // call to it after super.
        mapView.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun initView() {
        setTitle("找厕所")
    }

    override fun getLayoutId(): Int {
        return R.layout.act_toilet
    }

    override fun initListener() {
        //去这里
        text_go.setOnClickListener {
            // ToiletRouteAct reads these keys; a tap before any toilet is shown sends a null
            // endToilet and coordinates that may still be 0.0.
            val bundle = Bundle()
            bundle.putDouble("curtLat", mCurtLat)
            bundle.putDouble("curtLon", mCurtLon)
            bundle.putSerializable("endToilet", mCurrentToilet)
            onIntent(ToiletRouteAct::class.java, bundle)
        }
    }

    override fun initData() {
        // With permission already held, map setup starts at once; otherwise the request uses code
        // 5555, and the result arrives in onPermissionsGranted or onPermissionsDenied.
        if (hasLocationAndContactsPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            showLoading("")
            setMyLocationStyle()
        } else {
            EasyPermissions.requestPermissions(this, "玩转梅河口申请获取您的位置", 5555, Manifest.permission.ACCESS_COARSE_LOCATION)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // On denial, confirm asks for the same permission again, so the user can loop until
        // granting; cancel closes the screen.
        val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
            override fun click(view: View) {
                if (view.id == R.id.tv_confirm) {
                    EasyPermissions.requestPermissions(this@ToiletAct, "玩转梅河口申请获取您的位置", 5555, Manifest.permission.ACCESS_COARSE_LOCATION)
                } else {
                    finish()
                }
            }
        })
        dialog.show()
        dialog.setTips("获取当前位置失败，请打开位置权限")
        dialog.setConfirmText("打开")
        dialog.setCancelText("取消")
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Does the same as the granted branch of initData, so both paths reach setMyLocationStyle
        // with the loading view shown.
        showLoading("")
        setMyLocationStyle()
    }

    //设置ViewPager
    private fun setViewPager(list: List<ToiletBean>) {
        for (index in list.indices) {
            val bean = list[index]
            // Each page receives its 1-based position and the total, e.g. the third toilet of five
            // gets (3, 5, bean).
            val fragment = ToiletInfoFragment(index + 1, list.size, bean)
            mFragmentList.add(fragment)
        }
        // The offscreen limit equals the page count, which keeps every page alive, so destroyItem
        // only delegates to the base adapter.
        viewPager.setOffscreenPageLimit(mFragmentList.size)
        viewPager.setAdapter(object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }

            override fun getCount(): Int {
                return mFragmentList.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                super.destroyItem(container, position, obj)
            }
        })

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Page changes drive the distance text and camera; a marker tap reaches here
                // indirectly through setCurrentItem.
                setDistanceInfo(list[position])
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Setting the adapter does not call onPageSelected for page 0, so the first toilet is
        // applied by hand; an empty list leaves text and camera untouched.
        if (list.isNotEmpty()) {
            setDistanceInfo(list[0])
        }
    }

    /***
     * 设置距离信息
     */
    fun setDistanceInfo(toilet: ToiletBean) {
        mCurrentToilet = toilet
        // The 100 metre threshold picks the message: a distance of 80 shows the near message with
        // 80, while 250 shows the plain distance to the destination.
        val distance = toilet.getDistance()
        if (distance < 100) {
            text_distance.setText("距离小于" + distance + "米，你离目的地不远啦！")
        } else {
            text_distance.setText("距离目的地" + distance + "米！")
        }
        initAMap(toilet.getLatitude().toDouble(), toilet.getLongitude().toDouble())
    }

    /***
     * 初始化地图
     */
    private fun initAMap(lat: Double, lon: Double) {
        // The CameraPosition arguments are target, zoom 16, tilt 0 and bearing 30; the camera
        // moves to them over 1000 ms with no callback.
        val position = CameraPosition(LatLng(lat, lon), 16f, 0f, 30f)
        val update = CameraUpdateFactory.newCameraPosition(position)
        mAMap!!.animateCamera(update, 1000, null)
    }

    /***
     * 设置自己位置的样式
     */
    fun setMyLocationStyle() {
        // Must come first, since every later map call in this class dereferences mAMap.
        mAMap = mapView.map
        val uiSettings = mAMap!!.getUiSettings()
        //禁用原生缩放UI
        uiSettings.setZoomControlsEnabled(false)
        //设置定位按钮是否可用
        uiSettings.setMyLocationButtonEnabled(true)

        // interval is set twice below; the style is applied after the second call sets 3000 ms.
        val myLocationStyle = MyLocationStyle()
        //设置连续定位间隔
        myLocationStyle.interval(2000)
        //定位类型
        myLocationStyle.myLocationType(0)
        //设置可以显示地图上的定位位置
        myLocationStyle.showMyLocation(true)
        //位置精度圈的边框颜色
        myLocationStyle.strokeColor(Color.parseColor("#00000000"))
        //定位点精度圈的填充颜色：透明
        myLocationStyle.radiusFillColor(Color.parseColor("#00000000"))
        //定位点点样式
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.pic_toilet_location_marker))
        //更改默认定位间隔
        myLocationStyle.interval((3000).toLong())
        mAMap!!.setMyLocationStyle(myLocationStyle)
        // Turns on the my-location layer, whose updates feed the listener below.
        mAMap!!.isMyLocationEnabled = true
        //限制地图缩放比
        mAMap!!.setMaxZoomLevel(20f)

        //定位位置改变
        mAMap!!.setOnMyLocationChangeListener(object : AMap.OnMyLocationChangeListener {
            // These continuous fixes only refresh the in-memory coordinates; they neither move the
            // camera, nor write to SPUtils, nor reload toilets.
            override fun onMyLocationChange(location: Location) {
                mCurtLat = location.latitude
                mCurtLon = location.longitude
                HHLog.e(">>>>>>>>>>>定位当前位置信息：" + location.latitude + ">>>>" + location.longitude)
            }
        })

        //定位监听
        onLocationStart()

        // 绑定 Marker 被点击事件
        setOnMarkerClickListener()
    }

    /**
     * A separate client from the map's my-location layer; its single result is what starts loading
     * the toilet list.
     */
    private fun onLocationStart() {
        //初始化定位
        val mLocationClient = AMapLocationClient(getContext())
        val mLocationOption = AMapLocationClientOption()
        //获取地址
        mLocationOption.setNeedAddress(true)
        //定位一次
        mLocationOption.setOnceLocation(true)
        mLocationOption.setOnceLocationLatest(true)

        mLocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation?) {
                if (aMapLocation != null) {
                    if (aMapLocation.errorCode == 0) {

                        HHLog.w(">>>>>>>>>>>>>>>初次定位：" + aMapLocation.city)
                        mCurtLon = aMapLocation.longitude
                        mCurtLat = aMapLocation.latitude
                        // onLoadMapMarkerAction reads coordinates from SPUtils rather than from
                        // the fields, so they must be stored before it runs.
                        SPUtils.put(Configs.BaseKey.LONGITUDE, mCurtLon)
                        SPUtils.put(Configs.BaseKey.LATITUDE, mCurtLat)

                        val latLng = LatLng(mCurtLat, mCurtLon)
                        val update = CameraUpdateFactory.newLatLngZoom(latLng, 16F)
                        mAMap!!.moveCamera(update)

                        // Loading is hidden only in the request's finish callback; when the fix
                        // fails, this request still runs with the last stored coordinates.
                        onLoadMapMarkerAction()
                    } else {
                        //定位失败
                        HHLog.w("location Error, ErrCode:" + aMapLocation.errorCode + ", errInfo:" + aMapLocation.errorInfo)
                        onLoadMapMarkerAction()
                    }
                }
            }
        })
        //设置定位模式为Hight_Accuracy
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval((3600 * 1000).toLong())
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient.startLocation()
    }

    /***
     * 设置标记点的点击事件
     */
    private fun setOnMarkerClickListener() {
        mAMap!!.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                // The position comes from the marker's own options; markers were built from the
                // same parsed bean coordinates, so exact double equality finds the matching bean.
                val markerOption = marker.getOptions()
                val longitude = markerOption.position.longitude
                val latitude = markerOption.position.latitude
                HHLog.w(
                    "经度：" + markerOption.position.longitude + ">>>维度：" + markerOption.position.latitude + ">>>title："
                        + markerOption.title + ">>>address：" + markerOption.snippet
                )

                //联动ViewPage
                for (i in 0..mMarkerList!!.size - 1) {
                    val toiletBean = mMarkerList!![i]
                    if (longitude == toiletBean.getLongitude().toDouble() &&
                        latitude == toiletBean.getLatitude().toDouble()
                    ) {
                        viewPager.setCurrentItem(i)
                    }
                }

                // setAnimation only attaches an animation, and startAnimation plays the one
                // attached earlier. On a first tap the marker gets 1→1.6 and plays it, enlarging
                // it, then has 1.6→1 attached. On a later tap the previous marker plays that
                // 1.6→1, and 1→1.6 is then attached to it.
                if (mCurrentMarker != null) {
                    //恢复之前的位置
                    mCurrentMarker!!.startAnimation()
                    setNotClickedMarkerAnim()
                } else {
                    //初始化第一次点击
                    mCurrentMarker = marker
                    setNotClickedMarkerAnim()
                }
                //记录当前位置
                mCurrentMarker = marker
                //做新的放大动画
                marker.startAnimation()
                setClickedMarkerAnim()

                // Returning true consumes the tap, so the map's default marker handling does not
                // run.
                return true
            }
        })
    }

    /***
     * 点击后的缩放动画
     */
    private fun setClickedMarkerAnim() {
        if (mCurrentMarker != null) {
            // Arguments are fromX, toX, fromY, toY: the marker goes from 1.6 back to 1; with a
            // zero duration the change is immediate.
            val animation = ScaleAnimation(1.6f, 1f, 1.6f, 1f)
            animation.setDuration(0L)
            animation.setFillMode(1)
            mCurrentMarker!!.setAnimation(animation)
        }
    }

    /***
     * 没有被点中时的缩放动画
     */
    private fun setNotClickedMarkerAnim() {
        if (mCurrentMarker != null) {
            // Scales from 1 up to 1.6, the enlarged look of the selected marker, with no visible
            // transition.
            val animation = ScaleAnimation(1f, 1.6f, 1f, 1.6f)
            animation.setDuration(0L)
            animation.setFillMode(1)
            mCurrentMarker!!.setAnimation(animation)
        }
    }

    /***
     * 创建 Marker 标记
     */
    fun drawMarkers(list: List<ToiletBean>) {
        // Pages are built before mMarkerList is refreshed; both come from the same list in the
        // same order, so index i names the same toilet in both.
        setViewPager(list)
        if (mMarkerList == null) {
            mMarkerList = arrayListOf()
        }
        mMarkerList!!.clear()
        mMarkerList!!.addAll(list)

        for (toilet in list) {
            val title = toilet.getTitle()
            val lat = toilet.getLatitude().toDouble()
            val lon = toilet.getLongitude().toDouble()
            //自定义 Marker 布局
            val markerContent = ViewGroup.inflate(getContext(), R.layout.act_toilet_marker_small, null)
            val options = MarkerOptions()
                .position(LatLng(lat, lon))
                .title(title)
                .icon(BitmapDescriptorFactory.fromView(markerContent))
                .draggable(true)
            mAMap!!.addMarker(options)

            val latLng = LatLng(lat, lon)
            // The camera jumps to each toilet in turn at zoom 19, so after the loop it is centred
            // on the last one; an empty list leaves it where the location fix put it.
            val update = CameraUpdateFactory.newLatLngZoom(latLng, 19F)
            mAMap!!.moveCamera(update)
        }
    }

    //加载 Marker
    private fun onLoadMapMarkerAction() {
        val params: MutableMap<String, String> = HashMap()

        // If no fix was ever stored, the default passed to SPUtils.get is what gets sent.
        params["longitude"] = SPUtils.get(Configs.BaseKey.LONGITUDE, "").toString()
        params["latitude"] = SPUtils.get(Configs.BaseKey.LATITUDE, "").toString()

        onRequestAction(HttpUrls.MAP_TOILET_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            // Errors draw nothing; the loading view is hidden only by onRequestFinish.
            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestSuccess(msg: String, response: String) {
                // The response must be a JSON object with a "data" field; org.json's getString
                // throws when that field is missing.
                val obj = JSONObject(response)
                val data = obj.getString("data")
                val gson = Gson()
                var list = gson.fromJson<List<ToiletBean>>(data, object : TypeToken<List<ToiletBean>>() {}.type)
                // Gson returns null for a null payload, so an empty list is used instead and
                // drawMarkers still sets up an empty pager.
                list = list ?: ArrayList<ToiletBean>()
                drawMarkers(list)
            }
        })
    }
}
