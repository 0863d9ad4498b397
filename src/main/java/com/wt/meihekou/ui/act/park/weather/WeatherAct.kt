/*
 * Shows a weather screen that, on start and on each pull-to-refresh, posts one request to the
 * weather endpoint and fills the header, a forecast list and six life-index cards from the reply.
 * The reply's data.info_json object drives everything: its future array is parsed by Gson into
 * WeatherResp rows, each row gets a weekday from getWeek, and the list goes into WeatherAdapter.
 * mAdapter is shared state that initRecyclerView must create before a reply arrives, because the
 * success callback dereferences it with !!.
 */
package com.wt.meihekou.ui.act.park.weather

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.act_weather.*
import org.json.JSONObject

class WeatherAct : ProAct() {
    var mAdapter: WeatherAdapter? = null

    override fun getLayoutId() = R.layout.act_weather

    override fun initView() {
        hideToolbar()
        // With the toolbar hidden, top padding equal to the status bar height keeps the title bar
        // below the status bar, plus 10dp at the bottom.
        title_bar.setPadding(0, getStatusBarHeight(), 0, Apps.dp2px(10f))
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
        iv_tie_back.setOnClickListener { finish() }
    }

    override fun initData() {
        showLoading("")
        onLoadWeatherDetailsAction()
    }

    private fun initRefreshLayout() {
        // Only pull-to-refresh is used; the list has no paging.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener {
            onLoadWeatherDetailsAction()
        }
    }

    private fun initRecyclerView() {
        rv_date_list.setHasFixedSize(true)
        // Keeps the list from handling nested scroll gestures itself.
        rv_date_list.isNestedScrollingEnabled = false
        rv_date_list.isFocusableInTouchMode = false
        val layoutManager = LinearLayoutManager(getContext())
        rv_date_list.layoutManager = layoutManager
        mAdapter = WeatherAdapter(rv_date_list)
        rv_date_list.adapter = mAdapter
        rv_date_list.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val model = mAdapter!!.data[position]
        }
    }

    private fun onLoadWeatherDetailsAction() {
        val map = HashMap<String, String>()
        onRequestAction(HttpUrls.WEATHER_URL, HttpUrls.getRequestBody(null), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // optJSONObject yields null for a missing key, so a reply lacking data, info_json,
                // realtime, life or any of the six life entries throws a NullPointerException on
                // the following calls.
                val json = JSONObject(response).optJSONObject("data").optJSONObject("info_json")
                val city = json.optString("city")
                text_city_name.text = city
                val realtimeJsonObj = json.optJSONObject("realtime");
                text_weather_status.text = realtimeJsonObj.optString("info")
                text_temperature.text = String.format("%s℃", realtimeJsonObj.optString("temperature"))
                text_max_min.text = String.format("最高%s℃  最低%s℃", realtimeJsonObj.optString("humidity"), realtimeJsonObj.optString("aqi"))
                // dateResp may be null, so the next line falls back to an empty list.
                val dateResp = Gson().fromJson<List<WeatherResp>>(json.optString("future"), object : TypeToken<List<WeatherResp>>() {}.type)
                var weatherList = dateResp ?: ArrayList()
                if (weatherList.size > 0) {
                    val weatherResp = weatherList[0]
                    text_max_min.text = String.format("最高%s  最低%s℃", weatherResp.getMaxTemperature(), weatherResp.getMinTemperature())
                }
                for (weather in weatherList) {
                    weather.date?.let {
                        weather.setWeek(getWeek(it))
                    }
                }
                // Replaces the adapter's whole list; rows keep the weekday set just above.
                mAdapter!!.data = weatherList
                val lifeJson = json.optJSONObject("life")
                val chuanyiJson = lifeJson.optJSONObject("chuanyi")
                text_item_title1.text = chuanyiJson.optString("v")
                text_item_msg1.text = chuanyiJson.optString("des")
                val shushiduJson = lifeJson.optJSONObject("shushidu")
                text_item_title2.text = shushiduJson.optString("v")
                text_item_msg2.text = shushiduJson.optString("des")
                val ziwaixianJson = lifeJson.optJSONObject("ziwaixian")
                text_item_title3.text = ziwaixianJson.optString("v")
                text_item_msg3.text = ziwaixianJson.optString("des")
                val yundongJson = lifeJson.optJSONObject("yundong")
                text_item_title4.text = yundongJson.optString("v")
                text_item_msg4.text = yundongJson.optString("des")
                val ganmaoJson = lifeJson.optJSONObject("ganmao")
                text_item_title5.text = ganmaoJson.optString("v")
                text_item_msg5.text = ganmaoJson.optString("des")
                val guominJson = lifeJson.optJSONObject("guomin")
                text_item_title6.text = guominJson.optString("v")
                text_item_msg6.text = guominJson.optString("des")

            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                // Stops both indicators because the same request serves the first load, which
                // showed the loading dialog, and pull-to-refresh.
                hideLoading()
                smartRefreshLayout.finishRefresh()
            }
        })
    }

    // Returns the Chinese weekday character for a yyyy-MM-dd date
    private fun getWeek(pTime: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()

        try {
            // If parsing fails, the calendar keeps the current time, so the result is today's
            // weekday.
            c.time = format.parse(pTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        var strWeek = ""

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and at most one branch matches,
        // giving a single character; for example, 4 gives "三".
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            strWeek += "天"
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            strWeek += "一"
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            strWeek += "二"
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            strWeek += "三"
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            strWeek += "四"
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            strWeek += "五"
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            strWeek += "六"
        }
        return strWeek
    }

    class WeatherAdapter(recyclerView: RecyclerView) :
            BGARecyclerViewAdapter<WeatherResp>(recyclerView, R.layout.act_weather_date_item) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            // Registers img_layout as a clickable child so its clicks reach the listener set in
            // initRecyclerView.
            helper.setItemChildClickListener(R.id.img_layout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: WeatherResp) {
            // For example, a date string D with mWeek "三" shows "D  星期三".
            helper.setText(R.id.text_week, "${model.date}  星期${model.mWeek}")
            helper.setText(R.id.text_weather_status, model.weather)
            helper.setText(R.id.text_temperature, model.temperature)
        }

    }

    /**
     * Gson fills date, temperature, weather and direct from JSON keys of the same name; mWeek is
     * set afterwards through setWeek.
     */
    class WeatherResp {
        var date: String? = null
        var temperature: String? = null
        var weather: String? = null
        var direct: String? = null

        fun setWeek(week: String) {
            mWeek = week
        }

        var mWeek: String = ""

        // Part of the temperature after the "/"
        fun getMaxTemperature() = this.temperature!!.substring(this.temperature!!.indexOf("/") + 1)

        // Part of the temperature before the "/"
        fun getMinTemperature() = this.temperature!!.substring(0, this.temperature!!.indexOf("/"))
    }
}
