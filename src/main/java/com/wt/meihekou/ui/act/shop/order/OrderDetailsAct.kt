/*
 * Shows one shop order's details screen: it fetches the order by the id in the launching intent,
 * parses the response's data field into an OrderBean, and renders the header, address, prices,
 * time rows, product list and action buttons from the order's status number. mOrderDetails is the
 * state shared by the button handlers, the product adapter's child-click handler and the
 * countdown, so those paths assume a load has already succeeded. For status 1 a TimingThread calls
 * onLoading with a 1000 ms delay, and each call redraws the countdown from mCurrentTime and takes
 * one second off it. Cancel and confirm-receipt reload the details after the request, and delete
 * closes the screen with RESULT_OK. Child screens opened with request code 8888 trigger a reload
 * in onActivityResult when they return.
 */
package com.wt.meihekou.ui.act.shop.order

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.shop.order.OrderDetailsProductAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentItemResp
import com.wt.meihekou.http.resp.LogisticsResp
import com.wt.meihekou.http.resp.OrderBean
import com.wt.meihekou.http.resp.OrderPrepayResp
import com.wt.meihekou.http.resp.OrderProductBean
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.shop.ShopDetailsAct
import com.wt.meihekou.utils.dialog.TipsDialog

import java.util.HashMap

import org.json.JSONObject

/**
 * 订单详情
 */
class OrderDetailsAct : ProAct(), TimingThread.ITimingThreadListener {

    /**
     * Only a successful loadOrderDetailsAction fills this, so it is null until then. The button
     * and list handlers read it with !!, so they rely on a load having finished first.
     */
    var mOrderDetails: OrderBean? = null
    //设配器
    var mProductAdapter: OrderDetailsProductAdapter? = null

    //定时器线程，用于支付倒计时
    private var timingThread: TimingThread? = null
    //剩余支付时间（秒）
    private var mCurrentTime: Long? = 0

    /**
     * Supplies the layout resource for this screen.
     */
    override fun getLayoutId(): Int {
        return R.layout.act_order_details
    }

    /**
     * Sets the title and wires pull-to-refresh and the product list. The scroll content stays
     * hidden until the first successful load, when loadOrderDetailsAction makes it visible.
     */
    override fun initView() {

        setTitle("订单详情")
        initRefrashLayout()
        initRecyclerView()
        var scrollView = findViewById<NestedScrollView>(R.id.nestedScrollView)
        scrollView.visibility = View.GONE

    }

    /**
     * Binds the bottom action buttons. setOrderStatus decides which of them are visible for each
     * status, so each handler assumes the order is already loaded.
     */
    override fun initListener() {
        //物流
        findViewById<MediumTextView>(R.id.text_wuliu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both logistics entry points pass the same two extras, the order id and the order
                // number, to OrderLogisticsAct.
                var bundle=Bundle()
                bundle.putInt("orderId",mOrderDetails!!.getId())
                bundle.putString("orderNumber",mOrderDetails!!.getOrder_number())
                onIntent(OrderLogisticsAct::class.java,bundle)
            }

        })
        //更多物流
        findViewById<ImageView>(R.id.order_status_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the same extras as the text_wuliu button, so either entry opens the same
                // logistics screen.
                var bundle=Bundle()
                bundle.putInt("orderId",mOrderDetails!!.getId())
                bundle.putString("orderNumber",mOrderDetails!!.getOrder_number())
                onIntent(OrderLogisticsAct::class.java,bundle)
            }
        })
        //删除订单
        findViewById<MediumTextView>(R.id.text_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var dialog= TipsDialog(getContext())
                dialog.show()
                dialog.setTipsTitle("温馨提示")
                dialog.setTips("确定要删除该订单吗？")
                dialog.setOnClickListener(object : TipsDialog.OnClick {
                    override fun click(view: View) {
                        // The request runs only when the dialog's tv_confirm view is clicked. Any
                        // other view id reported by the dialog does nothing here.
                        when (view.id) {
                            R.id.tv_confirm -> {
                                // onOperationOrderAction detects a successful delete from the
                                // server message and then closes this screen.
                                onOperationOrderAction(HttpUrls.ORDER_DELETE_URL)
                            }
                        }
                    }
                })
            }
        })
        //取消订单
        findViewById<MediumTextView>(R.id.text_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var dialog= TipsDialog(getContext())
                dialog.show()
                dialog.setTipsTitle("温馨提示")
                dialog.setTips("确定要取消该订单吗？")
                dialog.setOnClickListener(object : TipsDialog.OnClick {
                    override fun click(view: View) {
                        when (view.id) {
                            R.id.tv_confirm -> {
                                // Cancel uses the same request path as delete. Its success message
                                // is not the delete phrase, so the details are reloaded and the
                                // status and buttons re-render.
                                onOperationOrderAction(HttpUrls.ORDER_CANCEL_URL)
                            }
                        }
                    }
                })
            }
        })
        //再次购买
        findViewById<MediumTextView>(R.id.text_buy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

            }
        })
        //确认收货
        findViewById<MediumTextView>(R.id.text_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Confirming is blocked while any product has after-sale status 1. For example, a
                // list with statuses 0, 1, 0 stops at the second item and shows the toast instead
                // of the dialog.
                var isConfirm=true
                for (bean in mOrderDetails!!.getProduct_list()){
                    if(bean.getAfter_info().getAfter_status()==1){
                        isConfirm=false
                        break
                    }
                }
                if(isConfirm){
                    var dialog= TipsDialog(getContext())
                    dialog.show()
                    dialog.setTipsTitle("温馨提示")
                    dialog.setTips("请务必确认您已经收到货，确认收货后不可退款")
                    dialog.setOnClickListener(object : TipsDialog.OnClick {
                        override fun click(view: View) {
                            when (view.id) {
                                R.id.tv_confirm -> {
                                    if(isConfirm){
                                        // Posts to the accept URL. On success the details are
                                        // reloaded and the screen re-renders for the new status.
                                        onOperationOrderAction(HttpUrls.ORDER_ACCEPT_URL)
                                    }
                                }
                            }
                        }
                    })
                }else{
                    showToast("您当前有商品在售后中，不能确认收货")
                }
            }
        })
        //去付款
        findViewById<MediumTextView>(R.id.text_pay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Builds the prepay object for the pay screen from the loaded order: number, id,
                // uid, pay price, remaining pay time and type_arr.
                var data=OrderPrepayResp()
                data.setOrder_number(mOrderDetails!!.getOrder_number())
                data.setOrder_id(mOrderDetails!!.getId())
                data.setUid(mOrderDetails!!.getUid())
                data.setPay_price(mOrderDetails!!.getPay_price())
                data.setZfend_time(mOrderDetails!!.getZfend_time())
                data.setType_arr(mOrderDetails!!.getType_arr())

                var bundle=Bundle()
                bundle.putSerializable("prepayOrder",data)
                bundle.putInt("dataType",2)
                // Request code 8888 makes onActivityResult reload the order when the pay screen
                // returns, whatever result it sets.
                onIntentForResult(OrderPayAct::class.java,bundle, 8888)
            }
        })
    }

    /**
     * The first load shows the loading overlay. Pull-to-refresh calls loadOrderDetailsAction
     * without it and relies on the refresh header instead.
     */
    override fun initData() {
        showLoading("")
        loadOrderDetailsAction()
    }

    //返回数据处理
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from a screen opened with 8888 reloads the order, regardless of resultCode or
        // data. Those screens are pay, refund apply, refund details, add comment and shop details.
        if(requestCode==8888){
            showLoading("")
            loadOrderDetailsAction()
        }
    }

    /**
     * 下拉刷新
     */
    fun initRefrashLayout(){
        // Pull-to-refresh re-fetches the order. onRequestFinish in loadOrderDetailsAction ends the
        // refresh animation.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                loadOrderDetailsAction()
            }
        })
    }

    /**
     * recyclerView配置
     */
    fun initRecyclerView(){
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(getContext())
        mProductAdapter = OrderDetailsProductAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter=mProductAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator= DefaultItemAnimator()

        // Handles only clicks on text_after_status. The action depends on the order status and on
        // the item's after-sale status.
        mProductAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                // The position indexes the adapter's current data. setOrderStatus replaces that
                // data with the order's product list on each load.
                var data = mProductAdapter!!.getData().get(position) as OrderProductBean
                var orderStatus=mOrderDetails!!.getOrder_status_info().getStatus()
                var orderType=mOrderDetails!!.getOrder_type()
                var afterStatus=data.getAfter_info().getAfter_status()
                var productId=data.getProduct_id()
                var orderId=data.getOrder_id()
                var orderListId=data.getId()
                var payPrice=data.getPay_price()
                var isComment=data.getIs_comment()

                when (childView!!.id) {
                    //售后处理
                    R.id.text_after_status->{
                        // For status 2 or 3, after-sale 0 opens the refund application and 1 to 3
                        // open refund details. Any other after-sale value does nothing.
                        if(orderStatus==2||orderStatus==3){
                            if(afterStatus==0){//未申请售后
                                var bundle=Bundle()
                                bundle.putInt("orderStatus",orderStatus)
                                bundle.putInt("pId",productId)
                                bundle.putInt("orderId",orderId)
                                bundle.putInt("orderListId",orderListId)
                                var infoJson=data.getInfo_json()
                                bundle.putDouble("payPrice",infoJson.getOnesum_price())
                                // The refund form receives the info_json single-item sum price as
                                // payPrice, not the item's pay_price read above.
                                onIntentForResult(OrderRefundApplyAct::class.java,bundle,8888)
                            }else if(afterStatus==1||afterStatus==2||afterStatus==3){//申请售后
                                var bundle=Bundle()
                                bundle.putInt("orderId",orderId)
                                bundle.putInt("orderListId",orderListId)
                                onIntentForResult(OrderRefundDetailsAct::class.java,bundle,8888)
                            }
                        }else if(orderStatus==6){//交易关闭
                            // Status 6 always opens refund details, whatever the item's after-sale
                            // status.
                            var bundle=Bundle()
                            bundle.putInt("orderId",orderId)
                            bundle.putInt("orderListId",orderListId)
                            onIntentForResult(OrderRefundDetailsAct::class.java,bundle,8888)
                        }else if(orderStatus==4||orderStatus==5){//待评价、交易成功
                            // For status 4 or 5, an item with no after-sale opens the comment
                            // screens, and any other after-sale value opens refund details.
                            if(afterStatus==0){//未申请售后
                                var infoJson=data.getInfo_json()
                                var commentItem=CommentItemResp()
                                commentItem.setCommentType(1)
                                commentItem.setCommentReturnId(productId)
                                commentItem.setCommentOrderId(orderId)
                                commentItem.setItemTitle(infoJson.getTitle())
                                commentItem.setItemImgUrl(infoJson.getImgurl())
                                commentItem.setItemPrice(data.getNew_price())
                                commentItem.setItemNum(data.getNum())
                                var bundle=Bundle()
                                bundle.putSerializable("commentItem",commentItem)
                                // is_comment 0 opens the add-comment form for result, so a new
                                // comment reloads the order. Any other value opens the read-only
                                // comment screen with the same bundle.
                                if(isComment==0){//评论
                                    onIntentForResult(OrderCommentAddAct::class.java,bundle,8888)
                                }else{//查看评论
                                    onIntent(OrderCommentAct::class.java,bundle)
                                }
                            }else{
                                var bundle=Bundle()
                                bundle.putInt("orderId",orderId)
                                bundle.putInt("orderListId",orderListId)
                                onIntentForResult(OrderRefundDetailsAct::class.java,bundle,8888)
                            }
                        }else if(orderStatus==-1){//查看商品
                            // Status -1 opens the product page with the id from info_json rather
                            // than product_id. Statuses not matched by any branch ignore the
                            // click.
                            var infoJson=data.getInfo_json()
                            var bundle=Bundle()
                            bundle.putInt("pId",infoJson.getId())
                            onIntentForResult(ShopDetailsAct::class.java,bundle,8888)
                        }
                    }
                }
            }
        })
    }

    /**
     * Reads the orderId extra and returns 0 when the intent has no extras or lacks the key.
     * loadOrderDetailsAction then sends that 0 as order_id.
     */
    fun getOrderId():Int{
        var bundle=getIntent().getExtras()
        if(bundle==null){
            return 0
        }
        return bundle!!.getInt("orderId",0)
    }
    /**
     * Reads the afterType extra the same way, defaulting to 0 when there are no extras or no key.
     */
    fun getOrderAfterType():Int{
        var bundle=getIntent().getExtras()
        if(bundle==null){
            return 0
        }
        return bundle!!.getInt("afterType",0)
    }

    /***
     * 数据设置
     */
    fun setOrderStatus(){

        // Runs after a successful response. A null parse result shows a toast and closes the
        // screen after one second without touching any view.
        if(mOrderDetails==null){
            showToast("订单详情有误")
            Handler().postDelayed({finish()}, 1000)
            return
        }
        //设置收获人地址
        var deliveryType=mOrderDetails!!.getOrder_type()
        // Delivery types 1, 2 and 3 show the recipient, address and freight rows. Any other type
        // hides all three.
        if(deliveryType==1||deliveryType==2||deliveryType==3){
            findViewById<LinearLayout>(R.id.address_layout).visibility= View.VISIBLE
            findViewById<MediumTextView>(R.id.text_user).setText(mOrderDetails!!.getOrder_user()+"  "+mOrderDetails!!.getOrder_mobile())
            findViewById<MediumTextView>(R.id.text_address).setText(mOrderDetails!!.getAddress())
            findViewById<RelativeLayout>(R.id.freight_price_layout).visibility= View.VISIBLE
            // Each amount is formatted from its toString form through stringToFormat and prefixed
            // with the currency sign. Deductions below also get a minus sign.
            findViewById<RegularTextView>(R.id.text_freight_price).setText("￥"+stringToFormat(mOrderDetails!!.getSend_price().toString()))
        }else{
            findViewById<LinearLayout>(R.id.address_layout).visibility= View.GONE
            findViewById<RelativeLayout>(R.id.freight_price_layout).visibility= View.GONE
        }
        //下单时间
        findViewById<RelativeLayout>(R.id.create_time_layout).visibility= View.VISIBLE
        findViewById<RegularTextView>(R.id.text_create_time).setText(mOrderDetails!!.getCreate_date())
        //支付时间
        findViewById<View>(R.id.pay_time_line).visibility= View.GONE
        // The pay, close and completion rows are filled here but hidden. Each status branch below
        // reveals only the rows that apply, so a refresh never keeps rows from a previous status.
        findViewById<RelativeLayout>(R.id.pay_time_layout).visibility= View.GONE
        findViewById<RegularTextView>(R.id.text_pay_time).setText(mOrderDetails!!.getPay_time())
        //关闭时间
        findViewById<View>(R.id.close_time_line).visibility= View.GONE
        findViewById<RelativeLayout>(R.id.close_time_layout).visibility= View.GONE
        findViewById<RegularTextView>(R.id.text_close_time).setText(mOrderDetails!!.getClose_time())
        //完成时间
        findViewById<View>(R.id.complete_time_line).visibility= View.GONE
        findViewById<RelativeLayout>(R.id.complete_time_layout).visibility= View.GONE
        findViewById<RegularTextView>(R.id.text_complete_time).setText(mOrderDetails!!.getEnd_time())

        var orderStatusInfo=mOrderDetails!!.getOrder_status_info()
        //商品列表
        mProductAdapter!!.setOrderStatus(orderStatusInfo.getStatus())
        // The adapter receives the status first and then the product list. The child-click handler
        // later indexes this same list by position.
        mProductAdapter!!.setData(mOrderDetails!!.getProduct_list())
        //商品价格
        findViewById<RegularTextView>(R.id.text_product_price).setText("￥"+stringToFormat(mOrderDetails!!.getTotal_price().toString()))
        //优惠券
        findViewById<RegularTextView>(R.id.text_coupons_price).setText("-￥"+stringToFormat(mOrderDetails!!.getCoupon_price().toString()))
        //余额
        findViewById<RegularTextView>(R.id.text_balance_price).setText("-￥"+stringToFormat(mOrderDetails!!.getYue_price().toString()))
        // The total row shows the server's pay_price as is, not a sum of the product, freight,
        // coupon and balance rows.
        findViewById<RegularTextView>(R.id.text_total_price).setText("￥"+stringToFormat(mOrderDetails!!.getPay_price().toString()))
        findViewById<RegularTextView>(R.id.text_order_code).setText(mOrderDetails!!.getOrder_number())

        //拼团
        findViewById<LinearLayout>(R.id.spell_layout).visibility= View.GONE



        // Every action button is hidden first, and each branch below turns on its own subset. A
        // status outside the handled values leaves all of them hidden and keeps the previous
        // header.
        var orderStatus=orderStatusInfo.getStatus()
        var orderMemo2=orderStatusInfo.getMsg2()
        //物流
        findViewById<MediumTextView>(R.id.text_wuliu).visibility= View.GONE
        //删除订单
        findViewById<MediumTextView>(R.id.text_delete).visibility= View.GONE
        //取消订单
        findViewById<MediumTextView>(R.id.text_cancel).visibility= View.GONE
        //再次购买
        findViewById<MediumTextView>(R.id.text_buy).visibility= View.GONE
        //确认收货
        findViewById<MediumTextView>(R.id.text_confirm).visibility= View.GONE
        //去付款
        findViewById<MediumTextView>(R.id.text_pay).visibility= View.GONE

        //移除时间控件
        if(timingThread!=null){
            // Stops and drops any previous countdown before re-rendering, so a reload never leaves
            // two timers feeding onLoading.
            timingThread!!.stopThread()
        }
        timingThread=null

        // The branches cover statuses 1 to 7 and -1. Each sets the header colours, icon, title,
        // message, label image and visible rows and buttons for its status.
        when(orderStatus){
            1->{ //待付款
                findViewById<RelativeLayout>(R.id.status_layout).setBackgroundColor(Color.parseColor("#FFF5F6"))
                findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_pay)
                findViewById<BoldTextView>(R.id.text_order_status).setText("待付款")
                findViewById<BoldTextView>(R.id.text_order_status).setTextColor(Color.parseColor("#E54535"))

                // Seeds the countdown with zfend_time, which onLoading treats as whole seconds
                // remaining.
                mCurrentTime=mOrderDetails!!.getZfend_time()
                findViewById<ImageView>(R.id.img_order_status_label).setImageResource(R.mipmap.pic_order_status_pay_label)

                // The pending-payment state offers only the cancel and pay buttons.
                findViewById<LinearLayout>(R.id.fun_layout).visibility= View.VISIBLE
                findViewById<MediumTextView>(R.id.text_cancel).visibility= View.VISIBLE
                findViewById<MediumTextView>(R.id.text_pay).visibility= View.VISIBLE

                // Draws the first countdown text at once, before the timer's first tick, and takes
                // one second off the counter.
                onLoading()
                // timingThread is always null here because of the reset above. So each render of
                // this status creates a new thread with a 1000 ms delay and this activity as its
                // listener.
                if(timingThread==null){
                    timingThread= TimingThread()
                    timingThread!!.setThreadDelayMillis(1000)
                    timingThread!!.setLoadListener(this)
                }
                timingThread!!.startThread()
            }
            // The awaiting-shipment state shows a fixed message and the pay time row, with no
            // action buttons.
            2->{ //待发货
                findViewById<RelativeLayout>(R.id.status_layout).setBackgroundColor(Color.parseColor("#F1F6FF"))
                findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_send)
                findViewById<BoldTextView>(R.id.text_order_status).setText("等待发货")
                findViewById<BoldTextView>(R.id.text_order_status).setTextColor(Color.parseColor("#2B56D9"))
                findViewById<MediumTextView>(R.id.text_order_status_msg).setText("您已成功支付订单，请等待发货")

                findViewById<ImageView>(R.id.img_order_status_label).setImageResource(R.mipmap.pic_order_status_send_label)

                findViewById<View>(R.id.pay_time_line).visibility= View.VISIBLE
                findViewById<RelativeLayout>(R.id.pay_time_layout).visibility= View.VISIBLE
            }
            // The awaiting-receipt state adds the logistics arrow and the logistics and
            // confirm-receipt buttons.
            3->{ //待收货
                findViewById<RelativeLayout>(R.id.status_layout).setBackgroundColor(Color.parseColor("#F1F6FF"))
                findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_record)
                findViewById<BoldTextView>(R.id.text_order_status).setText("待收货")
                findViewById<BoldTextView>(R.id.text_order_status).setTextColor(Color.parseColor("#2B56D9"))

                // Shows the context text of the first logistics entry, or a placeholder message
                // when the list is empty.
                var logisticsInfo=mOrderDetails!!.getWuliu_info()
                if(logisticsInfo.size==0){
                    findViewById<MediumTextView>(R.id.text_order_status_msg).setText("暂无物流信息")
                }else{
                    var data=logisticsInfo.get(0) as LogisticsResp
                    findViewById<MediumTextView>(R.id.text_order_status_msg).setText(data.getContext())
                }
                findViewById<ImageView>(R.id.img_order_status_label).setImageResource(R.mipmap.pic_order_status_record_label)

                findViewById<ImageView>(R.id.order_status_more).visibility= View.VISIBLE

                findViewById<View>(R.id.pay_time_line).visibility= View.VISIBLE
                findViewById<RelativeLayout>(R.id.pay_time_layout).visibility= View.VISIBLE

                findViewById<LinearLayout>(R.id.fun_layout).visibility= View.VISIBLE
                findViewById<MediumTextView>(R.id.text_wuliu).visibility= View.VISIBLE
                findViewById<MediumTextView>(R.id.text_confirm).visibility= View.VISIBLE
            }
            // Shows the same logistics text as status 3, plus the completion time and the
            // logistics and delete buttons.
            4->{ //待评论
                findViewById<RelativeLayout>(R.id.status_layout).setBackgroundColor(Color.parseColor("#F1F6FF"))
                findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_comment)
                findViewById<BoldTextView>(R.id.text_order_status).setText("待评价")
                findViewById<BoldTextView>(R.id.text_order_status).setTextColor(Color.parseColor("#2B56D9"))

                var logisticsInfo=mOrderDetails!!.getWuliu_info()
                if(logisticsInfo.size==0){
                    findViewById<MediumTextView>(R.id.text_order_status_msg).setText("暂无物流信息")
                }else{
                    var data=logisticsInfo.get(0) as LogisticsResp
                    findViewById<MediumTextView>(R.id.text_order_status_msg).setText(data.getContext())
                }
                findViewById<ImageView>(R.id.img_order_status_label).setImageResource(R.mipmap.pic_order_status_comment_label)

                findViewById<View>(R.id.pay_time_line).visibility= View.VISIBLE
                findViewById<RelativeLayout>(R.id.pay_time_layout).visibility= View.VISIBLE

                findViewById<View>(R.id.complete_time_line).visibility= View.VISIBLE
                findViewById<RelativeLayout>(R.id.complete_time_layout).visibility= View.VISIBLE

                findViewById<LinearLayout>(R.id.fun_layout).visibility= View.VISIBLE
                findViewById<MediumTextView>(R.id.text_wuliu).visibility= View.VISIBLE
                findViewById<MediumTextView>(R.id.text_delete).visibility= View.VISIBLE
            }
            // Like status 4, but with a fixed thank-you message instead of logistics text.
            5->{ //交易成功
                findViewById<RelativeLayout>(R.id.status_layout).setBackgroundColor(Color.parseColor("#F1F6FF"))
                findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_success)
                findViewById<BoldTextView>(R.id.text_order_status).setText("交易成功")
                findViewById<BoldTextView>(R.id.text_order_status).setTextColor(Color.parseColor("#2B56D9"))

                findViewById<MediumTextView>(R.id.text_order_status_msg).setText("感谢您对本平台的支持，期待您的下次购物")

                findViewById<ImageView>(R.id.img_order_status_label).setImageResource(R.mipmap.pic_order_status_success_label)

                findViewById<View>(R.id.pay_time_line).visibility= View.VISIBLE
                findViewById<RelativeLayout>(R.id.pay_time_layout).visibility= View.VISIBLE

                findViewById<View>(R.id.complete_time_line).visibility= View.VISIBLE
                findViewById<RelativeLayout>(R.id.complete_time_layout).visibility= View.VISIBLE

                findViewById<LinearLayout>(R.id.fun_layout).visibility= View.VISIBLE
                findViewById<MediumTextView>(R.id.text_wuliu).visibility= View.VISIBLE
                findViewById<MediumTextView>(R.id.text_delete).visibility= View.VISIBLE
            }
            -1->{ //交易关闭
                // For a closed order, the pay time row appears only when pay_status is not 0. The
                // close time row and the delete button are always shown.
                findViewById<RelativeLayout>(R.id.status_layout).setBackgroundColor(Color.parseColor("#F4F4F4"))
                findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_circle_close)
                findViewById<BoldTextView>(R.id.text_order_status).setText("交易关闭")
                findViewById<BoldTextView>(R.id.text_order_status).setTextColor(Color.parseColor("#000000"))
                findViewById<MediumTextView>(R.id.text_order_status_msg).setText("订单已关闭")

                if(mOrderDetails!!.getPay_status()==0){
                    findViewById<View>(R.id.pay_time_line).visibility= View.GONE
                    findViewById<RelativeLayout>(R.id.pay_time_layout).visibility= View.GONE
                }else{
                    findViewById<View>(R.id.pay_time_line).visibility= View.VISIBLE
                    findViewById<RelativeLayout>(R.id.pay_time_layout).visibility= View.VISIBLE
                }

                findViewById<ImageView>(R.id.img_order_status_label).setImageResource(R.mipmap.pic_order_status_failed_label)

                findViewById<View>(R.id.close_time_line).visibility= View.VISIBLE
                findViewById<RelativeLayout>(R.id.close_time_layout).visibility= View.VISIBLE

                findViewById<LinearLayout>(R.id.fun_layout).visibility= View.VISIBLE
                //删除订单
                findViewById<MediumTextView>(R.id.text_buy).visibility= View.GONE
                findViewById<MediumTextView>(R.id.text_delete).visibility= View.VISIBLE
            }
            // The refund-closed order shows the pay and close times and only the delete button.
            6->{ //退款成功
                findViewById<RelativeLayout>(R.id.status_layout).setBackgroundColor(Color.parseColor("#F4F4F4"))
                findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_circle_close)
                findViewById<BoldTextView>(R.id.text_order_status).setText("交易关闭")
                findViewById<BoldTextView>(R.id.text_order_status).setTextColor(Color.parseColor("#000000"))
                findViewById<MediumTextView>(R.id.text_order_status_msg).setText("关闭原因：退款成功，订单已关闭")

                findViewById<ImageView>(R.id.img_order_status_label).setImageResource(R.mipmap.pic_order_status_failed_label)

                findViewById<View>(R.id.pay_time_line).visibility= View.VISIBLE
                findViewById<RelativeLayout>(R.id.pay_time_layout).visibility= View.VISIBLE

                findViewById<View>(R.id.close_time_line).visibility= View.VISIBLE
                findViewById<RelativeLayout>(R.id.close_time_layout).visibility= View.VISIBLE

                findViewById<LinearLayout>(R.id.fun_layout).visibility= View.VISIBLE
                findViewById<MediumTextView>(R.id.text_delete).visibility= View.VISIBLE
            }
            // The group-buy waiting state lists participant avatars in spell_layout, which was
            // hidden earlier in this method.
            7->{ //待成团
                findViewById<RelativeLayout>(R.id.status_layout).setBackgroundColor(Color.parseColor("#F1F6FF"))
                findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_group)
                findViewById<BoldTextView>(R.id.text_order_status).setText("待成团")
                findViewById<BoldTextView>(R.id.text_order_status).setTextColor(Color.parseColor("#2B56D9"))
                findViewById<MediumTextView>(R.id.text_order_status_msg).setText("您已成功支付订单，邀请好友成团更多优惠")

                findViewById<ImageView>(R.id.img_order_status_label).setImageResource(R.mipmap.pic_order_status_group_lable)

                findViewById<View>(R.id.pay_time_line).visibility= View.VISIBLE
                findViewById<RelativeLayout>(R.id.pay_time_layout).visibility= View.VISIBLE

                findViewById<LinearLayout>(R.id.spell_layout).visibility= View.VISIBLE
                var spellData=mOrderDetails!!.getSpell_user()
                var spellUser=spellData.getUser()
                // Removes the old avatars first, so a refresh does not append duplicates.
                findViewById<FlexboxLayout>(R.id.flexbox_user).removeAllViews()
                // An empty user list hides the group section again.
                if(spellUser.size==0){
                    findViewById<LinearLayout>(R.id.spell_layout).visibility= View.GONE
                }else{
                    for (data in spellUser){
                        // Inflates one item per user and loads its image from head_icon_url
                        // through ImageUtil.
                        var view = LayoutInflater.from(mContext).inflate(R.layout.item_order_details__spell_header_item, null)
                        ImageUtil.getInstance().loadImage(mContext,view.findViewById<BGAImageView>(R.id.order_details_spell_header_item_img),data.getHead_icon_url())
                        findViewById<FlexboxLayout>(R.id.flexbox_user).addView(view)
                    }
                }
            }
        }
    }

    /**
     * 更新时间线程
     */
    override fun onLoading() {

        // When the counter reaches zero the activity finishes. No cancel request is sent from
        // here.
        if(mCurrentTime!=null&&mCurrentTime==0L){
            finish()
        }

        // Each call renders the current value and then subtracts one, so one call per timer tick
        // counts down by seconds.
        var currentTime=mCurrentTime!!
        var currentFormat=getTimeFormat(currentTime)
        // For example, 3725 seconds renders as 01时02分05秒 inside the fixed sentence.
        var currentStr="请在"+currentFormat+"内完成支付，超时将自动取消"
        val builder = SpannableString(currentStr)
        //注意第二参数起始位置，设置第二节被选中文字的颜色
        val colorSpan = ForegroundColorSpan(Color.parseColor("#E54535"))
        // The coloured span starts at index 2, just after the two-character prefix, and ends after
        // the formatted time. A nine-character time such as 01时02分05秒 covers indices 2 to 11.
        builder.setSpan(colorSpan, 2, 2+currentFormat.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<MediumTextView>(R.id.text_order_status_msg).setText(builder)
        mCurrentTime=mCurrentTime!!-1

    }
    //秒转时间格式
    fun getTimeFormat(time:Long):String{
        // Splits the seconds into hours, minutes and seconds. For example, 3725 gives hours 1,
        // then 125 / 60 = 2 minutes and 125 % 60 = 5 seconds.
        val hours = time / 3600
        val minutes = (time % 3600) / 60
        val remaining_seconds = (time % 3600) % 60
        // Zero-pads each part below 10. Hours are not capped, so 360000 seconds gives a
        // three-digit 100; the span length in onLoading follows the actual string.
        return (if (hours<10) "0$hours" else "$hours") + "时" +
                (if (minutes<10) "0$minutes" else "$minutes") + "分" +
                (if (remaining_seconds<10) "0$remaining_seconds" else "$remaining_seconds") + "秒"
    }

    /***
     * 请求
     */
    //获取订单详情
    fun loadOrderDetailsAction(){
        // Sends uid and the intent's order id. No token is added here, unlike
        // onOperationOrderAction.
        val map: MutableMap<String, String> = HashMap()
        map["uid"] =getUId().toString()
        map["order_id"] =getOrderId().toString()
        onRequestAction(HttpUrls.ORDER_DETAILS_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                val obj = JSONObject(response)
                // Parses the order from the data key. A null result is handled at the top of
                // setOrderStatus.
                mOrderDetails=Gson().fromJson<OrderBean>(obj.optString("data"), OrderBean::class.java)
                setOrderStatus()
                // The content hidden in initView becomes visible only after a parse and render.
                var scrollView = findViewById<NestedScrollView>(R.id.nestedScrollView)
                scrollView.visibility = View.VISIBLE
            }
            override fun onRequestFinish() {
                hideLoading()
                // Clears the loading overlay and ends any pull-to-refresh.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                // Marks load-more as finished, because this screen loads a single order with no
                // further pages.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
            }
            override fun onRequestError(response: String?) {
            }
        })
    }

    //订单操作    取消订单、删除订单、确认收货
    fun onOperationOrderAction(url:String){
        // Shared by cancel, delete and confirm receipt; only the endpoint differs between them.
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["uid"] =getUId().toString()
        map["token"] =getToken()
        // Uses the loaded order's id, not the intent extra that getOrderId reads.
        map["order_id"] =mOrderDetails!!.getId().toString()
        onRequestAction(url, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // Chooses the outcome from the server message text. The delete success phrase
                // closes the screen after one second with RESULT_OK, and any other message
                // triggers a reload that re-renders the new status.
                if(msg!!.contains("删除成功")){
                    Handler().postDelayed({
                        setResult(RESULT_OK)
                        finish()
                    }, 1000)
                }else{
                    showLoading("")
                    loadOrderDetailsAction()
                }
            }
            override fun onRequestFinish() {
                hideLoading()
            }
            override fun onRequestError(response: String?) {

            }
        })
    }

    ///////////////////////////////////   override   ///////////////////////////////////
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()

        // Stops and nulls the countdown, the same step setOrderStatus takes before re-rendering,
        // after cancelling requests through onCancelRequest.
        if(timingThread!=null){
            timingThread!!.stopThread()
        }
        timingThread=null
    }
}
