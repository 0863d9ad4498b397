/*
 * Collects a courier company and a tracking number for a refund application and submits them. The
 * courier list is fetched the first time the company field is tapped and cached in mCompanyList.
 * Later taps open the picker straight away, and the picker writes the chosen title into
 * text_company. onSubmitAction checks both fields, then posts them together with the apply id and
 * order number taken from the intent extras. A successful submit closes the screen.
 */
package com.wt.meihekou.ui.act.shop.order

import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import kotlinx.android.synthetic.main.act_order_refund_courier.*
import org.json.JSONObject

class OrderRefundCourierAct : ProAct() {

    /**
     * Cached courier list. While it is empty, each tap on the company field runs the request
     * again, whether the list was never loaded or the server returned no entries.
     */
    var mCompanyList: ArrayList<BrandResp>? = null

    override fun initView() {
        setTitle("填写快递单号")
        mCompanyList = ArrayList()
    }

    override fun initData() {

    }

    override fun initListener() {
        text_company.setOnClickListener {
            if (mCompanyList!!.size == 0) {
                onLoadRefundCourierListAction()
            } else {
                showRefundCourierDialog(mCompanyList!!)
            }
        }
        btn_cancel.setOnClickListener {
            finish()
        }
        btn_submit.setOnClickListener {
            onSubmitAction()
        }
    }


    /**
     * The value is trimmed, so a number made only of spaces counts as empty in onSubmitAction.
     */
    private fun getEditCode(): String {
        val s = edit_code.text.toString()
        return s.trim()
    }

    /**
     * Reads the "refundApplyId" extra. Returns 0 when there are no extras or the key is missing.
     */
    fun getOrderApplyId(): Int {
        val bundle = intent.extras
                ?: return 0
        return bundle.getInt("refundApplyId", 0)
    }

    /**
     * Reads the "orderNumber" extra. Returns an empty string when there are no extras or the key
     * is missing.
     */
    fun getOrderApplyNumber(): String {
        val bundle = intent.extras
                ?: return ""
        return bundle.getString("orderNumber", "")
    }

    private fun showRefundCourierDialog(courierList: List<BrandResp>?) {
        // A null or empty list stops here with a toast, so the picker is never shown without any
        // rows.
        if (courierList == null || courierList.size == 0) {
            showToast("快递公司信息有误")
            return
        }
        val pvOptions = OptionsPickerBuilder(getContext(), OnOptionsSelectListener { options1, _, _, _ ->
            if (courierList.isNotEmpty()) {
                // options1 is the index of the chosen row in courierList, and its title becomes
                // the submitted company name.
                text_company.text = courierList[options1].title
            }
        }).setTitleText("").setSubmitColor(ContextCompat.getColor(
                getContext(),
                R.color.theme_color
        )).setCancelColor(ContextCompat.getColor(
                getContext(),
                R.color.gray_color
        )).setDividerColor(ContextCompat.getColor(
                getContext(),
                R.color.line
        )).setTextColorCenter(ContextCompat.getColor(
                getContext(),
                R.color.theme_color
        )).setContentTextSize(20).build<Any>()
        // The cast matches the list to the picker's Any element type given in build<Any>().
        pvOptions.setPicker(courierList as List<Any>)
        pvOptions.show()

    }

    private fun onLoadRefundCourierListAction() {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        onRequestAction(HttpUrls.ORDER_REFUND_COURIER_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val data = JSONObject(response).getString("data")
                // Gson returns null for JSON null data, so an empty list is used instead. In that
                // case showRefundCourierDialog shows the error toast, and the next tap loads the
                // list again.
                mCompanyList = Gson().fromJson<ArrayList<BrandResp>>(data, object : TypeToken<List<BrandResp>>() {

                }.type)
                if (mCompanyList == null) {
                    mCompanyList = ArrayList()
                }
                showRefundCourierDialog(mCompanyList!!)
            }

            override fun onRequestError(response: String) {}

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }


    private fun onSubmitAction() {
        val company = text_company.text.toString()
        // The company text is whatever the picker last set, so an empty value means nothing has
        // been chosen yet.
        if (company.isEmpty()) {
            showToast("请选择快递公司")
            return
        }
        val code = getEditCode()
        if (code.isEmpty()) {
            showToast("请输入快递单号")
            return
        }
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        // buyafter_id and buyafter_number come from the intent extras and fall back to 0 and an
        // empty string when absent.
        params["buyafter_id"] = getOrderApplyId().toString()
        params["buyafter_number"] = getOrderApplyNumber()
        params["kuaidi_hao"] = code
        params["kuaidi_company"] = company
        onRequestAction(HttpUrls.ORDER_REFUND_COURIER_SUBMIT_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                hideLoading()
                finish()
            }

            override fun onRequestError(response: String) {}

            override fun onRequestFinish() {
                hideLoading()
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

    override fun getLayoutId(): Int = R.layout.act_order_refund_courier

}
