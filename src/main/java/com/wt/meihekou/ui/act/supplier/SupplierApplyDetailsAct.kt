/*
 * Shows the signed-in user's supplier application. It fetches the details with the user's uid and
 * token, then reveals the hidden page and fills a status banner, the name, the phone number and
 * three images according to the numeric check status. The status decides which of three buttons
 * appear. Both undo buttons lead through a confirmation dialog to a cancel request, which on
 * success returns result code 8888 so the opener reloads. The reset button reopens the application
 * form with the raw application JSON and then closes this page.
 */
package com.wt.meihekou.ui.act.supplier

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.dialog.TipsDialog
import kotlinx.android.synthetic.main.act_supplier_apply_details.*
import org.json.JSONObject

class SupplierApplyDetailsAct : ProAct() {
    /**
     * Raw JSON text of the whole application data object, kept so the reset button can pass it to
     * the form. It is only set when the details request succeeds with a data object.
     */
    var mApplyInfo = ""

    override fun getLayoutId(): Int = R.layout.act_supplier_apply_details

    override fun initView() {
        setTitle("入驻申请")
        // Kept hidden until the details request succeeds, so views that are not yet filled are not
        // shown.
        parent_layout.visibility = View.GONE
    }

    override fun initListener() {
        btn_undo1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val tipsDialog = TipsDialog(context, object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        // Only the dialog's confirm view sends the cancel request. Any other click
                        // reported by the dialog does nothing here.
                        if (view!!.id == R.id.tv_confirm) {
                            onCancelApplyAction()
                        }
                    }
                })
                tipsDialog.show()
                tipsDialog.setTips("确定要撤销入驻申请吗？")
            }
        })
        btn_undo2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Reuses the first button's handler so both paths show the same confirmation.
                // callOnClick runs that listener even while btn_undo1 is hidden.
                btn_undo1.callOnClick()
            }
        })
        btn_reset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putString("applyInfo", mApplyInfo)
                // Passes the stored application JSON to the form under the key applyInfo, with
                // request code 9999.
                onIntentForResult(SupplierApplyAct::class.java, bundle, 9999)
                // Closes this page half a second after launching the form.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        finish()
                    }
                }, 500)
            }
        })
    }

    override fun initData() {
        onLoadSupplierDetailsAction()
    }

    private fun onLoadSupplierDetailsAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        onRequestAction(
            HttpUrls.SUPPLIER_APPLY_DETAILS_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestError(response: String) {

                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestSuccess(msg: String, response: String) {
                    val body = JSONObject(response)
                    val dataInfo = body.optJSONObject("data")
                    // The page is shown once any success response arrives, even one that carries
                    // no data.
                    parent_layout.visibility = View.VISIBLE
                    // No data object means there is no application to show, so the user is told
                    // and the page closes after 500 ms.
                    if (dataInfo == null) {
                        showToast("状态有误！")
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                finish()
                            }
                        }, 500)
                    } else {
                        setApplyDetails(dataInfo)
                        // optString turns the same data object back into JSON text, so mApplyInfo
                        // holds the whole application rather than a single field.
                        val applyInfo = body.optString("data")
                        mApplyInfo = applyInfo
                    }
                }
            })
    }

    /**
     * Every button is hidden first, so only the ones the current status enables end up visible. A
     * status outside 0 to 3 leaves all three buttons hidden and the banner untouched, but the
     * fields and images below are still filled.
     */
    fun setApplyDetails(detailsInfo: JSONObject) {
        btn_undo1.visibility = View.GONE
        btn_reset.visibility = View.GONE
        btn_undo2.visibility = View.GONE
        when (detailsInfo.optInt("check_status")) {
            // Status 0 means under review, and only the second undo button is offered to withdraw
            // it.
            0 -> {
                status_layout.setBackgroundColor(Color.parseColor("#365ED8"))
                text_status.text = "资料审核中"
                text_msg.visibility = View.GONE
                btn_undo2.visibility = View.VISIBLE
            }
            1 -> {
                status_layout.setBackgroundColor(Color.parseColor("#365ED8"))
                text_status.text = "审核成功"
                text_msg.visibility = View.GONE
            }
            // Status 2 means rejected. The reason from check_reason is shown, and the user may
            // either withdraw the application or resubmit it through the reset form.
            2 -> {
                status_layout.setBackgroundColor(Color.parseColor("#E54535"))
                text_status.text = "资料审核未通过"
                text_msg.visibility = View.VISIBLE
                text_msg.text = "备注：${detailsInfo.optString("check_reason")}"
                btn_undo1.visibility = View.VISIBLE
                btn_reset.visibility = View.VISIBLE
            }
            // Status 3 looks the same as 1 on this page. SupplierStateAct handles it separately.
            3 -> {
                status_layout.setBackgroundColor(Color.parseColor("#365ED8"))
                text_status.text = "审核成功"
                text_msg.visibility = View.GONE
            }
        }
        text_username.text = detailsInfo.optString("names")
        text_phone.text = detailsInfo.optString("tel")

        // The image URLs come from code_a, code_b and yyzz_img and are loaded into the three image
        // views.
        ImageUtil.getInstance().loadImage(context, img_id_card_header, detailsInfo.optString("code_a"))
        ImageUtil.getInstance().loadImage(context, img_id_card_emblem, detailsInfo.optString("code_b"))
        ImageUtil.getInstance().loadImage(context, img_license, detailsInfo.optString("yyzz_img"))
    }

    /**
     * Sends the same uid and token as the details request to the cancel endpoint. On success it
     * shows the server message, then after 500 ms sets the result and closes the page.
     */
    fun onCancelApplyAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        onRequestAction(
            HttpUrls.SUPPLIER_APPLY_CANCEL_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestError(response: String) {

                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            // 8888, together with request code 9999, is what SupplierStateAct
                            // checks before reloading the status.
                            setResult(8888)
                            finish()
                        }
                    }, 500)
                }
            })
    }
}
