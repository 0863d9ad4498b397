/*
 * Shows the details of one after-sales refund request and lets the user cancel it, enter a return
 * courier number, apply again or call support. A refresh (on create, pull-down, after a cancel or
 * when a child screen returns) posts the order id and order list id from the launch extras. The
 * server reply fills mDetails, mSendEndTime and mOrderStatus, then the generic fields, the
 * status-specific panel and the proof photos are drawn in that order. For an approved return the
 * status panel starts a TimingThread that counts mSendEndTime down in onLoading. Each reload stops
 * that thread first, and onDestroy stops it and cancels pending requests.
 */
package com.wt.meihekou.ui.act.shop.order

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import com.google.gson.Gson
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ImgResp
import com.wt.meihekou.http.resp.OrderRefundDetailsBean
import com.wt.meihekou.http.resp.OrderStatusBean
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.CallPhoneUtil
import com.wt.meihekou.utils.bga.BGASortableNinePhotoLayout
import com.wt.meihekou.utils.dialog.TipsDialog
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

class OrderRefundDetailsAct : ProAct(), TimingThread.ITimingThreadListener, BGASortableNinePhotoLayout.Delegate {

    /**
     * Last parsed refund record; the button handlers read it with !!, and they can only be tapped
     * once the scroll view is shown after a successful load has set it.
     */
    var mDetails: OrderRefundDetailsBean? = null
    /**
     * One dialog shared by both cancel buttons; each tap replaces its click listener before the
     * user confirms.
     */
    var mTipsDialog: TipsDialog? = null
    /**
     * Seconds left for the user to mail the goods back, from the reply's jhsy_time; onLoading
     * shows it and lowers it by one per call, and 0 means no deadline is shown.
     */
    var mSendEndTime = 0L
    /**
     * Status of the parent order from order_info.status_info, not of the refund; -1 until the
     * first load, then read by setRefundOrderStatus and passed to the apply screen.
     */
    var mOrderStatus = -1
    var mKuaiDiCodeId = 0
    /**
     * Countdown timer, created only for the approved-return status and stopped and nulled before
     * each reload and on destroy.
     */
    private var timingThread: TimingThread? = null

    override fun getLayoutId(): Int {
        return R.layout.act_order_refund_details
    }

    /**
     * The content view stays hidden until a reply parses, so nothing that needs mDetails can be
     * clicked before data exists.
     */
    override fun initView() {
        setTitle("退款详情")
        initRefreshLayout()
        val nestedScrollView = findViewById<NestedScrollView>(R.id.nestedScrollView)
        nestedScrollView.visibility = View.GONE
        mTipsDialog = TipsDialog(getContext())
    }

    /**
     * Click wiring for the action buttons; which of them are visible is decided later by
     * setRefundOrderStatus, and every handler depends on mDetails already being set.
     */
    override fun initListener() {
        // Cancel button in the rejected/approved row; the dialog calls onCancelOrderRefundAction
        // only when the view clicked is the confirm button, and any other click does nothing.
        findViewById<MediumTextView>(R.id.text_cancel_refund).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                mTipsDialog!!.show()
                mTipsDialog!!.setTipsTitle("温馨提示")
                mTipsDialog!!.setTips("确定要撤销退款吗？")
                mTipsDialog!!.setOnClickListener(object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        if (view!!.id == R.id.tv_confirm) {
                            onCancelOrderRefundAction(
                                mDetails!!.id,
                                mDetails!!.order_number
                            )
                        }
                    }
                })
            }
        })
        // Opens the courier-number screen with the refund's order number and apply id; request
        // code 8888 makes onActivityResult reload the details when it returns.
        findViewById<MediumTextView>(R.id.text_edit_code).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putString("orderNumber", mDetails!!.order_number)
                bundle.putInt("refundApplyId", mDetails!!.id)
                onIntentForResult(
                    OrderRefundCourierAct::class.java,
                    bundle, 8888
                )
            }
        })
        // Second cancel button in the pending-status row, with the same confirm flow as the first
        // one.
        findViewById<MediumTextView>(R.id.text_fun_cancel_refund).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                mTipsDialog!!.show()
                mTipsDialog!!.setTipsTitle("温馨提示")
                mTipsDialog!!.setTips("确定要撤销退款吗？")
                mTipsDialog!!.setOnClickListener(object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        if (view!!.id == R.id.tv_confirm) {
                            onCancelOrderRefundAction(
                                mDetails!!.id,
                                mDetails!!.order_number
                            )
                        }
                    }
                })
            }
        })
        // Support hotline: after confirming, dials at once if CALL_PHONE is held, otherwise asks
        // for it with request code 5555, which onPermissionsGranted maps back to onCallAction.
        findViewById<MediumTextView>(R.id.text_contact).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // A fresh dialog is built per tap with its click handler passed in, unlike the
                // cancel buttons that reuse mTipsDialog.
                val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        if (view!!.id == R.id.tv_confirm) {
                            if (hasLocationAndContactsPermissions(Manifest.permission.CALL_PHONE)) {
                                onCallAction()
                            } else {
                                //拨打电话
                                EasyPermissions.requestPermissions(
                                    this@OrderRefundDetailsAct, "玩转梅河口申请拨打电话", 5555,
                                    Manifest.permission.CALL_PHONE
                                )
                            }
                        }
                    }
                })
                dialog.show()
                dialog.setTipsTitle("客服热线")
                dialog.setTips(getKefuMobile())
                dialog.setCancelText("取消")
                dialog.setConfirmText("确认")
            }
        })
        // Re-apply after a rejection; it passes refundApplyId so the apply screen has the existing
        // request's id, and the price is the amount first asked for.
        findViewById<MediumTextView>(R.id.text_apply_again).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("orderStatus", mOrderStatus)
                bundle.putInt("pId", mDetails!!.product_id)
                bundle.putInt("orderId", mDetails!!.order_id)
                bundle.putInt("orderListId", mDetails!!.order_listid)
                bundle.putDouble("payPrice", mDetails!!.apply_price.toDouble())
                bundle.putInt("refundApplyId", mDetails!!.id)
                onIntentForResult(
                    OrderRefundApplyAct::class.java,
                    bundle, 8888
                )
            }
        })
        // New application after a cancelled request; the same extras as re-apply but without
        // refundApplyId.
        findViewById<MediumTextView>(R.id.text_fun_apply_refund).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("orderStatus", mOrderStatus)
                bundle.putInt("pId", mDetails!!.product_id)
                bundle.putInt("orderId", mDetails!!.order_id)
                bundle.putInt("orderListId", mDetails!!.order_listid)
                bundle.putDouble("payPrice", mDetails!!.apply_price.toDouble())
                onIntentForResult(
                    OrderRefundApplyAct::class.java,
                    bundle, 8888
                )
            }
        })
    }

    /**
     * The first load shows the spinner here; the pull-to-refresh path relies on the refresh header
     * instead.
     */
    override fun initData() {
        showLoading("")
        onLoadOrderDetailsAction()
    }

    //初始化刷新控件
    private fun initRefreshLayout() {
        // Load-more is turned on but has nothing to page: the listener ends it at once and every
        // finished request marks it as having no more data.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(
            object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    onLoadOrderDetailsAction()
                }
            })
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(
            object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
            })
    }

    /**
     * Returns 0 when the activity was started without extras; onLoadOrderDetailsAction treats 0 as
     * a bad order and does not send a request.
     */
    fun getOrderId(): Int {
        val bundle = intent.extras ?: return 0
        return bundle.getInt("orderId", 0)
    }

    /**
     * Same fallback as getOrderId; a missing value is sent as "0" rather than blocking the
     * request.
     */
    fun getOrderListId(): Int {
        val bundle = intent.extras ?: return 0
        return bundle.getInt("orderListId", 0)
    }

    /**
     * Fills the fields that do not depend on the refund status and stores the record for the click
     * handlers; it must run before setRefundOrderStatus, whose buttons use mDetails.
     */
    private fun setOrderDetails(details: OrderRefundDetailsBean) {
        mDetails = details

        findViewById<RegularTextView>(R.id.text_refund_code).text = details.order_number
        findViewById<RegularTextView>(R.id.text_apply_time).text = details.create_date

        val statusInfoBean = details.after_status
        val closeTime = details.close_time
        // after_status is dereferenced with !!, so a reply without it throws here; status -2 is
        // the cancelled state, whose close_time is shown as the cancel time.
        if (statusInfoBean!!.status == -2) {
            findViewById<LinearLayout>(R.id.cancel_time_layout).visibility = View.VISIBLE
            findViewById<View>(R.id.cancel_time_line).visibility = View.VISIBLE
            findViewById<RegularTextView>(R.id.text_cancel_time).text = closeTime
        } else {
            findViewById<LinearLayout>(R.id.cancel_time_layout).visibility = View.GONE
            findViewById<View>(R.id.cancel_time_line).visibility = View.GONE
        }
        val sendTime = details.mail_time
        // The send and receive time rows and their divider lines appear only when the server gave
        // a non-empty time string.
        if (sendTime.isEmpty()) {
            findViewById<LinearLayout>(R.id.send_time_layout).visibility = View.GONE
            findViewById<View>(R.id.send_time_line).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.send_time_layout).visibility = View.VISIBLE
            findViewById<View>(R.id.send_time_line).visibility = View.VISIBLE
            findViewById<RegularTextView>(R.id.text_send_time).text = sendTime
        }
        val recordTime = details.rece_time
        if (recordTime.isEmpty()) {
            findViewById<LinearLayout>(R.id.record_time_layout).visibility = View.GONE
            findViewById<View>(R.id.record_time_line).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.record_time_layout).visibility = View.VISIBLE
            findViewById<View>(R.id.record_time_line).visibility = View.VISIBLE
            findViewById<RegularTextView>(R.id.text_record_time).text = recordTime
        }
        // apply_type 1 labels the request as refund only; any other value is treated as return and
        // refund, the same split setRefundOrderStatus uses.
        findViewById<RegularTextView>(R.id.text_refund_type).text =
            if (details.apply_type == 1) "仅退款" else "退货退款"
        findViewById<RegularTextView>(R.id.text_refund_why).text = details.reason_type
        findViewById<RegularTextView>(R.id.text_refund_price).text =
            "¥" + stringToFormat(details.apply_price.toString())
        findViewById<RegularTextView>(R.id.text_refund_remark).text = details.content
        val kuaiDiCode = details.kuaidi_hao
        // A null courier number hides the row; an empty string still shows it, blank.
        if (kuaiDiCode == null) {
            findViewById<LinearLayout>(R.id.kuaidi_code_layout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.kuaidi_code_layout).visibility = View.VISIBLE
            findViewById<RegularTextView>(R.id.text_kuaidi_code).text = kuaiDiCode
        }
        findViewById<RegularTextView>(R.id.text_remark).text = details.check_reason
        // Both the refused-time and agreed-time rows show check_date; setRefundOrderStatus decides
        // which of the two rows is visible.
        findViewById<RegularTextView>(R.id.text_refused_time).text = details.check_date
        findViewById<RegularTextView>(R.id.text_agree_time).text = details.check_date
    }

    /**
     * 设置退款状态
     * orderStatus 售后类型：1-仅退款 2-退货退款
     * **/
    fun setRefundOrderStatus(orderStatus: Int, statusInfo: OrderStatusBean) {
        // Hides the optional rows and buttons first because this runs again on every reload, and a
        // new status must not keep what the previous status showed.
        findViewById<LinearLayout>(R.id.refund_layout1).visibility = View.GONE
        findViewById<LinearLayout>(R.id.refund_layout2).visibility = View.GONE
        findViewById<MediumTextView>(R.id.text_fun_cancel_refund).visibility = View.GONE
        findViewById<MediumTextView>(R.id.text_fun_apply_refund).visibility = View.GONE
        findViewById<View>(R.id.agree_line).visibility = View.GONE
        findViewById<LinearLayout>(R.id.agree_layout).visibility = View.GONE
        findViewById<View>(R.id.refund_remark_line).visibility = View.GONE
        findViewById<LinearLayout>(R.id.remark_layout).visibility = View.GONE
        findViewById<View>(R.id.refused_time_line).visibility = View.GONE
        findViewById<LinearLayout>(R.id.refused_time_layout).visibility = View.GONE
        // The headline text comes from the server's msg2, while colour, icon and sub-message are
        // chosen locally per status.
        findViewById<BoldTextView>(R.id.text_refund_status).text = statusInfo.msg2
        val refundStatus = statusInfo.status
        // orderStatus here is the apply type, so 1 takes the refund-only branch; a status with no
        // case in its branch keeps only the reset layout and the headline.
        if (orderStatus == 1) {
            when (refundStatus) {
                1 -> {
                    //仅退款
                    findViewById<LinearLayout>(R.id.status_layout).setBackgroundColor(
                        Color.parseColor("#F1F6FF")
                    )
                    findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_refund_applying)
                    findViewById<BoldTextView>(R.id.text_refund_status).setTextColor(
                        Color.parseColor("#2B56D9")
                    )
                    findViewById<MediumTextView>(R.id.text_refund_status_msg).text = "您已提交退款申请，等待商家处理"
                    findViewById<RelativeLayout>(R.id.fun_layout).visibility = View.VISIBLE
                    findViewById<MediumTextView>(R.id.text_fun_cancel_refund).visibility =
                        View.VISIBLE
                }
                2 -> {
                    //商家已同意退款
                    findViewById<LinearLayout>(R.id.status_layout).setBackgroundColor(
                        Color.parseColor("#F1F6FF")
                    )
                    findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_refund_agree)
                    findViewById<BoldTextView>(R.id.text_refund_status).setTextColor(
                        Color.parseColor("#2B56D9")
                    )
                    // The span covers indexes 4 to 9, end exclusive, which is the five characters
                    // from the digit 5 through the character before 内, so only the day count is
                    // coloured.
                    val message = "退款将于5个工作日内退至您的账户"
                    val span = SpannableString(message)
                    span.setSpan(
                        ForegroundColorSpan(Color.parseColor("#2B56D9")),
                        4,
                        9,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    findViewById<MediumTextView>(R.id.text_refund_status_msg).text = span
                    findViewById<View>(R.id.agree_line).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.agree_layout).visibility = View.VISIBLE
                }
                3 -> {
                    //商家拒绝退款
                    findViewById<LinearLayout>(R.id.status_layout).setBackgroundColor(
                        Color.parseColor("#F4F4F4")
                    )
                    findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_circle_close)
                    findViewById<BoldTextView>(R.id.text_refund_status).setTextColor(
                        Color.parseColor("#000000")
                    )
                    findViewById<MediumTextView>(R.id.text_refund_status_msg).text = "商家拒绝了您的退款申请"
                    findViewById<View>(R.id.refund_remark_line).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.remark_layout).visibility = View.VISIBLE
                    findViewById<View>(R.id.refused_time_line).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.refused_time_layout).visibility = View.VISIBLE

                    // Shows the row with re-apply and cancel; the re-apply button is then hidden
                    // when the parent order status is 4 or 5, which needs mOrderStatus set before
                    // this call.
                    findViewById<RelativeLayout>(R.id.fun_layout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.refund_layout2).visibility = View.VISIBLE
                    if (mOrderStatus == 4 || mOrderStatus == 5) {
                        findViewById<MediumTextView>(R.id.text_apply_again).visibility = View.GONE
                    }
                }
                5 -> {
                    //已退款
                    findViewById<LinearLayout>(R.id.status_layout).setBackgroundColor(
                        Color.parseColor("#F1F6FF")
                    )
                    findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_refund_agree)
                    findViewById<BoldTextView>(R.id.text_refund_status).setTextColor(
                        Color.parseColor("#2B56D9")
                    )
                    findViewById<MediumTextView>(R.id.text_refund_status_msg).text = "订单金额已退回至您的账户，请注意查收"
                    findViewById<View>(R.id.agree_line).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.agree_layout).visibility = View.VISIBLE
                }
                -2 -> {
                    //已撤销
                    findViewById<LinearLayout>(R.id.status_layout).setBackgroundColor(
                        Color.parseColor("#F4F4F4")
                    )
                    findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_refund_cancel)
                    findViewById<BoldTextView>(R.id.text_refund_status).setTextColor(
                        Color.parseColor("#000000")
                    )
                    findViewById<MediumTextView>(R.id.text_refund_status_msg).text = "您已撤销退款申请，可重新发起退款申请"
                    findViewById<RelativeLayout>(R.id.fun_layout).visibility = View.VISIBLE
                    findViewById<MediumTextView>(R.id.text_fun_apply_refund).visibility =
                        View.VISIBLE
                }
            }
        } else {
            // Return-and-refund branch; besides the refund-only states it has 4 (goods sent) and 6
            // (processing), and its approved state starts the mail-back countdown.
            when (refundStatus) {
                1 -> {
                    //退货退款
                    findViewById<LinearLayout>(R.id.status_layout).setBackgroundColor(
                        Color.parseColor("#F1F6FF")
                    )
                    findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_refund_applying)
                    findViewById<BoldTextView>(R.id.text_refund_status).setTextColor(
                        Color.parseColor("#2B56D9")
                    )
                    findViewById<MediumTextView>(R.id.text_refund_status_msg).text = "您已提交退款申请，等待商家处理"
                    findViewById<RelativeLayout>(R.id.fun_layout).visibility = View.VISIBLE
                    findViewById<MediumTextView>(R.id.text_fun_cancel_refund).visibility =
                        View.VISIBLE
                }
                2 -> {
                    //商家已同意退款，等待用户寄回商品
                    findViewById<LinearLayout>(R.id.status_layout).setBackgroundColor(
                        Color.parseColor("#F1F6FF")
                    )
                    findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_refund_agree)
                    findViewById<BoldTextView>(R.id.text_refund_status).setTextColor(
                        Color.parseColor("#2B56D9")
                    )
                    // refund_layout1 holds the courier-number and cancel buttons for the approved
                    // return.
                    findViewById<RelativeLayout>(R.id.fun_layout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.refund_layout1).visibility = View.VISIBLE
                    // The timer is made once per load with a 1000 ms delay;
                    // onLoadOrderDetailsAction nulls it on each reload, so a new one is created
                    // each time this state is drawn.
                    if (timingThread == null) {
                        timingThread = TimingThread()
                        timingThread!!.setThreadDelayMillis(1000)
                        timingThread!!.setLoadListener(this)
                    }
                    // Called directly so the message appears at once instead of after the first
                    // tick; with mSendEndTime 0 this call stops the just-created thread and shows
                    // the no-deadline text.
                    onLoading()
                    // The thread starts only when there is time left, so a zero deadline leaves a
                    // static message.
                    if (mSendEndTime > 0) {
                        timingThread!!.startThread()
                    }
                    findViewById<View>(R.id.agree_line).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.agree_layout).visibility = View.VISIBLE
                }
                3 -> {
                    //商家拒绝退款
                    findViewById<LinearLayout>(R.id.status_layout).setBackgroundColor(
                        Color.parseColor("#F4F4F4")
                    )
                    findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_circle_close)
                    findViewById<BoldTextView>(R.id.text_refund_status).setTextColor(
                        Color.parseColor("#000000")
                    )
                    findViewById<MediumTextView>(R.id.text_refund_status_msg).text = "商家拒绝了您的退款申请"
                    findViewById<View>(R.id.refund_remark_line).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.remark_layout).visibility = View.VISIBLE
                    findViewById<View>(R.id.refused_time_line).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.refused_time_layout).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.fun_layout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.refund_layout2).visibility = View.VISIBLE
                    // Same rule as in the refund-only branch: no re-apply when the parent order
                    // status is 4 or 5.
                    if (mOrderStatus == 4 || mOrderStatus == 5) {
                        findViewById<MediumTextView>(R.id.text_apply_again).visibility = View.GONE
                    }
                }
                4 -> {
                    //退货已寄出
                    findViewById<LinearLayout>(R.id.status_layout).setBackgroundColor(
                        Color.parseColor("#F1F6FF")
                    )
                    findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_refund_agree)
                    findViewById<BoldTextView>(R.id.text_refund_status).setTextColor(
                        Color.parseColor("#2B56D9")
                    )
                    findViewById<MediumTextView>(R.id.text_refund_status_msg).text = "退款商品已寄出，商家收到后会尽快给您操作退款"
                    // Once the goods are sent there is nothing left to do, so the whole button bar
                    // is hidden.
                    findViewById<RelativeLayout>(R.id.fun_layout).visibility = View.GONE
                    findViewById<View>(R.id.agree_line).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.agree_layout).visibility = View.VISIBLE
                }
                5 -> {
                    //已退款
                    findViewById<LinearLayout>(R.id.status_layout).setBackgroundColor(
                        Color.parseColor("#F1F6FF")
                    )
                    findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_refund_agree)
                    findViewById<BoldTextView>(R.id.text_refund_status).setTextColor(
                        Color.parseColor("#2B56D9")
                    )
                    findViewById<MediumTextView>(R.id.text_refund_status_msg).text = "订单金额已退回至您的账户，请注意查收"
                    findViewById<RelativeLayout>(R.id.fun_layout).visibility = View.GONE
                    findViewById<View>(R.id.agree_line).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.agree_layout).visibility = View.VISIBLE
                }
                6 -> {
                    //退款处理中
                    findViewById<LinearLayout>(R.id.status_layout).setBackgroundColor(
                        Color.parseColor("#F1F6FF")
                    )
                    findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_refund_agree)
                    findViewById<BoldTextView>(R.id.text_refund_status).setTextColor(
                        Color.parseColor("#2B56D9")
                    )
                    val message = "退款将于5个工作日内退至您的账户"
                    val span = SpannableString(message)
                    // Same 4 to 9 span as the refund-only approved message, but in a different
                    // colour.
                    span.setSpan(
                        ForegroundColorSpan(Color.parseColor("#16CFD0")),
                        4,
                        9,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    findViewById<MediumTextView>(R.id.text_refund_status_msg).text = span
                    findViewById<RelativeLayout>(R.id.fun_layout).visibility = View.GONE
                    findViewById<View>(R.id.agree_line).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.agree_layout).visibility = View.VISIBLE
                }
                -2 -> {
                    //已撤销
                    findViewById<LinearLayout>(R.id.status_layout).setBackgroundColor(
                        Color.parseColor("#F4F4F4")
                    )
                    findViewById<ImageView>(R.id.img_order_status_icon).setImageResource(R.mipmap.pic_order_status_refund_cancel)
                    findViewById<BoldTextView>(R.id.text_refund_status).setTextColor(
                        Color.parseColor("#000000")
                    )
                    findViewById<MediumTextView>(R.id.text_refund_status_msg).text = "您已撤销退款申请，可重新发起退款申请"
                    findViewById<RelativeLayout>(R.id.fun_layout).visibility = View.VISIBLE
                    findViewById<MediumTextView>(R.id.text_fun_apply_refund).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    //设置退款凭证
    private fun setOrderTakePhoto(imgData: ArrayList<ImgResp>) {
        // An empty list hides the proof row and its divider; the caller already skips this when
        // imgarr is null.
        if (imgData.size == 0) {
            findViewById<LinearLayout>(R.id.text_refund_take_photo).visibility = View.GONE
            findViewById<View>(R.id.refund_take_photo_line).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.text_refund_take_photo).visibility = View.VISIBLE
            findViewById<View>(R.id.refund_take_photo_line).visibility = View.VISIBLE
            // Only the URL of each ImgResp goes to the nine-photo grid, in server order, so the
            // positions in the click callbacks match imgData.
            val photoData = ArrayList<String>()
            for (i in imgData) {
                photoData.add(i.imgurl)
            }
            //设置数据
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setData(photoData)
            //设置点击事件
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setDelegate(this)
        }
    }

    /**
     * Only request code 5555, asked for by the hotline dialog, leads to a call; other granted
     * codes are ignored here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 5555) {
            onCallAction()
        }
    }

    /**
     * 打开显示拨号
     */
    fun onCallAction() {
        //跳转到拨号联系客服
        CallPhoneUtil.callPhoneToDial(getContext(), getKefuMobile())
    }

    //获取订单数据
    private fun onLoadOrderDetailsAction() {
        // Stops any running countdown before reloading so an old thread does not keep lowering
        // mSendEndTime while a new one starts.
        if (timingThread != null) {
            timingThread!!.stopThread()
            timingThread = null
        }
        // A missing order id shows an error toast and sends nothing, so none of the callbacks
        // below run for this attempt.
        if (getOrderId() == 0) {
            showToast("订单信息有误")
            return
        }
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["order_id"] = getOrderId().toString()
        params["order_listid"] = getOrderListId().toString()
        // type is sent as the constant "1" on every details request.
        params["type"] = "1"
        onRequestAction(HttpUrls.ORDER_REFUND_DETAILS_URL, HttpUrls.getRequestBody(params),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    // data is read with optJSONObject, so a reply without it gives null and the
                    // next line throws instead of showing the toast.
                    val httpBean = JSONObject(response).optJSONObject("data")
                    // A missing details key gives an empty string, and Gson returns null for empty
                    // input, which leads to the error toast and an early return.
                    val detailsStr = httpBean.optString("details")
                    val orderRefundDetails =
                        Gson().fromJson(detailsStr, OrderRefundDetailsBean::class.java)
                            ?: let {
                                showToast("订单信息有误")
                                return
                            }
                    // The first successful parse is the point where the content is revealed and
                    // the buttons become reachable.
                    findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
                    //寄回商品剩余时间
                    mSendEndTime = httpBean.optLong("jhsy_time")
                    //订单状态
                    val orderStatusInfoStr = httpBean.optJSONObject("order_info")
                        .optJSONObject("status_info")
                    //订单状态
                    mOrderStatus = orderStatusInfoStr.optInt("status")
                    //设置订单基本信息
                    setOrderDetails(orderRefundDetails)
                    //设置订单状态信息
                    setRefundOrderStatus(orderRefundDetails.apply_type, orderRefundDetails.after_status!!)
                    //售后凭证
                    if (orderRefundDetails.imgarr!=null) {
                        // Proof photos are redrawn only when imgarr is present; a null list leaves
                        // the row as it was.
                        setOrderTakePhoto(orderRefundDetails.imgarr!!)
                    }
                }

                // Runs after success or failure, so the spinner, pull-down header and load-more
                // footer are always released.
                override fun onRequestFinish() {
                    hideLoading()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }

                override fun onRequestError(response: String?) {}
            })
    }

    //撤销退款
    fun onCancelOrderRefundAction(applyId: Int, applyNumber: String) {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["buyafter_number"] = applyNumber
        params["buyafter_id"] = applyId.toString()
        onRequestAction(
            HttpUrls.ORDER_REFUND_CANCEL_URL, HttpUrls.getRequestBody(params),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    showToast(msg)
                    onLoadOrderDetailsAction()
                }

                override fun onRequestFinish() {}
                override fun onRequestError(response: String?) {}
            })
    }

    /**
     * Code 8888 is used by both the courier screen and the apply screens; the reload happens
     * whatever result code comes back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 8888) {
            showLoading("")
            onLoadOrderDetailsAction()
        }
    }

    /**
     * Timer callback, also called once directly; it shows the remaining time and lowers
     * mSendEndTime by one, so with a 1000 ms delay the value runs down as seconds.
     */
    override fun onLoading() {
        // When the count reaches 0 the thread is stopped and a message without a deadline replaces
        // the countdown.
        if (mSendEndTime == 0L) {
            timingThread!!.stopThread()
            findViewById<MediumTextView>(R.id.text_refund_status_msg).text =
                "商家已同意退款，请尽快寄回商品"
            return
        }
        val timeFormat = getTimeFormat(mSendEndTime)
        // The prefix before the time is exactly 10 characters, so the span starts at 10 and covers
        // only the formatted time.
        val message = "商家已同意退款，请在" + timeFormat + "内寄回商品"
        val span = SpannableString(message)
        span.setSpan(
            ForegroundColorSpan(Color.parseColor("#2B56D9")),
            10,
            10 + timeFormat.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<MediumTextView>(R.id.text_refund_status_msg).text = span
        mSendEndTime--
    }

    /**
     * Turns seconds into zero-padded days, hours and minutes, dropping the leftover seconds; for
     * example 90061 gives 1 day, 90061 % 86400 = 3661 → 1 hour, 3661 % 3600 = 61 → 1 minute, so
     * "01天01小时01分".
     */
    fun getTimeFormat(mss: Long): String {
        val days = mss / (60 * 60 * 24)
        val hours = (mss % (60 * 60 * 24)) / (60 * 60)
        val minutes = (mss % (60 * 60)) / 60
        var showDay: Any = days
        // Values under 10 get a leading zero; day counts of 100 or more are printed in full.
        if (days < 10) {
            showDay = "0$days"
        }
        var showHours: Any = hours
        if (hours < 10) {
            showHours = "0$hours"
        }
        var showMins: Any = minutes
        if (minutes < 10) {
            showMins = "0$minutes"
        }
        return "$showDay" + "天" + "$showHours" + "小时" + "$showMins" + "分"
    }

    /**
     * The grid only displays proof photos here, so adding, deleting and reordering callbacks do
     * nothing.
     */
    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        models: java.util.ArrayList<String>?
    ) {
    }

    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: java.util.ArrayList<String>?
    ) {
    }

    /**
     * Opens the full-screen preview, with saving to the album folder enabled; one photo uses
     * single preview, several use the list with the tapped position as the start.
     */
    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: java.util.ArrayList<String>?
    ) {
        val saveImgDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
        val photoPreviewIntentBuilder = BGAPhotoPreviewActivity.IntentBuilder(mContext)
            .saveImgDir(saveImgDir)
        // The item count is read from the grid, not from the models argument.
        if (findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount == 1) {
            // 预览单张图片
            photoPreviewIntentBuilder.previewPhoto(
                findViewById<BGASortableNinePhotoLayout>(
                    R.id.snpl_photos
                ).data.get(0) as String?
            )
        } else if (findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount > 1) {
            // 预览多张图片
            photoPreviewIntentBuilder.previewPhotos(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data)
                .currentPosition(position); // 当前预览图片的索引
        }
        mContext.startActivity(photoPreviewIntentBuilder.build())
    }

    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        fromPosition: Int,
        toPosition: Int,
        models: java.util.ArrayList<String>?
    ) {
    }

    /**
     * Cancels pending requests and stops the countdown so no callback touches views after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
        if (timingThread != null) {
            timingThread!!.stopThread()
            timingThread = null
        }
    }
}
