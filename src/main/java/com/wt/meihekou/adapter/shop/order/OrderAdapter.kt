/*
 * Binds each order as a card with its time, status text and color, paid total, a nested list of
 * its products, and a row of action buttons chosen by the order status. Each bind builds a fresh
 * OrderProductAdapter for the nested list and hands it the order status before its data. Taps on
 * the six buttons (cancel, urge, pay, check shipping, confirm receipt, reminder) surface as child
 * clicks on this adapter. Taps on a product's after-sale text go to the listener set through
 * setOnProductAfterClickListener, together with the order status.
 */
package com.wt.meihekou.adapter.shop.order

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.meihekou.R
import com.wt.meihekou.http.resp.OrderBean
import com.wt.meihekou.http.resp.OrderProductBean

/**
 * 订单
 */
class OrderAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<OrderBean>(recyclerView, R.layout.act_order_item) {

    /**
     * Callback for a tap on a product row's after-sale text; orderStatus is the status of the
     * order that holds that product.
     */
    interface IProductAfterClickListener {
        fun onProductClick(orderStatus: Int, product: OrderProductBean)
    }

    /**
     * Registers all six order action buttons; which of them is visible is decided per row in
     * fillData.
     */
    override fun setItemChildListener(holder: BGAViewHolderHelper, viewType: Int) {
        holder.setItemChildClickListener(R.id.cancel_order)
        holder.setItemChildClickListener(R.id.urgeShip)
        holder.setItemChildClickListener(R.id.pay)
        holder.setItemChildClickListener(R.id.check_shipping)
        holder.setItemChildClickListener(R.id.confirm_receipt)
        holder.setItemChildClickListener(R.id.reminder)
    }


    /**
     * Read when a product is tapped, not when the row is bound, so setting it after binding still
     * takes effect. While it is null, product taps are ignored.
     */
    private var mListener: IProductAfterClickListener? = null
    fun setOnProductAfterClickListener(listener: IProductAfterClickListener) {
        this.mListener = listener
    }

    override fun fillData(holder: BGAViewHolderHelper, position: Int, model: OrderBean) {
        holder.setText(R.id.mTime, model.create_date)
        val orderStatusInfo = model.order_status_info
        val mState = holder.getTextView(R.id.mState)
        mState.text = orderStatusInfo.getMsg2()
        // getProductTextColorByStatus must return non-null here, since the !! throws
        // NullPointerException otherwise.
        mState.setTextColor(orderStatusInfo.getProductTextColorByStatus()!!)
        holder.setText(R.id.mPrice, "￥" + model.stringToFormat(model.pay_price.toString()))
        val recyclerView = holder.getView(R.id.rv_product) as RecyclerView
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        // Each bind gives the reused nested RecyclerView a new layout manager and adapter, so no
        // product rows from the previous order carry over.
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        val pAdapter = OrderProductAdapter(recyclerView)
        // Set before the adapter gets its data, so product rows are bound with this order's
        // status.
        pAdapter.setOrderStatus(orderStatusInfo.status)
        recyclerView.adapter = pAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        pAdapter.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                // position indexes this order's son_list, which is handed to pAdapter below.
                val `val` = pAdapter.getData().get(position) as OrderProductBean
                when (childView.id) {
                    // Only taps on text_after_status are forwarded; other child ids do nothing.
                    R.id.text_after_status -> {
                        val orderStatus = orderStatusInfo.status
                        val orderType = model.order_type
                        val afterStatus = `val`.buyafter_info.after_status
                        val proId = `val`.product_id
                        val orderId = `val`.order_id
                        val spellShopId = `val`.id
                        val payPrice = `val`.pay_price
                        if (mListener != null) {
                            mListener!!.onProductClick(orderStatus, `val`)
                        }
                    }
                }
            }
        })
        pAdapter.setData(model.son_list)
        val mPay = holder.getTextView(R.id.pay)
        // Every button is hidden first because card views are reused; the status switch then shows
        // only those that apply. A status with no branch, such as 0 or 8, leaves all six hidden.
        mPay.visibility = View.GONE
        val mCancel = holder.getTextView(R.id.cancel_order)
        mCancel.visibility = View.GONE
        val mCheck = holder.getTextView(R.id.check_shipping)
        mCheck.visibility = View.GONE
        val mConfirm = holder.getTextView(R.id.confirm_receipt)
        mConfirm.visibility = View.GONE
        val mRemove = holder.getTextView(R.id.reminder)
        mRemove.visibility = View.GONE
        val mUrge = holder.getTextView(R.id.urgeShip)
        mUrge.visibility = View.GONE
        when (orderStatusInfo.status) {
            -1 -> {
                mCancel.visibility = View.VISIBLE
                mRemove.visibility = View.VISIBLE
            }
            1 -> {
                mCancel.visibility = View.VISIBLE
                mPay.visibility = View.VISIBLE
                mUrge.visibility = View.VISIBLE
            }
            2 -> mCancel.visibility = View.VISIBLE
            // For example, status 3 shows check shipping, cancel and confirm receipt, while status
            // 4 shows only the first two.
            3 -> {
                mCheck.visibility = View.VISIBLE
                mCancel.visibility = View.VISIBLE
                mConfirm.visibility = View.VISIBLE
            }
            4 -> {
                mCheck.visibility = View.VISIBLE
                mCancel.visibility = View.VISIBLE
            }
            5, 6 -> {
                mCancel.visibility = View.VISIBLE
                mRemove.visibility = View.VISIBLE
            }
            7 -> {
                mCancel.visibility = View.VISIBLE
            }
        }
    }

}
