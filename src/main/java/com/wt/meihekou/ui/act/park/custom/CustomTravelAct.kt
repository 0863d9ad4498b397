/*
 * Lists recommended trips. It requests the custom-travel endpoint with no parameters and parses
 * "data" into ParkResp items. Each row shows a title and a nested RecyclerView of trip stop
 * strings over a background image. Taps on an outer row's itemLayout, or on any inner stop, open
 * CustomTravelDetailsAct with the same four extras: title, imgUrl, msgTitle and content. Inner
 * taps reach the activity through IChildClickListener, because the inner adapter holds only
 * strings and must forward its outer row's model. The empty layout is shown or hidden by the item
 * count.
 */
package com.wt.meihekou.ui.act.park.custom

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ParkResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import kotlinx.android.synthetic.main.layout_recyclerview.*
import org.json.JSONObject

/**
 * @Description 定制行程
 */
class CustomTravelAct : ProAct() {

    override fun getLayoutId(): Int = R.layout.layout_recyclerview

    /**
     * Set in initRecyclerView. The request callback and both click handlers dereference it with
     * !!.
     */
    var mAdapter: CustomTravelAdapter? = null

    override fun initView() {
        setTitle("推荐行程")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initData() {
        showLoading("")
        onLoadDataAction()
    }

    override fun initListener() {

    }

    fun initRefreshLayout() {
        // Each refresh repeats the whole request and replaces the list.
        smartRefreshLayout.setOnRefreshListener {
            onLoadDataAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = CustomTravelAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Outer rows navigate only when the clicked child is itemLayout.
        mAdapter!!.setOnItemChildClickListener { _, childView, position ->
            val item = mAdapter!!.data[position]
            if (childView.id == R.id.itemLayout) {
                val bundle = Bundle()
                // "title" becomes the details page heading; msgTitle and content carry the trip's
                // own text, and content is rendered as HTML on that page.
                bundle.putString("title", "行程详情")
                bundle.putString("imgUrl", item.bg_icon)
                bundle.putString("msgTitle", item.title)
                bundle.putString("content", item.content)
                onIntent(CustomTravelDetailsAct::class.java, bundle)
            }
        }
        // Handles taps from the nested stop lists. CustomTravelAdapter passes the outer ParkResp
        // here, so the same extras can be built as for an outer tap.
        mAdapter!!.setIChildClickListener(object : IChildClickListener {
            override fun onItemClick(item: ParkResp) {
                val bundle = Bundle()
                bundle.putString("title", "行程详情")
                bundle.putString("imgUrl", item.bg_icon)
                bundle.putString("msgTitle", item.title)
                bundle.putString("content", item.content)
                onIntent(CustomTravelDetailsAct::class.java, bundle)
            }
        })
        // Replaces the default text of the library's empty layout.
        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    private fun onLoadDataAction() {
        val map: HashMap<String, String> = HashMap()
        // getRequestBody(null) sends the request without any parameters.
        onRequestAction(
            HttpUrls.CUSTOM_TRAVEL_URL,
            HttpUrls.getRequestBody(null),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // optString does not throw when "data" is absent; a null Gson result falls
                    // back to an empty list.
                    val data = JSONObject(response).optString("data")
                    val list = Gson().fromJson<List<ParkResp>>(
                        data,
                        object : TypeToken<List<ParkResp>>() {}.type
                    ) ?: arrayListOf()
                    // Only the empty layout is toggled; the refresh layout stays visible, so
                    // pull-to-refresh still works on an empty list.
                    mAdapter!!.setData(list)
                    if (mAdapter!!.data.size == 0) collection_empty_layout.visibility =
                        View.VISIBLE
                    else collection_empty_layout.visibility = View.GONE
                }

                override fun onRequestError(response: String) {
                }

                override fun onRequestFinish() {
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            })
    }

    class CustomTravelAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<ParkResp>(recyclerView, R.layout.act_custom_travel_list_item) {

        /**
         * Set by the activity through setIChildClickListener and used with !! in the inner click
         * handler, so it must be set before any stop is tapped.
         */
        var mListener: IChildClickListener? = null

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        fun setIChildClickListener(listener: IChildClickListener) {
            mListener = listener
        }

        /**
         * Each bind creates a new layout manager and TripAdapter for the nested list, so a
         * recycled row shows only its own model's stops.
         */
        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ParkResp) {
            helper.setText(R.id.text_title, model.title)
            val recyclerView: RecyclerView = helper.getView(R.id.recyclerView) as RecyclerView
            recyclerView.layoutManager = LinearLayoutManager(mContext)
            val adapter = TripAdapter(recyclerView)
            recyclerView.adapter = adapter
            recyclerView.itemAnimator = DefaultItemAnimator()
            var trip: List<String>? = model.trip
            adapter.setData(trip)
            // postion indexes the trip strings, but the click is forwarded with the outer model;
            // for example, tapping the second stop of trip A opens the details of trip A.
            adapter.setOnItemChildClickListener { _, rv, postion ->
                val item: String? = adapter.data[postion]
                if (rv.id == R.id.itemLayout) {
                    mListener!!.onItemClick(model)

                }
            }
            // The trip image is set as the nested list's background, so the stops are drawn over
            // it.
            ImageUtil.getInstance()
                .setBackgroundByView(mContext, recyclerView, model.imgurl)
        }

    }

    /**
     * The callback from CustomTravelAdapter to the activity, carrying the ParkResp of the row
     * whose stop was tapped.
     */
    public interface IChildClickListener {
        fun onItemClick(item: ParkResp)
    }

    /**
     * Renders each stop string into text_title. Its itemLayout is registered so that taps reach
     * the listener set in CustomTravelAdapter.fillData.
     */
    class TripAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<String>(recyclerView, R.layout.act_custom_travel_list_trip_item) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: String) {
            helper.setText(R.id.text_title, model)
        }

    }
}
