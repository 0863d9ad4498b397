/*
 * Shows a paged list of consumption records for the user id passed as the "recordUid" extra, with
 * pull-to-refresh and load-more. Both gestures share mPage and loadRecordListAction. Refresh sets
 * the page to 1, and load-more raises it before requesting. Each response either replaces the
 * adapter data (page 1) or appends to it, and also updates the record count. An empty combined
 * list swaps the refresh layout for the empty layout. Rows show dashes instead of amounts for
 * records whose is_end is 0.
 */
package com.wt.meihekou.ui.act.supplier.order

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ConsumeRecordResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.recyclerview.LinearSpacingItemDecoration

import org.json.JSONObject

/** 消费记录 */
class SupplierConsumeRecordAct : ProAct() {

    /**
     * parent_layout holds the record count and stays hidden until the first successful response.
     */
    override fun initView() {
        setTitle("消费记录")
        initRefrashLayout()
        initRecyclerView()
        findViewById<LinearLayout>(R.id.parent_layout).visibility = View.GONE
        findViewById<View>(R.id.empty_layout)
            .findViewById<TextView>(com.valtavia.library.R.id.base_empty_text)
            .text = "暂无数据"
    }

    override fun initListener() {

    }

    override fun initData() {
        showLoading("")
        loadRecordListAction()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_supplier_consume_record
    }

    /**
     * This is the page number sent with each request. Page 1 replaces the list, and any higher
     * page appends to it.
     */
    var mPage = 1
    fun initRefrashLayout() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            mPage = 1
            loadRecordListAction()
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // mPage is raised before the request and is lowered again if the request fails,
            // so a failed load-more retries that page the next time.
            mPage++
            loadRecordListAction()
        }
    }

    var mRecordAdapter: SupplierOrderAdapter? = null
    fun initRecyclerView() {
        val leftRight = Apps.dp2px(15F)
        val topBottom = Apps.dp2px(10F)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(LinearSpacingItemDecoration(leftRight, leftRight, topBottom,topBottom))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContext())
        mRecordAdapter = SupplierOrderAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mRecordAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // BGARecyclerViewAdapter routes clicks on itemLayout, registered in setItemChildListener,
        // to this listener with the row position.
        mRecordAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val itemData = mRecordAdapter!!.data[position]
        }
    }

    /**
     * This id is sent as m_uid. getInt gives 0 when the key is absent, and extras!! throws if
     * there are no extras.
     */
    private fun getRecordUid():Int{
        return intent.extras!!.getInt("recordUid")
    }

    fun loadRecordListAction() {
        val params = HashMap<String,String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["m_uid"] = getRecordUid().toString()
        params["page"] = mPage.toString()
        onRequestAction(HttpUrls.SUPPLIER_CONSUME_RECORD_URL, HttpUrls.getRequestBody(params),
            object : IRequestCallback {
                // Only onRequestSuccess sets this flag. onRequestFinish reads it to undo a
                // load-more increment when no success arrived first. For example, a failed page 3
                // puts mPage back to 2.
                var loaded = false

                override fun onRequestFinish() {
                    if (!loaded && mPage > 1) mPage--
                    hideLoading()

                    // Both indicators are stopped whatever started the request, including the
                    // first load from initData.
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }

                override fun onRequestSuccess(msg: String, response: String) {
                    loaded = true
                    val dataObject = JSONObject(response).optJSONObject("data")
                    findViewById<LinearLayout>(R.id.parent_layout).visibility = View.VISIBLE
                    // optString turns a missing count into an empty string, so the header then
                    // reads 共条数据.
                    val count = dataObject.optString("count")
                    findViewById<MediumTextView>(R.id.text_count).text = "共${count}条数据"
                    var resultList = Gson().fromJson<ArrayList<ConsumeRecordResp>>(dataObject.optString("list"),
                        object : TypeToken<List<ConsumeRecordResp>?>() {}.type)
                    // Gson can return null, for example for an empty string when "list" is
                    // missing. Null is replaced with an empty list so the size and adapter calls
                    // below work.
                    if (resultList == null) {
                        resultList = ArrayList()
                    }
                    // Any page that brings no rows, including page 1, tells the layout there is
                    // nothing more to load.
                    if (resultList.size == 0) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }
                    if (mPage == 1) {
                        mRecordAdapter!!.setData(resultList)
                    } else {
                        mRecordAdapter!!.addMoreData(resultList)
                    }
                    // This checks the merged adapter data, not just the new page. An empty later
                    // page keeps the existing rows visible, and only an empty total shows the
                    // empty layout.
                    if (mRecordAdapter!!.data.size == 0) {
                        mRecordAdapter!!.clear()
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE;
                        findViewById<View>(R.id.empty_layout).visibility = View.VISIBLE;
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE;
                        findViewById<View>(R.id.empty_layout).visibility = View.GONE;
                    }
                }

                override fun onRequestError(response: String) {

                }
            })
    }

    class SupplierOrderAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<ConsumeRecordResp>(recyclerView, R.layout.act_supplier_consume_record_item) {
        /**
         * Time and discount are always filled. When is_end is 0, all three amounts show "-". Any
         * other value shows each amount run through the model's stringToFormat with a ￥ prefix.
         */
        override fun fillData(helper: BGAViewHolderHelper?, position: Int, model: ConsumeRecordResp?) {
            helper!!.setText(R.id.text_time, model!!.hexiao_time)
            helper.setText(R.id.text_discont, "${model.zhe_kou}折")
            if (model.is_end == 0){
                helper.setText(R.id.text_total_price, "-")
                helper.setText(R.id.text_after_price, "-")
                helper.setText(R.id.text_pay_price, "-")
            }else{
                helper.setText(R.id.text_total_price, "￥${model.stringToFormat(model.total_price.toString())}")
                helper.setText(R.id.text_after_price, "￥${model.stringToFormat(model.zhe_kou_price.toString())}")
                helper.setText(R.id.text_pay_price, "￥${model.stringToFormat(model.pay_price.toString())}")
            }
        }

        /**
         * This registers itemLayout in every row as a child-click target, so its clicks reach the
         * listener set in initRecyclerView.
         */
        override fun setItemChildListener(helper: BGAViewHolderHelper?, viewType: Int) {
            helper!!.setItemChildClickListener(R.id.itemLayout)
        }

    }

}
