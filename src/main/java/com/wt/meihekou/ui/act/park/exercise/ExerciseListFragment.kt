/*
 * Lists activities for one selected day, with paging, a date strip and a toggle between all
 * activities and followed ones. Every trigger sets mPage and calls onLoadDataAction: the first
 * load, pull-to-refresh, load-more, a date tap and the follow toggle. A page-1 response replaces
 * the list and also rebuilds the date strip from "seven_days", marking mSelectDate; later pages
 * are appended. Tapping a row opens ExerciseDetailsAct with its id, and tapping the heart calls
 * onCollectAction, which updates that row in place.
 */
package com.wt.meihekou.ui.act.park.exercise

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wt.meihekou.R
import com.wt.meihekou.adapter.park.exercise.ExerciseAdapter
import com.wt.meihekou.adapter.park.exercise.ExerciseDateAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ExerciseDateResp
import com.wt.meihekou.http.resp.ExerciseResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.utils.recyclerview.LinearSpacingItemDecoration

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

class ExerciseListFragment : ProFragment() {

    /**
     * This is a 1-based page index. Every fresh query resets it to 1, and only load-more raises
     * it.
     */
    var mPage = 1

    var mAdapter: ExerciseAdapter? = null

    var mDateAdapter: ExerciseDateAdapter? = null

    /**
     * This holds a "yyyy-MM-dd" string. It is sent as "dates" and compared with
     * ExerciseDateResp.dates to decide which day is highlighted.
     */
    var mSelectDate: String = ""

    /**
     * When true, requests add my_type=1, and every item returned is marked as followed.
     */
    var isMyCollection = false

    override fun initView() {
        // 刷新控件
        initRefreshLayout()
        // 日期
        initDateRecyclerView()
        // 列表
        initRecyclerView()
    }

    override fun initListener() {
        requireView().findViewById<MediumTextView>(R.id.text_collection).setOnClickListener {
            // The label names the mode a further tap will switch to. In the "all" view it reads
            // "全部" after the tap, because the flag has just become true.
            if (!isMyCollection) {
                requireView().findViewById<MediumTextView>(R.id.text_collection).text = "全部"
            } else {
                requireView().findViewById<MediumTextView>(R.id.text_collection).text = "我的关注"
            }
            isMyCollection = !isMyCollection

            showLoading("")
            mPage = 1
            onLoadDataAction()
        }
    }

    override fun initData() {
        mSelectDate = getCurrentDate()
        showSelectDate()

        showLoading("")
        mPage = 1
        onLoadDataAction()
    }

    fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            mPage = 1
            onLoadDataAction()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // The page is increased before the request; if the page does not load, it is stepped
            // back in onRequestFinish, so the next load-more asks for that page again.
            mPage++
            onLoadDataAction()
        }
    }

    fun initDateRecyclerView() {
        // The grid has seven columns, so a list of seven dates fills exactly one row.
        requireView().findViewById<RecyclerView>(R.id.dateRecyclerView).layoutManager =
            GridLayoutManager(context, 7)
        mDateAdapter = ExerciseDateAdapter(requireView().findViewById<RecyclerView>(R.id.dateRecyclerView))
        requireView().findViewById<RecyclerView>(R.id.dateRecyclerView).adapter = mDateAdapter
        requireView().findViewById<RecyclerView>(R.id.dateRecyclerView).itemAnimator = DefaultItemAnimator()
        mDateAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {

            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val resp = mDateAdapter!!.data[position] as ExerciseDateResp

                if (childView?.id == R.id.itemLayout) {
                    // Only one date is selected at a time. Every entry is cleared first, then
                    // entries whose dates equal the tapped one are set, and the whole grid is
                    // redrawn.
                    mDateAdapter!!.data.forEach {
                        it.setSelect(false)
                        if (it.dates == resp.dates) {
                            it.setSelect(true)
                        }
                    }
                    mDateAdapter!!.notifyDataSetChanged()

                    mSelectDate = resp.dates
                    showSelectDate()

                    showLoading("")
                    // Picking a date restarts at page 1, so the list is replaced rather than
                    // appended.
                    mPage = 1
                    onLoadDataAction()
                }
            }
        })
    }

    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            LinearSpacingItemDecoration(30, 30, 20, 20)
        )
        mAdapter = ExerciseAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {

            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val resp = mAdapter!!.data[position] as ExerciseResp

                if (childView?.id == R.id.itemLayout) {
                    val params = Bundle()
                    // This key must match the one read by ExerciseDetailsAct.getId.
                    params.putInt("exerciseId", resp.id)
                    onIntent(ExerciseDetailsAct::class.java, params)
                } else if (childView?.id == R.id.img_favorite) {
                    onCollectAction(resp.id, position)
                }
            }
        })

        requireView().findViewById<View>(R.id.collection_empty_layout)
            .findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    private fun getCurrentDate(): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        // SimpleDateFormat uses the default locale here. The pattern yields the same "yyyy-MM-dd"
        // form that the date entries are compared against.
        return format.format(Date(System.currentTimeMillis())) // new Date()为获取当前系统时间
    }

    private fun showSelectDate() {
        // This only changes the display: "yyyy-MM-dd" becomes "yyyy/MM/dd", while mSelectDate
        // keeps its dashes for requests and comparisons.
        requireView().findViewById<BoldTextView>(R.id.text_current_date).text = mSelectDate.replace("-", "/")
    }

    private fun onLoadDataAction() {
        val params = HashMap<String, String>()
        params["uid"] = uId.toString()
        params["page"] = mPage.toString()
        params["dates"] = mSelectDate
        if (isMyCollection) {
            // In the "all" mode, my_type is left out of the request entirely.
            params["my_type"] = "1"
        }

        onRequestAction(
            HttpUrls.EXERCISE_LIST_URL,
            HttpUrls.getRequestBody(params),
            object : IRequestCallback {
                // This flag belongs to each request and is set only when onRequestSuccess runs.
                // onRequestFinish reads it to undo a failed load-more. For example, at page 3,
                // load-more raises mPage to 4; if no success arrives, onRequestFinish puts it back
                // to 3.
                var loaded = false
                override fun onRequestSuccess(msg: String?, response: String?) {
                    loaded = true
                    val jObject = JSONObject(response)
                    val jData = jObject.optJSONObject("data")
                    // If Gson parses "list" to null, the result falls back to an empty list, so
                    // the code below never handles null.
                    var list: List<ExerciseResp> =
                        Gson().fromJson<List<ExerciseResp>>(
                            jData.optString("list"),
                            object : TypeToken<List<ExerciseResp>>() {}.type
                        ) ?: ArrayList()
                    // An empty page turns off further load-more, including when it is page 1.
                    if (list.size == 0) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }
                    if (isMyCollection) {
                        // In collection mode, every returned item is forced to is_guanzhu = 1, so
                        // the heart shows as set.
                        list.forEach {
                            it.setIs_guanzhu(1)
                        }
                    }
                    // The date strip is rebuilt only on page 1, and the list is replaced there.
                    // Later pages leave the strip alone and append to the list.
                    if (mPage == 1) {
                        var dateList: List<ExerciseDateResp> =
                            Gson().fromJson<List<ExerciseDateResp>>(
                                jData.optString("seven_days"),
                                object : TypeToken<List<ExerciseDateResp>>() {}.type
                            ) ?: ArrayList()
                        // Only the first entry whose dates equal mSelectDate is marked. If none
                        // matches, no day is highlighted.
                        for (resp in dateList) {
                            if (mSelectDate == resp.dates) {
                                resp.setSelect(true)
                                break
                            }
                        }
                        mDateAdapter!!.setData(dateList)

                        mAdapter!!.setData(list)
                    } else {
                        mAdapter!!.addMoreData(list)
                    }

                    // The empty view depends on the whole adapter, not on this page. A blank page
                    // 3 therefore keeps the earlier rows visible and the empty view hidden.
                    if (mAdapter!!.data.size == 0) {
                        requireView().findViewById<View>(R.id.collection_empty_layout).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<View>(R.id.collection_empty_layout).visibility = View.GONE
                    }
                }

                override fun onRequestFinish() {
                    // The mPage > 1 guard keeps the index from dropping below 1 when a refresh
                    // fails.
                    if (!loaded && mPage > 1) mPage--
                    hideLoading()
                    // Both finishing calls run whatever started the request, so a refresh or
                    // load-more animation is always stopped.
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }

                override fun onRequestError(response: String?) {}
            }
        )
    }

    fun onCollectAction(returnId: Int, position: Int) {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = uId.toString()
        params["collect_type"] = "3"
        params["return_id"] = returnId.toString()

        onRequestAction(
            HttpUrls.SHOP_COLLECT_URL,
            HttpUrls.getRequestBody(params),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    showToast(msg)

                    val resp = mAdapter!!.data[position] as ExerciseResp
                    // The new follow state is taken from the message text. A message containing
                    // "取消" sets 0, and any other success message sets 1. The msg!! call throws if
                    // no message is returned.
                    if (msg!!.contains("取消")) {
                        resp.setIs_guanzhu(0)
                    } else {
                        resp.setIs_guanzhu(1)
                    }
                    // The payload lets an adapter that handles payloads rebind just the status
                    // rather than the whole row.
                    mAdapter!!.notifyItemChanged(position, "update-status")
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String?) {}
            })
    }

    override fun processLogic(savedInstanceState: Bundle?) {}

    override fun getRootLayoutResID() = R.layout.fragment_exercise_list
}
