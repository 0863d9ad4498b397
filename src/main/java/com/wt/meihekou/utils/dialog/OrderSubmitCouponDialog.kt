/*
 * A bottom sheet listing CouponResp items for order submission that reports the user's choice
 * through OnClick. initView builds the RecyclerView and its ItemAdapter, which setCouponList later
 * fills. Tapping a row selects the rows sharing that coupon's id and redraws the list. Submit
 * hands getSelectCoupon's result to the callback, and the no-use button clears every isSelect flag
 * and reports null.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.dialog.BaseDialog
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.resp.CouponResp
import java.text.DecimalFormat

class OrderSubmitCouponDialog(context: Context, click: OnClick) : BaseDialog(context) {


    private val onClick: OnClick

    /**
     * Created in initView; every later use goes through !!, so setCouponList, getSelectCoupon and
     * the click handlers depend on initView having run first.
     */
    private var mAdapter: ItemAdapter? = null


    init {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_order_submit_coupon
    }

    override fun initWindow() {
        // The height divides before multiplying, so a 2000-pixel screen gives 666*2 = 1332 pixels
        // rather than 1333.
        windowDeploy(-1, Apps.getPhoneHeight()/3*2, Gravity.BOTTOM)
    }


    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }


    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = ItemAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View,
                position: Int
            ) {
                val model = mAdapter!!.data[position]
                when (childView.id) {
                    R.id.itemLayout -> {
                        run {
                            for (service in mAdapter!!.data) {
                                // Comparing by id rather than by position means every entry
                                // sharing the tapped coupon's id becomes selected and all others
                                // are cleared.
                                if (service.id == model.id) {
                                    service.isSelect = true
                                }else{
                                    service.isSelect = false
                                }
                            }
                            // A full refresh is needed because the previously selected row,
                            // wherever it sits in the list, must redraw its unselected image.
                            mAdapter!!.notifyDataSetChanged()
                        }
                    }
                    else -> {}
                }
            }
        })
    }


    fun setCouponList(couponList: ArrayList<CouponResp>) {
        mAdapter!!.setData(couponList)

    }

    override fun initData() {
        setOnClickListener(R.id.img_close)
        setOnClickListener(R.id.text_submit)
        setOnClickListener(R.id.text_no_use)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.img_close -> run {
                dismiss()
            }
            R.id.text_submit -> run {
                val selectCoupon = getSelectCoupon()
                if (selectCoupon == null){
                    showToast("请选择优惠券")
                    return
                }
                // Unlike the no-use path, submitting does not call dismiss here.
                onClick?.click(selectCoupon)
            }
            R.id.text_no_use -> run {
                for (service in mAdapter!!.data) {
                    service.isSelect = false
                }
                mAdapter!!.notifyDataSetChanged()
                // null tells the callback that no coupon is to be used.
                onClick?.click(null)
                dismiss()
            }
        }
    }

    fun getSelectCoupon():CouponResp?{
        // Returns the first selected entry in list order, or null when none is selected or the
        // list is empty.
        for (service in mAdapter!!.data) {
            if (service.isSelect){
                return service
            }
        }
        return null
    }

    fun stringToFormat(num: String?): String {
        if (num == null||num.isEmpty()) {
            return "0.00"
        }
        // #0.00 keeps at least one integer digit and exactly two decimals: "5" gives "5.00" and
        // "0.5" gives "0.50".
        val df = DecimalFormat("#0.00")
        return df.format(num.toDouble()) //返回的是String类型
    }

    class ItemAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<CouponResp>(
        recyclerView, R.layout.dialog_order_submit_coupon_item
    ) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            // Registering itemLayout here is what makes onItemChildClick fire for row taps.
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CouponResp) {
            helper.setText(R.id.text_price, model.`val`.toString())
            helper.setText(R.id.text_title, model.title)
            helper.setText(R.id.text_coupon_type, model.coupon_type_title)
            helper.setText(R.id.text_endtime, "有效期至"+model.end_date)
            val mImage = helper.getImageView(R.id.img_select)
            // The icon follows isSelect each time the row binds, which is why selection changes
            // are followed by notifyDataSetChanged.
            if (model.isSelect){
                mImage.setImageResource(R.mipmap.pic_pay_select)
            }else{
                mImage.setImageResource(R.mipmap.pic_pay_normal)
            }

        }
    }

    interface OnClick {
        fun click(coupon: CouponResp?)
    }
}
