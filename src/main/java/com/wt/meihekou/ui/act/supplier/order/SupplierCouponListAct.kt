/*
 * Shows a paged list of one supplier's coupons for a chosen year and month, along with the total
 * money and status the server returns for that month. initData seeds the month filter and loads
 * page 1. Pull-to-refresh and the month picker reset mPage to 1, and load-more increments it.
 * Every path then calls onLoadCouponListAction. Its callback either replaces or appends the
 * adapter data, depending on mPage, and switches between the list and the empty view. mPage,
 * mUseDate and mSelectDate are shared state that each request reads at the moment it is sent.
 */
package com.wt.meihekou.ui.act.supplier.order

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CouponResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.act_supplier_coupon_list.*

import org.json.JSONObject

class SupplierCouponListAct : ProAct() {

    /**
     * One-based page index, sent as "page". onRequestFinish steps it back when a load-more gets no
     * successful response.
     */
    var mPage = 1
    /**
     * Month filter, sent as "use_date". The picker writes it as a four-digit year, a hyphen and a
     * two-digit month.
     */
    var mUseDate = ""
    /**
     * Last picked date, used to preselect the picker. showUseDate needs it set first, which
     * initData does.
     */
    var mSelectDate: Date? = null
    var mAdapter: CouponListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.act_supplier_coupon_list
    }

    override fun initView() {
        setTitle("优惠券统计")
        initRefreshView()
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        this.mAdapter = CouponListAdapter(recyclerView)
        recyclerView.adapter = this.mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        this.mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(group: ViewGroup, view: View, i: Int) {
                if (mAdapter!!.getData()[i].getPull_status() == 1) {

                }
            }

        })
        // Sets the text of the shared empty-state view that is shown when the adapter holds no
        // rows.
        coupon_list_empty.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    private fun initRefreshView() {
        smartRefreshLayout.setOnRefreshListener {
            // Going back to page 1 makes the callback replace the adapter data instead of
            // appending to it.
            mPage = 1
            onLoadCouponListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request. If no success arrives, onRequestFinish
            // decrements it again.
            mPage++
            onLoadCouponListAction()
        }
    }

    override fun initListener() {
        date_layout.setOnClickListener {
            showUseDate()
        }
    }

    override fun initData() {
        mUseDate = "${getCurrentYear()}-${getCurrentMonth()}"
        mSelectDate = Date(System.currentTimeMillis())
        mPage = 1
        onLoadCouponListAction()
    }

    private fun getSupplierId(): Int {
        // The `!!` throws if the activity was started without extras. Bundle.getInt gives 0 when
        // the key is absent.
        return intent.extras!!.getInt("supplierId")
    }

    private fun showUseDate() {
        val startDate: Calendar = Calendar.getInstance()
        // Calendar months are zero-based, so this lower bound of the picker range falls in
        // February 1900.
        startDate.set(1900, 1, 1, 0, 0, 0)
        val selectedDate = Calendar.getInstance()
        selectedDate.time = mSelectDate
        // Year and month only, selectable up to the current date
        val pvTime: TimePickerView = TimePickerBuilder(getContext(),
                OnTimeSelectListener { date, v ->
                    this.mSelectDate = date
                    // The label uses a Chinese year-month format, while the request below uses the
                    // hyphenated form.
                    val sdf = SimpleDateFormat("yyyy年MM月")
                    text_use_date.text = "${sdf.format(date)}"
                    mUseDate = SimpleDateFormat("yyyy-MM").format(date)
                    showLoading("")
                    mPage = 1
                    onLoadCouponListAction()
                })
                .setType(booleanArrayOf(true, true, false, false, false, false))
                .isDialog(true)
                .setTitleText("")
                .setSubmitColor(ContextCompat.getColor(getContext()!!, R.color.theme_color))
                .setCancelColor(ContextCompat.getColor(getContext()!!, R.color.edit_hint))
                .setDividerColor(ContextCompat.getColor(getContext()!!, R.color.line))
                .setTextColorCenter(ContextCompat.getColor(getContext()!!, R.color.theme_color))
                .setDate(selectedDate)
                .setRangDate(startDate, Calendar.getInstance())
                .isAlphaGradient(true)
                .build()

        // The dialog exists only because isDialog(true) was set. Its container is stretched full
        // width and anchored to the bottom.
        pvTime.dialog?.let {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0
            pvTime.dialogContainerLayout.layoutParams = params

            it.window?.let { window ->
                window.setWindowAnimations(R.style.picker_view_slide_anim)
                window.setGravity(Gravity.BOTTOM)
                window.setDimAmount(0.3f)
            }
        }
        pvTime.show()
    }

    private fun onLoadCouponListAction() {
        showLoading("")
        val requestMap = HashMap<String, String>()
        requestMap["uid"] = getUId().toString()
        requestMap["token"] = getToken()
        requestMap["shop_id"] = getSupplierId().toString()
        // Page size is fixed at 20 rows per request.
        requestMap["num"] = "20"
        requestMap["page"] = "$mPage"
        requestMap["use_date"] = "$mUseDate"
        requestMap["status"] = ""
        onRequestAction(HttpUrls.COUPON_BAOXIAO_LIST_URL, HttpUrls.getRequestBody(requestMap),
                object : IRequestCallback {
                    // Records whether onRequestSuccess ran, so that onRequestFinish can tell a
                    // failed load-more from a successful one.
                    var loaded = false
                    override fun onRequestSuccess(msg: String, response: String) {
                        loaded = true
                        val bodyObj = JSONObject(response).optJSONObject("data")
                        // Replaces the picker-formatted label with the month text from the server.
                        text_use_date.text = bodyObj.optString("curr_date")
                        text_total_price.text = "￥" + stringToFormat(bodyObj.optDouble("total_money").toString())
                        text_status.text = bodyObj.optString("status")
                        // Gson returns null for blank input, so that case falls back to an empty
                        // list.
                        val list = Gson().fromJson<MutableList<CouponResp>>(bodyObj.optString("list"),
                                object : TypeToken<MutableList<CouponResp>>() {
                                }.type
                        )
                                ?: mutableListOf()
                        // An empty page turns off further load-more, even when the empty page is
                        // page 1.
                        if (list.size == 0) {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                        if (mPage == 1) {
                            mAdapter!!.setData(list)
                        } else {
                            mAdapter!!.addMoreData(list)
                        }
                        // The empty view depends on the adapter's total contents, not just this
                        // page. An empty page 3 still leaves earlier rows visible.
                        if (mAdapter!!.getData().size == 0) {
                            smartRefreshLayout.visibility = View.GONE
                            coupon_list_empty.visibility = View.VISIBLE
                        } else {
                            smartRefreshLayout.visibility = View.VISIBLE
                            coupon_list_empty.visibility = View.GONE
                        }
                    }

                    override fun onRequestFinish() {
                        // Example: a load-more from page 2 to 3 fails, so loaded stays false and
                        // mPage returns to 2, and the next load-more asks for page 3 again. Page 1
                        // is never decremented.
                        if (!loaded && mPage > 1) mPage--
                        hideLoading()
                        // Both indicators are closed whichever gesture started the request, so
                        // neither spinner is left running.
                        smartRefreshLayout.finishRefresh()
                        smartRefreshLayout.finishLoadMore()
                    }

                    override fun onRequestError(response: String) {

                    }
                }
        )
    }

    /**
     * Binds each CouponResp to a row showing its value, title, type, use date and reimbursement
     * state.
     */
    class CouponListAdapter(recyclerView: RecyclerView)
        : BGARecyclerViewAdapter<CouponResp>(recyclerView, R.layout.act_coupon_list_item) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            // Routes taps on text_receive to the child-click listener registered in initView.
            helper.setItemChildClickListener(R.id.text_receive)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CouponResp) {
            helper.setText(R.id.text_coupon_price, model.getVal().toString())
            helper.setText(R.id.text_title, model.getTitle())
            helper.setText(R.id.text_coupon_type, model.type_title)
            helper.setText(R.id.text_endtime, "使用日期：${model.use_time}")
            val receive = helper.getView(R.id.text_receive) as TextView
            // Colors are reset on every bind because row views are recycled between positions.
            receive.setBackgroundColor(Color.parseColor("#00000000"))
            receive.setTextColor(Color.parseColor("#999999"))
            // A status of 0 shows "not reimbursed", and any other value shows "reimbursed".
            if (model.baoxiao_status == 0) {
                (helper.getView(R.id.text_receive) as TextView).text = "未报销"
            } else {
                (helper.getView(R.id.text_receive) as TextView).text = "已报销"
            }
            val layout = helper.getView(R.id.item_bg_layout) as RelativeLayout
            // Every row gets the same background, whatever its status.
            layout.setBackgroundResource(R.mipmap.pic_coupon_item_select)
        }
    }
}
