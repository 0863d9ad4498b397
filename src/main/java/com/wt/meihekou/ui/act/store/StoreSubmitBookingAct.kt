/*
 * Confirms a store booking order. It shows the items already in the shared BaseStoreCartUtil cart
 * and collects contact name, phone, booking time, party size, remark and coupon, then creates and
 * pays the order. The store comes from the Serializable "storeInfo" intent extra, and its is_food
 * value picks the layout: 1 shows a read-only food list, and 3 shows an other-goods list whose
 * plus and minus buttons edit the cart. Price and coupons stay linked, because each cart change
 * recomputes mTotalPrice, clears the chosen coupon and refetches the coupon list with that total
 * as the threshold. Submission runs in this order: field checks, the pay-type dialog, the
 * add-order request, then either the offline-payment screen or the pay request whose data goes to
 * PayUtils.
 */
package com.wt.meihekou.ui.act.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGADivider
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGARecyclerViewHolder
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularEditView
import com.valtavia.library.weight.font.RegularTextView
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CouponResp
import com.wt.meihekou.http.resp.FoodResp
import com.wt.meihekou.http.resp.OrderPrepayResp
import com.wt.meihekou.http.resp.StoreResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.dialog.OrderSubmitCouponDialog
import com.wt.meihekou.utils.dialog.StoreBookingAmountDialog
import com.wt.meihekou.utils.dialog.StoreBookingPayTypeDialog
import com.wt.meihekou.utils.dialog.StoreBookingTimeDialog
import com.wt.meihekou.utils.dialog.StoreOtherGoodsRuleDialog
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.pay.PayContact
import com.wt.meihekou.utils.pay.PayUtils
import com.wt.meihekou.utils.pay.alipay.AliPayResult
import com.wt.meihekou.utils.pay.alipay.IAliPayCallback
import com.wt.meihekou.utils.store.BaseStoreCartUtil
import com.wt.meihekou.wxapi.WXPayEntryActivity

import org.json.JSONArray
import org.json.JSONObject

/**
 * @description 确认订单
 */
class StoreSubmitBookingAct : ProAct() {

    /**
     * Only one of the two adapters is created, chosen by is_food in initView; the other stays
     * null.
     */
    var mFoodAdapter: FoodAdapter? = null
    var mOtherGoodsAdapter: OtherGoodsAdapter? = null

    /**
     * These dialogs are built on the first tap and reused afterwards, so each keeps its own state
     * across openings.
     */
    var mTimeDialog: StoreBookingTimeDialog? = null                         //选择预约时间
    var mAmountDialog: StoreBookingAmountDialog? = null                     //选择人数
    var mCouponDialog: OrderSubmitCouponDialog? = null                      //优惠券
    var mPayTypeDialog: StoreBookingPayTypeDialog? = null                   //支付方式

    /**
     * Coupon picked in the coupon dialog, or null for none. It is cleared whenever the other-goods
     * cart changes, because a new total can change which coupons qualify. Its id is sent as
     * coupon_id, with "0" when it is null.
     */
    var mSelectCoupon: CouponResp? = null
    /**
     * Cart total without any discount. It stays 0.0 when the other-goods cart is empty, because
     * updateTotalPrice is then never called. It is also sent as the coupon threshold.
     */
    var mTotalPrice = 0.00

    /**
     * Sent as person_num; holds "1" to "9", or ">10" once the dialog returns 10 or more.
     */
    var mAmount = "1"          //用餐人数
    /**
     * Pay type from the pay-type dialog; it stays -1 until the user picks one, and for type 2 it
     * is set only after the WeChat check passes.
     */
    var mPayType = -1

    override fun getLayoutId(): Int {
        return R.layout.act_store_submit_booking
    }

    override fun initView() {
        setTitle("确认订单")

        // Values other than 1 and 3 set up neither list, so both adapters stay null.
        when (getStoreInfo().is_food) {
            1 -> {
                //餐饮
                initRecyclerView()
            }
            3 -> {
                //其他消费
                initOtherGoodsRecyclerView()
            }
        }
    }

    override fun initListener() {
        //预约时间
        findViewById<RegularTextView>(R.id.text_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Store info is handed to the time dialog only when the dialog is first built;
                // later taps reopen the same instance.
                if (mTimeDialog == null) {
                    mTimeDialog = StoreBookingTimeDialog(getContext(), object : StoreBookingTimeDialog.OnClick {
                        override fun click(orderDate: String) {
                            // The picked date string becomes the label text, which
                            // getSubscribeTime later reads and which submit requires to be
                            // non-empty.
                            findViewById<RegularTextView>(R.id.text_time).text = orderDate
                        }
                    })
                    mTimeDialog!!.show()
                    mTimeDialog!!.setStoreInfo(getStoreInfo())
                } else {
                    mTimeDialog!!.show()
                }
            }
        })

        //人数
        findViewById<RelativeLayout>(R.id.amount_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mAmountDialog == null) {
                    mAmountDialog = StoreBookingAmountDialog(getContext(), object : StoreBookingAmountDialog.OnClick {
                        override fun click(amount: Int) {
                            // The default marker image is shown only while one diner is selected.
                            if (amount == 1) {
                                findViewById<BGAImageView>(R.id.img_amount_defult).visibility = View.VISIBLE
                            } else {
                                findViewById<BGAImageView>(R.id.img_amount_defult).visibility = View.GONE
                            }
                            // Counts up to 9 are stored as digits. Counts of 10 or more collapse
                            // to ">10" for the request, while the label keeps the real number,
                            // e.g. 12 shows "12人及以上".
                            if (amount < 10) {
                                mAmount = amount.toString()
                                findViewById<BoldTextView>(R.id.text_amount).text = "${mAmount}人"
                            } else {
                                mAmount = ">10"
                                findViewById<BoldTextView>(R.id.text_amount).text = "${amount}人及以上"
                            }
                        }
                    })
                    mAmountDialog!!.show()
                    mAmountDialog!!.setAmountList()
                } else {
                    mAmountDialog!!.show()
                }
            }
        })

        //特殊要求
        findViewById<RegularTextView>(R.id.text_remark).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                // Both remark labels open the same screen with request code 8888. onActivityResult
                // routes the returned text by is_food, not by which label was tapped.
                bundle.putInt("storeType", getStoreInfo().is_food)
                bundle.putString("remark", getRemark())
                onIntentForResult(StoreSubmitBookingRemarkAct::class.java, bundle, 8888)
            }
        })
        //特殊要求
        findViewById<RegularTextView>(R.id.text_remark2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("storeType", getStoreInfo().is_food)
                bundle.putString("remark", getRemark2())
                onIntentForResult(StoreSubmitBookingRemarkAct::class.java, bundle, 8888)
            }
        })
        //优惠券
        findViewById<RegularTextView>(R.id.text_coupon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The coupon request runs with isShow true, so the dialog opens once the list
                // arrives; the loading indicator is hidden in the request's onRequestFinish.
                showLoading("")
                onLoadCouponListAction(true)
            }
        })
        //优惠券
        findViewById<RegularTextView>(R.id.text_coupon2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The second coupon label reuses the first label's click handler.
                findViewById<RegularTextView>(R.id.text_coupon).callOnClick()
            }
        })
        //提交订单
        findViewById<MediumTextView>(R.id.text_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Logs the product_info JSON that onSubmitAction will send.
                HHLog.e("商品信息：" + getFoodInfo())
                // Checks run in the order name, mobile, time and stop at the first empty one;
                // remark, party size and coupon are optional.
                if (getUserName().isEmpty()) {
                    showToast("请输入联系人姓名")
                    return
                }
                if (getUserMoblie().isEmpty()) {
                    showToast("请输入联系人电话")
                    return
                }
                if (getSubscribeTime().isEmpty()) {
                    showToast("请选择预约时间")
                    return
                }
                // The order is created only after a pay type is chosen in this dialog.
                showChoosePayTypeDialog()
            }
        })
    }

    override fun initData() {
        when (getStoreInfo().is_food) {
            //餐饮
            1 -> {
            }
            2 -> {
            }
        }
    }

    fun initOtherGoodsRecyclerView() {

        // The divider has zero skip counts and zero margins, so every row, first and last
        // included, gets a full-width line.
        findViewById<RecyclerView>(R.id.rvOtherGoods).addItemDecoration(BGADivider.newDrawableDivider(R.drawable.base_divider_line_1).setStartSkipCount(0).setEndSkipCount(0)
            .setMarginLeftResource(R.dimen.qb_px_0).setMarginRightResource(R.dimen.qb_px_0))
        findViewById<RecyclerView>(R.id.rvOtherGoods).setHasFixedSize(true)
        // Nested scrolling is off, so the list scrolls together with its enclosing page.
        findViewById<RecyclerView>(R.id.rvOtherGoods).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvOtherGoods).isFocusableInTouchMode = false
        findViewById<RecyclerView>(R.id.rvOtherGoods).layoutManager = LinearLayoutManager(getContext())

        mOtherGoodsAdapter = OtherGoodsAdapter(findViewById(R.id.rvOtherGoods))
        findViewById<RecyclerView>(R.id.rvOtherGoods).adapter = mOtherGoodsAdapter
        findViewById<RecyclerView>(R.id.rvOtherGoods).itemAnimator = DefaultItemAnimator()

        mOtherGoodsAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int) {
                // The item is looked up by the clicked position; remark_layout is the only child
                // registered as clickable in the adapter.
                val resp = mOtherGoodsAdapter!!.data[position]
                if (childView.id == R.id.remark_layout) {
                    val notceDialog = StoreOtherGoodsRuleDialog(getContext())
                    notceDialog.show()
                    notceDialog.setContentMessage(resp.prnotice)
                }
            }
        })

        mOtherGoodsAdapter!!.setFunClickListener(object : OtherGoodsAdapter.IFunClickListener {
            override fun onJiaClick(position: Int, item: FoodResp) {
                BaseStoreCartUtil.getInstance().addFood(item)
                // The "update-Amount" payload makes the adapter refresh only the quantity text
                // instead of rebinding the whole row.
                mOtherGoodsAdapter!!.notifyItemChanged(position, "update-Amount")
                updateTotalPrice()
                // The chosen coupon is dropped and the list is refetched without opening the
                // dialog, because the new total is the coupon threshold.
                mSelectCoupon = null
                onLoadCouponListAction(false)
            }

            override fun onJianClick(position: Int, item: FoodResp) {
                // A quantity of 1 is the floor here, so an item cannot leave the cart from this
                // screen.
                if (BaseStoreCartUtil.getInstance().getFoodAmount(item) == 1) {
                    return
                }
                BaseStoreCartUtil.getInstance().removeFood(item)
                mOtherGoodsAdapter!!.notifyItemChanged(position, "update-Amount")
                updateTotalPrice()
                mSelectCoupon = null
                onLoadCouponListAction(false)
            }
        })

        //初始化
        findViewById<LinearLayout>(R.id.food_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.entertainment_layout).visibility = View.VISIBLE
        val list = BaseStoreCartUtil.getInstance().cartFoodList
        // With an empty cart, the goods list, pay price and second coupon row are hidden, and no
        // coupon request is made.
        if (list.size == 0) {
            findViewById<LinearLayout>(R.id.other_goods_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.payprice_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.coupon_layout2).visibility = View.GONE
            findViewById<View>(R.id.v_coupon2).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.other_goods_layout).visibility = View.VISIBLE
            mOtherGoodsAdapter!!.setData(list)
            findViewById<LinearLayout>(R.id.payprice_layout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.coupon_layout2).visibility = View.VISIBLE
            findViewById<View>(R.id.v_coupon2).visibility = View.VISIBLE
            updateTotalPrice()
            onLoadCouponListAction(false)
        }
    }

    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContext())

        mFoodAdapter = FoodAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mFoodAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        //初始化
        findViewById<LinearLayout>(R.id.food_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.payprice_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.entertainment_layout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.other_goods_layout).visibility = View.GONE

        findViewById<MediumTextView>(R.id.text_store_name).text = getStoreInfo().title
        updateTotalPrice()
        // Written after updateTotalPrice so it shows the current cart total; unlike the pay price,
        // it has no currency sign.
        findViewById<MediumTextView>(R.id.text_total_price).text = stringToFormat(mTotalPrice.toString())
        val list = BaseStoreCartUtil.getInstance().cartFoodList
        mFoodAdapter!!.setData(list)
        // Fetches the coupon count label once on entry without opening the dialog.
        onLoadCouponListAction(false)
    }

    /**
     * Read-only rows for food orders: title, price with ￥, image, and an "x N" quantity read from
     * the cart.
     */
    class FoodAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<FoodResp>(recyclerView, R.layout.act_store_submit_booking_item) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: FoodResp) {
            helper.setText(R.id.text_title, model.title)
            helper.setText(R.id.text_price, "￥" + model.stringToFormat(model.new_price.toString()))
            val img = helper.getImageView(R.id.img_goods)
            ImageUtil.getInstance().loadImage(mContext, img, model.imgurl)
            // The quantity comes from the cart rather than the model, so it reflects the cart's
            // count at bind time.
            helper.setText(R.id.text_amount, "x " + BaseStoreCartUtil.getInstance().getFoodAmount(model).toString())
        }
    }

    /**
     * Rows for other-goods orders with plus and minus buttons. Binding happens in the
     * onBindViewHolder overrides, which is why fillData is empty.
     */
    class OtherGoodsAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<FoodResp>(recyclerView, R.layout.act_store_submit_booking_other_item) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.remark_layout)
        }

        // Binding is done in onBindViewHolder
        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: FoodResp) {
        }

        override fun onBindViewHolder(viewHolder: BGARecyclerViewHolder, position: Int, payloads: MutableList<Any>) {
            // An empty payload list means a full bind. Any payload, such as "update-Amount",
            // updates only the quantity text and keeps the existing click listeners.
            if (payloads.isEmpty()) {
                this.onBindViewHolder(viewHolder, position)
            } else {
                val item = mData[position]
                viewHolder.viewHolderHelper.setText(R.id.text_amount, BaseStoreCartUtil.getInstance().getFoodAmount(item).toString())
            }
        }

        override fun onBindViewHolder(viewHolder: BGARecyclerViewHolder, position: Int) {
            val model: FoodResp = mData[position]
            val helper = viewHolder.viewHolderHelper
            helper.setText(R.id.text_title, model.title)
            helper.setText(R.id.text_price, model.stringToFormat(model.new_price.toString()))
            val img = helper.getImageView(R.id.img_goods)
            ImageUtil.getInstance().loadImage(mContext, img, model.imgurl)
            helper.setText(R.id.text_amount, BaseStoreCartUtil.getInstance().getFoodAmount(model).toString())

            // These listeners capture the position and model from this full bind and forward them
            // to mListener; taps do nothing while no listener is set.
            helper.getImageView(R.id.img_jia).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    mListener?.onJiaClick(position, model)
                }
            })

            helper.getImageView(R.id.img_jian).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    mListener?.onJianClick(position, model)
                }
            })
        }

        var mListener: IFunClickListener? = null

        /**
         * Called from img_jia and img_jian taps with the row position and its item; the activity
         * edits the cart and refreshes totals.
         */
        public interface IFunClickListener {
            fun onJiaClick(position: Int, item: FoodResp)
            fun onJianClick(position: Int, item: FoodResp)
        }

        fun setFunClickListener(listener: IFunClickListener) {
            this.mListener = listener
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the remark screen's result with code 9999 is handled; data and its extras must be
        // present, or the !! calls throw.
        if (requestCode == 8888 && resultCode == 9999) {
            val bundle = data!!.extras
            val remark = bundle!!.getString("remark")
            // The remark goes to the label that matches the store type, which is the same label
            // submit reads for that type.
            when (getStoreInfo().is_food) {
                1 -> {
                    //餐饮
                    findViewById<RegularTextView>(R.id.text_remark).text = remark
                }
                3 -> {
                    findViewById<RegularTextView>(R.id.text_remark2).text = remark
                }
            }
        }
    }

    /**
     * Reads the store from the intent on every call. A missing extras bundle throws, and a missing
     * or wrongly typed "storeInfo" fails the cast.
     */
    fun getStoreInfo(): StoreResp {
        val bundle = intent.extras!!
        return bundle.getSerializable("storeInfo") as StoreResp
    }

    fun getUserName(): String {
        // Trimmed, so input made only of spaces counts as empty in the submit checks.
        return findViewById<RegularEditView>(R.id.edit_username).text.toString().trim()
    }

    fun getUserMoblie(): String {
        return findViewById<RegularEditView>(R.id.edit_moblie).text.toString().trim()
    }

    /**
     * Not trimmed; holds whatever the time dialog last wrote.
     */
    fun getSubscribeTime(): String {
        return findViewById<RegularTextView>(R.id.text_time).text.toString()
    }

    fun getRemark(): String {
        return findViewById<RegularTextView>(R.id.text_remark).text.toString()
    }

    fun getRemark2(): String {
        return findViewById<RegularTextView>(R.id.text_remark2).text.toString()
    }

    /**
     * Builds product_info as a JSON array with one id and quantity per cart item, e.g. one item
     * with id 12 and quantity 3 gives [{"product_id":12,"num":3}]. An empty cart gives an empty
     * string, not "[]".
     */
    fun getFoodInfo(): String {
        val list = BaseStoreCartUtil.getInstance().cartFoodList
        if (list.size == 0) {
            return ""
        }
        val jsonArray = JSONArray()
        for (food in list) {
            val jsonObj = JSONObject()
            jsonObj.put("product_id", food.id)
            jsonObj.put("num", BaseStoreCartUtil.getInstance().getFoodAmount(food))
            jsonArray.put(jsonObj)
        }
        return jsonArray.toString()
    }

    fun updateTotalPrice() {
        // Resets the shown pay price to the undiscounted total, so a coupon discount shows again
        // only after a coupon is chosen again.
        mTotalPrice = BaseStoreCartUtil.getInstance().cartTotal
        setPayPrice(mTotalPrice)
    }

    fun setPayPrice(price: Double) {
        // Every pay price update goes through here and gets a ￥ prefix.
        findViewById<BoldTextView>(R.id.text_pay_price).text = "￥" + stringToFormat(price.toString())
    }

    /**
     * Shown instead of submitting when WeChat pay is chosen but WeChat is not installed.
     */
    fun showErrorDialog() {
        val dialog = TipsDialog(getContext())
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("请先下载微信APP，才能使用微信支付")
    }

    private fun showCouponDialog(couponList: ArrayList<CouponResp>) {
        // An empty list only gives a toast, so the dialog never opens with nothing to choose.
        if (couponList.size == 0) {
            showToast("无可用优惠券")
            return
        }
        if (mCouponDialog == null) {
            mCouponDialog = OrderSubmitCouponDialog(getContext(), object : OrderSubmitCouponDialog.OnClick {
                override fun click(coupon: CouponResp?) {
                    mSelectCoupon = coupon
                    // A null coupon means no coupon: both labels say so and the full total is
                    // shown. Unlike the other branch, this one does not call dismiss.
                    if (coupon == null) {
                        findViewById<RegularTextView>(R.id.text_coupon).text = "不使用优惠券"
                        findViewById<RegularTextView>(R.id.text_coupon2).text = "不使用优惠券"
                        setPayPrice(mTotalPrice)
                    } else {
                        findViewById<RegularTextView>(R.id.text_coupon).text = "-￥" + stringToFormat(coupon.`val`.toString())
                        findViewById<RegularTextView>(R.id.text_coupon2).text = "-￥" + stringToFormat(coupon.`val`.toString())
                        // The pay price is the total minus the coupon value, e.g. a total of 100.0
                        // with a value of 20.0 gives 80.0 before formatting.
                        setPayPrice(mTotalPrice - coupon.`val`)
                        mCouponDialog!!.dismiss()
                    }
                }
            })
        }
        //设置选中的优惠券
        if (mSelectCoupon != null) {
            // The list is fetched fresh each time, so the earlier choice is marked again by
            // matching id; only the first match is marked.
            for (coupon in couponList) {
                if (coupon.id == mSelectCoupon!!.id) {
                    coupon.isSelect = true
                    break
                }
            }
        }
        mCouponDialog!!.show()
        // The list is set after show on every opening, so the dialog reflects the latest fetch.
        mCouponDialog!!.setCouponList(couponList)
    }

    private fun showChoosePayTypeDialog() {
        if (mPayTypeDialog == null) {
            mPayTypeDialog = StoreBookingPayTypeDialog(getContext(), object : StoreBookingPayTypeDialog.OnClick {
                override fun click(payType: Int) {
                    // Pay type 2 needs WeChat installed. If it is absent, the error dialog shows,
                    // mPayType keeps its old value and nothing is submitted.
                    if (payType == 2) {
                        //微信支付
                        if (!UMShareAPI.get(getContext()).isInstall(this@StoreSubmitBookingAct, SHARE_MEDIA.WEIXIN)) {
                            showErrorDialog()
                            return
                        }
                    }
                    mPayType = payType
                    // Loading stays up through onSubmitAction's request and is hidden in that
                    // request's onRequestFinish.
                    showLoading("")
                    onSubmitAction()
                }
            })
            mPayTypeDialog!!.show()
        } else {
            mPayTypeDialog!!.show()
        }
    }

    /**
     * 优惠券
     */
    private fun onLoadCouponListAction(isShow: Boolean) {
        showLoading("")
        val params = HashMap<String, String>()
        // uid and token identify the user; type is fixed at "1".
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["type"] = "1"
        // The undiscounted total is the threshold, written with Double.toString, e.g. 58.0 is sent
        // as "58.0". It is "0.0" if the total was never computed.
        params["manzu"] = mTotalPrice.toString()
        params["c_type"] = getStoreInfo().is_food.toString()
        params["shop_id"] = getStoreInfo().id.toString()
        onRequestAction(HttpUrls.COUPON_MINE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val data = JSONObject(response).optString("data")
                // The data field is parsed as a coupon list; a null result becomes an empty list,
                // so the count is 0.
                val dataList = Gson().fromJson<ArrayList<CouponResp>>(data, object : TypeToken<List<CouponResp>>() {}.type)
                val list = dataList ?: ArrayList()
                // Label example: three coupons give "可用3张优惠券".
                val couponText = if (list.size == 0) {
                    "无可用优惠券"
                } else {
                    "可用" + list.size + "张优惠券"
                }
                // Only store types 1 and 3 have a label to update; the fetched list still reaches
                // the dialog for any type.
                when (getStoreInfo().is_food) {
                    1 -> {
                        //餐饮
                        findViewById<RegularTextView>(R.id.text_coupon).text = couponText
                    }
                    3 -> {
                        findViewById<RegularTextView>(R.id.text_coupon2).text = couponText
                    }
                }
                //显示优惠券
                if (isShow) {
                    showCouponDialog(list)
                }
            }
            // Hides the loading shown at the start of this method, whether the request succeeded
            // or failed.
            override fun onRequestFinish() {
                hideLoading()
            }
            override fun onRequestError(response: String) {
            }
        })
    }

    /**
     * 提交订单
     */
    private fun onSubmitAction() {
        val id = getStoreInfo().id
        // A store id of -1 stops submission with a toast before any request is sent.
        if (id == -1) {
            showToast("商家id有误")
            return
        }
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["shop_id"] = id.toString()
        params["order_user"] = getUserName()
        params["order_mobile"] = getUserMoblie()
        params["order_date"] = getSubscribeTime()
        params["person_num"] = mAmount
        params["pay_type"] = mPayType.toString()
        params["product_info"] = getFoodInfo()
        // No coupon is sent as coupon_id "0".
        if (mSelectCoupon == null) {
            params["coupon_id"] = "0"
        } else {
            params["coupon_id"] = mSelectCoupon!!.id.toString()
        }

        // The store type picks order_type and which remark label is sent. Type 1 sends order_type
        // "1" with the food remark, type 3 sends "2" with the second remark, and other types send
        // neither key.
        when (getStoreInfo().is_food) {
            1 -> {
                //餐饮
                params["order_type"] = "1"
                params["remark"] = getRemark()
            }
            3 -> {
                params["order_type"] = "2"
                params["remark"] = getRemark2()
            }
        }
        onRequestAction(HttpUrls.STORE_ADD_ORDER_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                val data = JSONObject(response).getString("data")
                // getString throws if data is missing; a null parse result gives a toast and stops
                // here.
                val prepayResp = Gson().fromJson<OrderPrepayResp>(data, OrderPrepayResp::class.java)
                if (prepayResp == null) {
                    showToast("订单信息有误")
                    return
                }
                // The order id and number are stored in the shared PayContact fields before
                // branching, so both payment paths have them set.
                PayContact.ORDER_ID = prepayResp.order_id
                PayContact.ORDER_NUMBER = prepayResp.order_number
                //线下支付
                if (mPayType == 3) {
                    PayContact.ORDER_TYPE = 3
                    val bundle = Bundle()
                    bundle.putInt("payType", 1)
                    onIntent(WXPayEntryActivity::class.java, bundle)
                    return
                }
                onPayOrderAction(prepayResp)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

    /**
     * 支付订单
     */
    private fun onPayOrderAction(order: OrderPrepayResp) {
        // Shows loading again, since the submit request's onRequestFinish hides it.
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["order_number"] = order.order_number
        params["pay_type"] = mPayType.toString()

        // data_type and screen_type are fixed values, and version comes from Configs.
        params["data_type"] = "1"
        params["screen_type"] = "2"
        params["version"] = Configs.BaseKey.VERSION_CODE
        onRequestAction(HttpUrls.STORE_ORDER_PAY_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                hideLoading()
                //线下支付
                if (mPayType == 3) {
                    return
                }
                // The raw data string goes unparsed to PayUtils.onPayAction together with the
                // chosen pay type.
                val data = JSONObject(response).getString("data")
                // PayUtils is built with this activity, the fixed value 3 and an Alipay callback.
                // Success opens WXPayEntryActivity with payType 1, and failure toasts the result
                // memo.
                val payUtils = PayUtils(this@StoreSubmitBookingAct, 3, object : IAliPayCallback {
                    override fun aliPaySuccess() {
                        val bundle = Bundle()
                        bundle.putInt("payType", 1)
                        onIntent(WXPayEntryActivity::class.java, bundle)
                    }
                    override fun aliPayFail(result: AliPayResult) {
                        showToast(result.memo)
                    }
                })
                payUtils.onPayAction(mPayType, data)
            }

            // Hides loading when the request ends, which also covers the error path, since
            // onRequestError does nothing.
            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })
    }
}
