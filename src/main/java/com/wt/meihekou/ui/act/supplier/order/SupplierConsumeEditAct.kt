/*
 * Lets a supplier fill in the consumption total and the paid amount for a reservation order, show
 * a live discounted price, and post both to the server. The order comes in as the serializable
 * intent extra "orderInfo", and the screen mode comes from the int extra "showType". Mode 1 shows
 * the entry form with its confirm button. Any other mode shows a success panel whose submit button
 * runs the same confirm handler. A successful submit, and the wait-record button, both finish with
 * result code 9999.
 */
package com.wt.meihekou.ui.act.supplier.order

import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumEditView
import com.valtavia.library.weight.font.MediumTextView
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.StoreOrderResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct

class SupplierConsumeEditAct : ProAct() {

    /**
     * A showType of 1, or no showType extra at all, gives the white-header entry form. Any other
     * value shows the blue header and the success panel, and hides btn_confirm, which text_submit
     * still triggers.
     */
    override fun initView() {
        if (getShowType() == 1) {
            setTitle("完善消费信息")
            findViewById<View>(R.id.vStatusBg).setBackgroundColor(Color.parseColor("#ffffff"))
            findViewById<LinearLayout>(R.id.consume_success_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.consume_success_btn_layout).visibility = View.GONE
            findViewById<MediumTextView>(R.id.btn_confirm).visibility = View.VISIBLE
        } else {
            setTitle("用户核销")
            findViewById<View>(R.id.vStatusBg).setBackgroundColor(Color.parseColor("#2B56D9"))
            findViewById<LinearLayout>(R.id.consume_success_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.consume_success_btn_layout).visibility = View.VISIBLE
            findViewById<MediumTextView>(R.id.btn_confirm).visibility = View.GONE
        }
    }

    /**
     * Both amounts are only checked for being non-empty after trimming. Their numeric form isn't
     * checked, and they are sent to the server as typed.
     */
    override fun initListener() {
        findViewById<MediumTextView>(R.id.btn_confirm).setOnClickListener {
            if (getTotalPrice().isEmpty()) {
                showToast("请输入消费总额")
                return@setOnClickListener
            }
            if (getPayPrice().isEmpty()) {
                showToast("请输入实付金额")
                return@setOnClickListener
            }
            submitConsumeInfoAction()
        }
        // callOnClick runs the confirm handler even while btn_confirm is hidden, so the same
        // empty-field checks apply.
        findViewById<MediumTextView>(R.id.text_submit).setOnClickListener {
            findViewById<MediumTextView>(R.id.btn_confirm).callOnClick()
        }
        // This leaves without submitting, yet returns the same 9999 code as a successful submit.
        findViewById<MediumTextView>(R.id.text_wait_record).setOnClickListener {
            setResult(9999);
            finish()
        }
        // Only the total field drives the discounted price. Editing the pay field doesn't refresh
        // it.
        findViewById<MediumEditView>(R.id.text_total_price).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateDiscountPrice()
            }

        })
    }

    /**
     * Without order info the toast shows and the activity closes after 500 ms. Otherwise the
     * order's discount is shown with the 折 suffix.
     */
    override fun initData() {
        val orderInfo = getOrderInfo()
        if (orderInfo == null){
            showToast("预约订单信息有误")
            Handler().postDelayed({
                finish()
            },500)
            return
        }
        findViewById<BoldTextView>(R.id.text_discount).text = "${orderInfo.zhe_kou}折"
    }

    /** 更新折扣后的价格 */
    private fun updateDiscountPrice(){
        if (getTotalPrice().isEmpty()){
            findViewById<MediumTextView>(R.id.text_discount_price).text = "￥0.00"
            return
        }
        // The text is only known to be non-empty here, so input that is not a number, such as a
        // lone ".", counts as zero.
        val storePrice = getTotalPrice().toFloatOrNull() ?: 0f
        val orderInfo = getOrderInfo()
        // The factor is zhe_kou * 10 / 100. If it comes to 0.8, a total of "100" shows ￥ followed
        // by stringToFormat("80.0").
        val zheKou = (orderInfo!!.zhe_kou * 10 / 100)
        findViewById<MediumTextView>(R.id.text_discount_price).text = "￥${stringToFormat((storePrice*zheKou).toString())}"
    }

    override fun getLayoutId(): Int {
        return R.layout.act_supplier_consume_edit
    }

    private fun getTotalPrice():String{
        return findViewById<MediumEditView>(R.id.text_total_price).text.toString().trim()
    }
    private fun getPayPrice():String{
        return findViewById<MediumEditView>(R.id.text_pay_price).text.toString().trim()
    }

    /**
     * extras!! throws if the activity was started with no extras. Only a missing key falls back to
     * 1.
     */
    private fun getShowType(): Int {
        return intent.extras!!.getInt("showType",1)
    }

    private fun getOrderInfo(): StoreOrderResp? {
        return intent.extras!!.getSerializable("orderInfo") as StoreOrderResp?
    }

    /** 用户提交消费信息 */
    fun submitConsumeInfoAction() {
        val orderInfo = getOrderInfo()
        if (orderInfo == null){
            showToast("预约订单信息有误")
            return
        }
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["order_id"] = orderInfo.id.toString()
        params["total_price"] = getTotalPrice()
        params["zhe_kou"] = orderInfo.zhe_kou.toString()
        params["pay_price"] = getPayPrice()
        onRequestAction(HttpUrls.SUPPLIER_CONSUME_PRICE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestFinish() {
                // hideLoading sits in onRequestFinish rather than in the success or error branch,
                // so the loading view is cleared whichever way the request ends.
                hideLoading()
            }

            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                Handler().postDelayed({
                    setResult(9999)
                    finish()
                }, 500)
            }

            override fun onRequestError(response: String) {

            }
        })
    }
}
