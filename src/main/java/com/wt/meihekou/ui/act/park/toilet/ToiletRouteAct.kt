/*
 * Shows a map route from a starting point passed in the intent to a destination toilet, also from
 * the intent, and lets the user hand navigation off to the external AMap app. The flow is:
 * initView sets up the bottom sheet and step list, and initData checks the location permission.
 * Once the permission is held, setMyLocationStyle prepares the map, then setDistanceInfo fills the
 * header and initAMap starts an asynchronous route search. Its callback draws the route through
 * setWalkRoute or setDriveRoute. The map view receives every lifecycle callback so it stays in
 * step with the activity. The extras "endToilet", "curtLat" and "curtLon" are read repeatedly
 * rather than cached.
 */
package com.wt.meihekou.ui.act.park.toilet

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkPath
import com.amap.api.services.route.WalkRouteResult
import com.amap.api.services.route.WalkStep
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.R
import com.wt.meihekou.adapter.park.toilet.MapPointAdapter
import com.wt.meihekou.http.resp.ToiletBean
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.map.MapUtil
import com.wt.meihekou.utils.map.overlay.DrivingRouteOverlay
import com.wt.meihekou.utils.map.overlay.WalkRouteOverlay
import kotlinx.android.synthetic.main.act_toilet_route.*
import pub.devrel.easypermissions.EasyPermissions

class ToiletRouteAct : ProAct(){


    /**
     * Set only in setMyLocationStyle. initAMap and both route callbacks dereference it with !!, so
     * they must run after that method.
     */
    private var mAMap: AMap? = null
    /**
     * Created in initRecyclerView. It is filled only with the walking steps from setWalkRoute.
     */
    var mAdapter: MapPointAdapter?=null
    /**
     * Bound to nestedScrollView in initView. showBottomSheet dereferences it, so it must not be
     * called before initView.
     */
    var mBottomBehavior: BottomSheetBehavior<View>?=null

    //region 生命周期
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses mapView from the synthetic layout binding, so the layout must already be inflated
        // once super.onCreate returns.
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
    //endregion

    override fun initView() {
        setTitle("找厕所")
        mBottomBehavior = BottomSheetBehavior.from(nestedScrollView)
        // The callback only logs state changes; sliding is ignored.
        mBottomBehavior!!.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                HHLog.w(">>展开状态>>>>>>>>>$newState")
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
        initRecyclerView()
    }

    /**
     * BottomSheetBehavior.STATE_COLLAPSED 底部关闭状态
     * BottomSheetBehavior.STATE_EXPANDED 底部展开状态
     */
    fun showBottomSheet() {
        // Forces the sheet to the expanded state whatever its current state.
        mBottomBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
    }


    override fun initListener() {
        text_go.setOnClickListener {
            // Throws if the "endToilet" extra is missing. This happens before the install check,
            // so a missing extra fails even when AMap is not installed.
            val toiletInfo = getEndToiletInfo()!!
            val lon = toiletInfo.longitude.toDouble()
            val lat = toiletInfo.latitude.toDouble()
            if(!MapUtil.isGdMapInstalled()){
                showToast("未安装高德地图！")
                return@setOnClickListener
            }
            // Only the destination comes from the toilet; the start arguments are zeros and empty
            // strings. Latitude is passed before longitude.
            MapUtil.openGaoDeNavi(
                context, 0.0, 0.0, "",
                lat, lon, ""
            )
        }
    }

    override fun initData() {
        // When the permission is already held, the map is set up directly without showLoading.
        // Otherwise the result arrives in onPermissionsGranted or onPermissionsDenied under
        // request code 5555.
        if (hasLocationAndContactsPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            setMyLocationStyle()
        } else {
            EasyPermissions.requestPermissions(
                this,
                "玩转梅河口申请获取您的位置",
                5555,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_toilet_route
    }

    fun initRecyclerView(){
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = MapPointAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener  {
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                // Items can be cast to WalkStep because setWalkRoute is the only code shown that
                // fills the adapter.
                var step = mAdapter!!.data[position] as WalkStep
                when (childView.id) {
                    else->{

                    }
                }
            }
        })

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // Tapping confirm re-requests the same permission with the same code, which can loop back
        // here if it is denied again. Any other view closes the activity.
        val dialog = TipsDialog(context,object : TipsDialog.OnClick{
            override fun click(view: View?) {
                if(view!!.id==R.id.tv_confirm){
                    EasyPermissions.requestPermissions(
                        this@ToiletRouteAct,
                        "玩转梅河口申请获取您的位置",
                        5555,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                }else{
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
        // The loading indicator is hidden by the route callbacks, once the search started in
        // initAMap answers.
        showLoading("")
        setMyLocationStyle()
    }

    /**
     * 设置自定义定位蓝点
     */
    fun setMyLocationStyle() {
        // Must come first, because every later step in this chain uses mAMap.
        mAMap = mapView.map
        val uiSettings: UiSettings = mAMap!!.uiSettings
        uiSettings.isZoomControlsEnabled = false
        //设置定位按钮是否显示
        uiSettings.isMyLocationButtonEnabled = true
        val myLocationStyle = MyLocationStyle()
        //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.interval(2000)
        myLocationStyle.myLocationType(0)
        myLocationStyle.showMyLocation(false)

        // Both colours have zero alpha, so the accuracy circle around the location icon is
        // invisible.
        myLocationStyle.strokeColor(Color.parseColor("#00000000"))
            .radiusFillColor(Color.parseColor("#00000000"))
        myLocationStyle.myLocationIcon(
            BitmapDescriptorFactory
                .fromResource(R.mipmap.pic_toilet_location_marker)
        )
        //连续定位模式 单次定位不会生效
        myLocationStyle.interval(3000)
        mAMap!!.setMyLocationStyle(myLocationStyle)
        mAMap!!.isMyLocationEnabled = true
        mAMap!!.maxZoomLevel = 20f //设置地图最大放大级别

        //定位回调监听
        mAMap!!.setOnMyLocationChangeListener { location ->
            HHLog.e(">>>>>>>>>>>定位当前位置信息：" + location.latitude.toString() + ">>>>" + location.longitude.toString())

            val cameraUpdate = CameraUpdateFactory
                .newCameraPosition(
                    CameraPosition(
                        LatLng(
                            location.latitude,
                            location.longitude
                        ), 16f, 0f, 30f
                    )
                )
            mAMap!!.animateCamera(cameraUpdate, 1000, null)
        }
        // The first camera move uses the intent's coordinates, not a device fix. getDouble yields
        // 0.0 if a key is absent.
        val cameraUpdate = CameraUpdateFactory
            .newCameraPosition(
                CameraPosition(
                    LatLng(getCurrtLat(), getCurrtLon()), 16f, 0f, 30f
                )
            )
        mAMap!!.animateCamera(cameraUpdate, 1000, null)
        // Chains on to initAMap, so each call to this method adds another marker and starts
        // another route search.
        setDistanceInfo(getEndToiletInfo()!!)
    }

    /**
     * 显示目的地距离
     */
    fun setDistanceInfo(toilet: ToiletBean){
        text_title.text = toilet.title
        val distance = toilet.distance
        // For example, a distance of 80 shows "距离小于80米，你离目的地不远啦！", while 250 shows "距离目的地250米！".
        if(distance<100){
            text_distance.text = "距离小于${distance}米，你离目的地不远啦！"
        }else{
            text_distance.text = "距离目的地${distance}米！"
        }
        initAMap(toilet.latitude.toDouble(),toilet.longitude.toDouble())

    }

    private fun initAMap(uLat:Double,uLon:Double) {

        // The inflated layout is turned into a bitmap icon. The marker is draggable, but the route
        // is computed from the intent's coordinates, not from where the marker is moved.
        val view: View =
            ViewGroup.inflate(context, R.layout.act_toilet_marker_big, null)
        val markerOptions = MarkerOptions()
            .position(LatLng(uLat, uLon))
            .icon(BitmapDescriptorFactory.fromView(view))
            .draggable(true)
        mAMap!!.addMarker(markerOptions)

        //路线规划
        val routeSearch = RouteSearch(context)
        routeSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
            override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
            }

            override fun onDriveRouteSearched(p0: DriveRouteResult?, i: Int) {
                hideLoading()
                // Clears the whole map before drawing, including the destination marker added
                // above. The walk callback does not clear the map.
                mAMap!!.clear()
                // Only result code 1000 leads to drawing. Any other code leaves the cleared map
                // empty, with no message.
                if (i == 1000) {
                    if (p0 != null && p0.paths != null) {
                        if (p0.paths.size > 0) {
                            // Only the first returned path is drawn.
                            val drivePath = p0.paths.get(0)
                            if (drivePath == null) {
                                return
                            }
                            setDriveRoute(drivePath, p0.startPos, p0.targetPos)
                        }
                    }
                }
            }

            override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
                hideLoading()
                // Same handling as the drive case: only code 1000 with a non-empty path list leads
                // to drawing.
                if (p1 == 1000) {
                    if (p0 != null && p0.paths != null) {
                        if (p0.paths.size > 0) {
                            val path = p0.paths.get(0)
                            if (path == null) {
                                return
                            }
                            setWalkRoute(path, p0.startPos, p0.targetPos)
                        }
                    }
                }
            }


            override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

            }

        })
        //起始点、目的地的位置
        val from = LatLonPoint(getCurrtLat(), getCurrtLon())
        // The same start point is built as a LatLng because calculateLineDistance takes LatLng,
        // while the search takes LatLonPoint.
        var fromNew = LatLng(getCurrtLat(), getCurrtLon())
        var toInfo = getEndToiletInfo()!!
        val to = LatLonPoint(toInfo.latitude.toDouble(), toInfo.longitude.toDouble())
        val newLocation = LatLng(toInfo.latitude.toDouble(), toInfo.longitude.toDouble())
        val fromAndTo = RouteSearch.FromAndTo(from, to)
        // Straight-line distance in metres between start and destination.
        val distance = AMapUtils.calculateLineDistance(fromNew, newLocation)

        HHLog.w(">>>>>>>>>>>两点之间距离："+distance)
        // For example, 4200 m requests a driving route, while 1500 m, or exactly 3000 m, requests
        // a walking route.
        if(distance>3000){
            // Uses the default driving strategy, with no waypoints, no avoid areas and an empty
            // avoid-road string.
            val query = RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "")
            routeSearch.calculateDriveRouteAsyn(query)
        }else{
            val query = RouteSearch.WalkRouteQuery(fromAndTo)
            routeSearch.calculateWalkRouteAsyn(query)

        }

    }

    /**
     * 步行路线规划
     * @param walkPath
     * @param start
     * @param end
     */
    fun setWalkRoute(walkPath: WalkPath, start: LatLonPoint, end: LatLonPoint) {
        val walkRouteOverlay = WalkRouteOverlay(this, mAMap, walkPath, start, end)
        // Removing before adding clears only this new overlay's own elements, not routes drawn by
        // earlier overlays.
        walkRouteOverlay.removeFromMap()
        walkRouteOverlay.addToMap()
        walkRouteOverlay.zoomToSpan()
        var steps = walkPath.steps
         // Only walking routes fill the step list; a driving route leaves the list as it was.
         mAdapter!!.setData(steps)
    }

    /**
     * 驾车路线
     * @param drivePath
     * @param start
     * @param end
     */
    fun setDriveRoute(
        drivePath: DrivePath,
        start: LatLonPoint,
        end: LatLonPoint
    ) {
        val drivingRouteOverlay =
            DrivingRouteOverlay(this, mAMap, drivePath, start, end, null)
        // Without node markers, only the line and the start and end markers remain.
        drivingRouteOverlay.setNodeIconVisibility(false) //设置节点marker是否显示
        drivingRouteOverlay.setIsColorfulline(true) //是否用颜色展示交通拥堵情况
        drivingRouteOverlay.removeFromMap()
        drivingRouteOverlay.addToMap()
        drivingRouteOverlay.zoomToSpan()
    }

    fun getEndToiletInfo(): ToiletBean? {
        // Throws if the intent has no extras at all. It returns null only when the "endToilet" key
        // is absent, and callers then fail on !!.
        var bundle = intent.extras!!.getSerializable("endToilet")
        if(bundle==null){
            return null
        }
        return bundle as ToiletBean
    }

    fun getCurrtLat():Double{
        // Returns 0.0 when "curtLat" is missing, which puts the start at latitude zero.
        return intent.extras!!.getDouble("curtLat")
    }

    fun getCurrtLon():Double{
        // Like getCurrtLat, this falls back to 0.0 when "curtLon" is missing.
        return intent.extras!!.getDouble("curtLon")
    }


}
