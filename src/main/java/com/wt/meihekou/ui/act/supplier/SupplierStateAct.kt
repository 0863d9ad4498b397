/*
 * Entry page for becoming a supplier. It sizes a poster to the screen, then fetches the user's
 * application status and an advert image in two independent requests. The status, or -1 when the
 * server returns no application, is stored and sets the single button's label. That stored value
 * decides whether a tap opens the empty application form or the application details page. Both
 * pages are opened with request code 9999, and a result of 8888 from either one triggers a fresh
 * status load.
 */
package com.wt.meihekou.ui.act.supplier

import android.content.Intent
import android.view.View
import com.valtavia.library.BaseApp
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.dialog.TipsDialog
import kotlinx.android.synthetic.main.act_supplier_state.*
import org.json.JSONObject

class SupplierStateAct : ProAct() {
    /**
     * -1 means there is no application. It also holds before the status request returns, so an
     * early tap opens the form.
     */
    private var mCheckStatus = -1

    override fun getLayoutId(): Int = R.layout.act_supplier_state

    override fun initView() {
        hideToolbar()
        parent_layout.visibility = View.GONE
    }

    override fun initListener() {
        btn_status.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mCheckStatus == -1)
                    onIntentForResult(SupplierApplyAct::class.java, null, 9999)
                else
                    onIntentForResult(SupplierApplyDetailsAct::class.java, null, 9999)
            }
        })
    }

    // Reload the status when an opened page reports a change
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the status is reloaded; the poster and the advert stay as they are.
        if (requestCode == 9999 && resultCode == 8888) {
            onLoadSupplierDetailsAction()
        }
    }

    override fun initData() {
        val imgWidth = 375f
        val imgHeight = 600f

        // The poster keeps a 375 by 600 dp ratio. dp2px scales both sides by the same density, so
        // only the ratio matters: it fills the screen width, and a 1080 px wide screen gives a
        // height of 1080 × 600 / 375 = 1728 px.
        val imgWidthPx = BaseApp.dp2px(imgWidth)
        val imgHeightPx = BaseApp.dp2px(imgHeight)

        val params = img_poster.layoutParams
        params.width = BaseApp.getPhoneWidth()
        params.height = BaseApp.getPhoneWidth() * imgHeightPx / imgWidthPx
        img_poster.layoutParams = params
        onLoadSupplierDetailsAction()
        onLoadSupplierAdvertiseAction()
    }

    private fun onLoadSupplierDetailsAction() {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        onRequestAction(
            HttpUrls.SUPPLIER_APPLY_DETAILS_URL,
            HttpUrls.getRequestBody(params),
            object : IRequestCallback {
                override fun onRequestError(response: String) {

                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestSuccess(msg: String, response: String) {
                    val body = JSONObject(response)
                    val data = body.optJSONObject("data")
                    // A missing data object is treated as no application.
                    if (data == null)
                        onRefreshView(-1)
                    else {
                        // A data object without check_status reads as 0 through optInt.
                        val status = data.optInt("check_status")
                        onRefreshView(status)
                    }
                }

            })
    }

    fun onRefreshView(checkStatus: Int) {
        mCheckStatus = checkStatus
        when (checkStatus) {
            -1 -> btn_status.text = "申请入驻"
            // Status 3 also shows a notice dialog on every status load, including reloads after a
            // returned result.
            3 -> {
                btn_status.text = "查看入驻申请"
                val tipsDialog = TipsDialog(context)
                tipsDialog.show()
                tipsDialog.setTips("审核通过，未绑定商家，请尽快到后台绑定！")
            }
            else -> btn_status.text = "查看入驻申请"
        }
    }

    private fun onLoadSupplierAdvertiseAction() {
        showLoading("")
        val params = HashMap<String, String>()
        onRequestAction(
            HttpUrls.SUPPLIER_ADVERTISE_URL,
            HttpUrls.getRequestBody(null),
            object : IRequestCallback {
                override fun onRequestError(response: String) {

                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestSuccess(msg: String, response: String) {
                    val body = JSONObject(response)
                    // The page becomes visible only when the advert request succeeds, not when the
                    // status request does.
                    parent_layout.visibility = View.VISIBLE
                    // The image URL sits under data.ruzhu_ad.imgurl. If either object is missing,
                    // the poster is left unloaded.
                    val data = body.optJSONObject("data")?.optJSONObject("ruzhu_ad")
                    if (data != null)
                        ImageUtil.getInstance().loadImage(context, img_poster, data.optString("imgurl"))
                }
            })
    }
}
