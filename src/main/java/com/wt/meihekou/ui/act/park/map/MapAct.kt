/*
 * Shows a map screen that fetches location markers from a server, lists them in a two-column grid
 * and draws each one as a custom-view marker on an AMap map. initData shows a loading indicator,
 * sends the marker request, then sets up the map's location layer, a one-shot location fix and
 * marker-click logging. On success, the response's "data" array becomes LocationBean items whose
 * lon/lat are filled from lng_lat, then goes to the adapter and is drawn. Tapping a grid item
 * opens AMap navigation to it. The matching Activity lifecycle methods forward their calls to the
 * MapView.
 */
package com.wt.meihekou.ui.act.park.map

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.R
import com.wt.meihekou.adapter.park.map.MarkerAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.LocationBean
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.map.MapUtil
import com.wt.meihekou.utils.map.MarkerTextView
import org.json.JSONObject

class MapAct : ProAct() {

    /**
     * Stays null until setMyLocationStyle reads it from the MapView. drawMarker and
     * setOnMarkerClickListener dereference it with !!, so it must be assigned before either runs.
     */
    private var mAMap: AMap? = null

    /**
     * Stays empty until a location fix with errorCode 0 arrives. It is only ever written to the
     * log.
     */
    private var mCurrentCity: String = ""

    var mAdapter: MarkerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The MapView must receive onCreate with the saved state before its map is used. The other
        // lifecycle overrides forward their calls in the same way.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_map
    }

    override fun initView() {
        setTitle("地图")
        initRecyclerView()
    }

    override fun initData() {
        showLoading("")
        onLoadMapMarkerAction()
        setMyLocationStyle()
    }

    override fun initListener() {
    }

    private fun initRecyclerView() {
        // Each row of the grid shows two marker items.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 2)
        mAdapter = MarkerAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                // Reads the tapped item from the adapter's current data by position, so the data
                // must match what the grid shows.
                val item = mAdapter!!.data[position]
                when (childView!!.id) {
                    R.id.itemLayout -> {
                        val lon = item.lon
                        val lat = item.lat
                        if (MapUtil.isGdMapInstalled()) {
                            // Only the item's lat and lon come from the data. The remaining
                            // arguments are fixed zeros and empty strings.
                            MapUtil.openGaoDeNavi(context, 0.0, 0.0, "", lat, lon, "")
                        } else {
                            //未安装
                            showToast("未安装高德地图！")
                        }
                    }
                }
            }

        })
    }

    /**
     * 设置定位样式
     */
    fun setMyLocationStyle() {
        val mapView = findViewById<com.amap.api.maps.MapView>(R.id.mapView)
        mAMap = mapView.map
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.interval(2000)
        myLocationStyle.myLocationType(0)
        myLocationStyle.showMyLocation(true)
        // An ARGB string with zero alpha, so the accuracy circle's stroke and fill are fully
        // transparent.
        myLocationStyle.strokeColor(Color.parseColor("#00000000"))
        myLocationStyle.radiusFillColor(Color.parseColor("#00000000"))

        // This replaces the 2000 ms interval set above, so the location layer uses 3000 ms.
        myLocationStyle.interval(3000)
        mAMap!!.myLocationStyle = myLocationStyle
        mAMap!!.isMyLocationEnabled = true // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        mAMap!!.setMaxZoomLevel(20.0f)
        mAMap!!.setOnMyLocationChangeListener { location ->
            HHLog.e("经纬度：" + location.latitude + ">>>>" + location.longitude + ">>>>>" + mCurrentCity )
        }
        // Runs after mAMap is assigned above, because setOnMarkerClickListener dereferences it.
        onLocationStart()
        setOnMarkerClickListener()
    }

    private fun onLocationStart() {
        var locationClient = AMapLocationClient(context)
        var locationOption = AMapLocationClientOption()


        //设置定位监听
        locationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                // A null callback is ignored. Only errorCode 0 updates mCurrentCity; any other
                // code is only logged.
                if (null != location) {
                    // 定位成功回调信息，设置相关消息
                    if (location.errorCode == 0) {
                        //定位成功
                        mCurrentCity = location.city
                        HHLog.w(">>>>>>>>>>>>>>>当前位置：" + mCurrentCity)
                    } else {
                        HHLog.w(
                            "location Error, ErrCode:"
                                    + location.errorCode + ", errInfo:"
                                    + location.errorInfo
                        )
                    }
                }
            }
        })
        //设置定位参数
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        locationOption.setNeedAddress(true)

        //定位一次后停止，不连续定位
        locationOption.isOnceLocation = true
        // Asks for the most recent fix within the single request instead of the first one
        // obtained.
        locationOption.isOnceLocationLatest = true

        //定位频次，连续定位才有效，默认定位一次，不连续
        //定位间隔，非连续定位无效，1小时
        locationOption.interval = (1000 * 60 * 60).toLong()
        //设置定位参数
        locationClient.setLocationOption(locationOption)
        //启动定位
        locationClient.startLocation()
    }

    /**
     * 点击事件
     */
    private fun setOnMarkerClickListener() {
        // Returning true marks the click as consumed, so the map's default marker click handling
        // does not run. The listener only logs the position and title.
        mAMap!!.setOnMarkerClickListener { marker ->
            val options = marker.options
            HHLog.w("经度：" + options.position.longitude + ">>>维度：" + options.position.latitude + ">>>title：" + options.title + ">>>address：" + options.snippet)
            true
        }
    }

    /**
     * 绘制标注
     */
    fun drawMarkers(list: List<LocationBean>?) {
        // A null list draws nothing. An empty list leaves the map unchanged.
        if (list == null) return
        for (markerItem in list)
            drawMarker(markerItem)
    }

    fun drawMarker(markerItem: LocationBean) {
        val title = markerItem.title
        val lat = markerItem.lat
        val lon = markerItem.lon
        val colors = markerItem.colors
        // Inflates with no parent, so the layout's root layout params are not applied. The view is
        // only rendered into a bitmap below.
        @SuppressLint("InflateParams") val view = ViewGroup.inflate(context, R.layout.act_map_marker, null)
        val markerLine = view.findViewById<View>(R.id.marker_line)
        (markerLine as View).setBackgroundColor(Color.parseColor(colors))
        val markerTitle = view.findViewById<View>(R.id.marker_title) as MarkerTextView
        markerTitle.text = title
        markerTitle.setContentColorResource(colors)
        val options = MarkerOptions()
            .position(LatLng(lat, lon)) //图标位置
            .title(title) //兩屬性當onMarkerClick事件觸發時回傳marker.getOption().[propertyName]使用
            .icon(BitmapDescriptorFactory.fromView(view)) //未點擊icon
            .draggable(true) //可拖曳
        mAMap!!.addMarker(options)
        val gps = LatLng(lat, lon)
        // The camera moves on every marker, so after drawMarkers the map is centered at zoom 15 on
        // the last item in the list.
        mAMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(gps, 15f))
    }

    /**
     * 获取标注点
     */
    private fun onLoadMapMarkerAction() {
        onRequestAction(HttpUrls.MAP_MARKER_URL, HttpUrls.getRequestBody(null), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                // getString throws a JSONException if "data" is missing.
                val data = jsonObject.getString("data")
                // The TypeToken carries the generic List<LocationBean> type, which a plain class
                // literal would lose.
                val dataList = Gson().fromJson<List<LocationBean>>(data, object : TypeToken<List<LocationBean>>() {}.type)
                // Gson returns null for a JSON null, which is replaced by an empty list.
                val list = dataList ?: ArrayList()
                for (item in list) {
                    // lng_lat holds longitude first, then latitude. For example, [125.9, 42.5]
                    // gives lon 125.9 and lat 42.5. Fewer than two elements or a non-numeric
                    // element throws.
                    item.lon = (item.lng_lat[0] as Number).toDouble()//经
                    item.lat = (item.lng_lat[1] as Number).toDouble()//纬
                }
                mAdapter!!.data = list
                // Draws from the list just handed to the adapter, so the grid and the map show the
                // same items.
                drawMarkers(mAdapter!!.data)
            }

            override fun onRequestFinish() {
                // Hides the indicator shown in initData.
                hideLoading()
            }

            // Nothing is done here, so the grid and the map stay empty when the request fails.
            override fun onRequestError(response: String) {

            }
        })
    }

}
