/*
 * Cashier screen for an order that has already been created. It reads a serialized prepay object
 * from the intent, shows the amount and a countdown to the payment deadline, and lets the user
 * pick Alipay (1) or WeChat (2). On pay, it posts the order number and pay type to the pay
 * endpoint and hands the returned data to PayUtils. A TimingThread calls onLoading once per
 * second, which decrements mCurrentTime and closes the screen once it reaches zero. Back presses
 * open a leave-confirmation dialog, and onDestroy cancels requests and stops the thread.
 */
package com.wt.meihekou.ui.act.shop.order

import android.os.Bundle
import android.view.View
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.utils.thread.TimingThread
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.OrderPrepayResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.pay.PayContact
import com.wt.meihekou.utils.pay.PayUtils
import com.wt.meihekou.utils.pay.alipay.AliPayResult
import com.wt.meihekou.utils.pay.alipay.IAliPayCallback
import com.wt.meihekou.wxapi.WXPayEntryActivity
import kotlinx.android.synthetic.main.act_order_pay.*
import org.json.JSONObject

/**
 * @Description :收银台
 */
class OrderPayAct : ProAct(), TimingThread.ITimingThreadListener {

    /**
     * 0 means nothing is chosen yet, and onPayOrderAction refuses to pay in that state; the Alipay
     * row sets 1 and the WeChat row sets 2, and the value is sent as pay_type and passed on to
     * onPayAction.
     */
    var mPayType = 0
    /**
     * Remaining seconds to pay, starting from the prepay object's zfend_time and lowered by one on
     * each tick.
     */
    private var mCurrentTime: Long? = 0
    /**
     * Created once in initData, with this activity as its listener, and stopped and cleared in
     * onDestroy.
     */
    private var timingThread: TimingThread? = null

    override fun getLayoutId(): Int {
        return R.layout.act_order_pay
    }

    override fun initView() {
        setTitle("收银台")
        isInterceptBack(true)
    }

    override fun initListener() {
        wx_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mPayType = 2
                setPayType()
            }

        })
        zfb_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mPayType = 1
                setPayType()
            }

        })

        btn_pay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onPayOrderAction()
            }

        })
    }

    override fun initData() {
        val orderPrepay = getPrepayOrder()
        if (orderPrepay == null) {
            showToast("订单信息有误")
            return
        }
        text_pay_price.text = stringToFormat(orderPrepay.pay_price.toString())

        mCurrentTime = orderPrepay.zfend_time
        // Integer division gives whole hours only: 86400 seconds shows 24, and 5400 seconds shows
        // 1.
        val hour = mCurrentTime!!.div(3600)
        text_end_minutes.text = "下单后请在" + hour + "小时内付款，超时未付款的订单将被关闭"
        // The null check reuses a single thread if initData runs again; only startThread is
        // repeated.
        if (timingThread == null) {
            timingThread = TimingThread()
            timingThread!!.setThreadDelayMillis(1000)
            timingThread!!.setLoadListener(this)
        }
        timingThread!!.startThread()
    }

    /**
     * Both icons are reset first and then only the chosen one is marked, so with mPayType 0
     * neither is selected.
     */
    private fun setPayType() {
        img_choose_wx.setImageResource(R.mipmap.pic_pay_normal)
        img_choose_zfb.setImageResource(R.mipmap.pic_pay_normal)
        if (mPayType == 1) {
            img_choose_zfb.setImageResource(R.mipmap.pic_pay_select)
        } else if (mPayType == 2) {
            img_choose_wx.setImageResource(R.mipmap.pic_pay_select)
        }
    }

    private fun getPrepayOrder(): OrderPrepayResp? {
        val bundle = intent.extras ?: return null
        return bundle.getSerializable("prepayOrder") as OrderPrepayResp

    }

    private fun getDataType(): Int {
        // Defaults to 1 when the intent has no extras or no "dataType" key; the value is sent as
        // data_type.
        val bundle = intent.extras ?: return 1
        return bundle.getInt("dataType", 1)
    }

    /**
     * show dialog if WeChat is not installed
     */
    fun showErrorDialog() {
        val mDialog = TipsDialog(context)
        mDialog.show()
        mDialog.setTipsTitle("温馨提示")
        mDialog.setTips("请先下载微信APP，才能使用微信支付")
    }

    /**
     * 支付
     */
    private fun onPayOrderAction() {
        // The checks run in order (pay type, prepay data, WeChat installed for type 2), and all of
        // them come before showLoading, so an early return leaves no spinner open.
        if (mPayType == 0) {
            showToast("请选择支付方式")
            return
        }

        val prepayOrder = getPrepayOrder()
        if (prepayOrder == null) {
            showToast("订单信息有误")
            return
        }
        if (mPayType == 2) {
            val isWeixinAvilible = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)
            HHLog.w("是否安装微信：$isWeixinAvilible")
            if (!isWeixinAvilible) {
                showErrorDialog()
                return
            }
        }

        showLoading("")
        val mParam: MutableMap<String, String> = HashMap()
        mParam["uid"] = getUId().toString()
        mParam["token"] = getToken()
        mParam["order_number"] = prepayOrder.order_number!!
        mParam["pay_type"] = mPayType.toString()
        mParam["data_type"] = getDataType().toString()
        mParam["screen_type"] = "2"
        //版本号
        mParam["version"] = Configs.BaseKey.VERSION_CODE
        onRequestAction(HttpUrls.ORDER_PAY_URL, HttpUrls.getRequestBody(mParam), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // Loading is hidden here and again in onRequestFinish.
                hideLoading()
                //赋值支付成功后跳转的值

                PayContact.ORDER_ID = prepayOrder.order_id
                PayContact.ORDER_TYPE_AAR = prepayOrder.type_arr
                if (mPayType == 3) {
                    PayContact.ORDER_TYPE = 2
                    val bundle = Bundle()
                    bundle.putInt("payType", 1)
                    onIntent(WXPayEntryActivity::class.java, bundle)
                    return
                }
                //原生支付
                val jsonObj = JSONObject(response)
                // The response's "data" string goes unchanged to onPayAction as the payment
                // payload; getString throws a JSONException if the key is absent.
                val orderInfo = jsonObj.getString("data")
                // On Alipay success the callback opens WXPayEntryActivity with payType 1; on
                // failure it shows the result's memo as a toast.
                PayUtils(this@OrderPayAct, 2,
                        object : IAliPayCallback {
                            //支付宝支付成功回调
                            override fun aliPaySuccess() {
                                val bundle = Bundle()
                                bundle.putInt("payType", 1)
                                onIntent(WXPayEntryActivity::class.java, bundle)
                            }

                            //支付宝支付失败回调
                            override fun aliPayFail(result: AliPayResult) {
                                showToast(result.memo)
                            }
                        }).onPayAction(mPayType, orderInfo)

            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

    /**
     * Each tick closes the screen once the counter is 0, shows the formatted remaining time, then
     * decrements; for example, 3661 is shown as "01:01:01" and the next tick shows 3660.
     */
    override fun onLoading() {
        if (mCurrentTime != null) {
            if (mCurrentTime == 0L) {
                finish()
            }
        }
        text_end_time.text = "支付剩余时间：" + getTimeFormat(mCurrentTime!!)
        mCurrentTime = mCurrentTime!! - 1

    }

    /**
     * Splits seconds into zero-padded h:m:s, for example 3725 gives 1 hour, remainder 125, 2
     * minutes and 5 seconds, so "01:02:05"; hours are not capped, so 360000 gives "100:00:00".
     */
    fun getTimeFormat(time: Long): String {
        //小时
        var hours = time / 3600;
        //分钟
        var remainder = time % 3600;
        var minutes = remainder / 60;
        //秒钟
        remainder %= 60;
        var seconds = remainder;

        return (if (hours < 10) "0" + hours else hours.toString()) +
                ":" +
                (if (minutes < 10) "0" + minutes else minutes.toString()) +
                ":" +
                (if (seconds < 10) "0" + seconds else seconds.toString())
    }

    override fun onBackAction() {
        super.onBackAction()

        // Only a click on the view with id tv_confirm finishes the activity; any other view id
        // leaves the cashier open.
        val mDialog: TipsDialog = TipsDialog(context, object : TipsDialog.OnClick {
            override fun click(v: View) {
                if (v.id == R.id.tv_confirm) {
                    finish()
                }
            }
        })
        mDialog.show()
        mDialog.setTipsTitle("温馨提示")
        mDialog.setTips("当前已为您生成订单，24小时内未付款 订单将自动关闭，确定离开收银台吗？")
        mDialog.setCancelText("取消")
        mDialog.setConfirmText("确定")
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
        // Stops the countdown and clears the reference when the activity is destroyed.
        if (timingThread != null) {
            timingThread!!.stopThread()
            timingThread = null
        }
    }
}
