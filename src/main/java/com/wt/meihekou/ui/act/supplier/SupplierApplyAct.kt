/*
 * Collects a merchant application: a name, a phone number and three images, each chosen or
 * photographed one at a time. The name and phone fields can be prefilled from JSON passed in under
 * "applyInfo". Tapping an image records its slot in mPhotoType (1, 2 or 3) and opens the photo
 * dialog. The picker result is then previewed in that slot and uploaded, and the server's id is
 * stored in the matching field. Submit requires both fields non-blank and all three ids set, then
 * posts them with uid and token. On success it finishes with result code 8888 after 500 ms.
 */
package com.wt.meihekou.ui.act.supplier

import android.content.Intent
import android.os.Handler
import android.view.View
import com.valtavia.library.utils.dialog.PhotoDialog
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.bga.BGAPhotoPickerActivity
import java.io.File
import kotlinx.android.synthetic.main.act_supplier_apply.*
import org.json.JSONObject

/**
 * 商家入驻申请
 */
class SupplierApplyAct : ProAct(), PhotoDialog.OnClick {
    var mPhotoDialog: PhotoDialog? = null

    /**
     * Shared by the click listeners, onActivityResult and the upload callback, which reads it
     * again when the upload response arrives rather than when the upload starts.
     */
    var mPhotoType = 0                   //1：身份证人像面  2：身份证国徽面  3：营业执照
    /**
     * -1 means this image has not been uploaded, and submit is blocked while any of the three ids
     * is still -1.
     */
    var mIDCardHeaderId = -1           //身份证人像面              code_a
    var mIDCardEmblemId = -1           //身份证国徽面              code_b
    var mLicenseId = -1                //营业执照

    override fun getLayoutId(): Int {
        return R.layout.act_supplier_apply
    }

    override fun initView() {
        setTitle("提交申请")
    }

    override fun initData() {
        val applyInfo = getApplyInfo()
        if (applyInfo != null) {
            // optString yields an empty string for a missing key, so an absent name or phone
            // simply leaves the field blank.
            edit_username.setText(applyInfo.optString("names"))
            edit_phone.setText(applyInfo.optString("tel"))
        }
    }

    /*
    获取传递来的申请信息
     */
    fun getApplyInfo(): JSONObject? {
        // Returns null when there are no extras or no applyInfo string; a string that is not valid
        // JSON makes the JSONObject constructor throw.
        val bundle = intent.extras ?: return null
        val applyInfo = bundle.getString("applyInfo") ?: return null
        return JSONObject(applyInfo)
    }

    override fun initListener() {
        img_id_card_header.setOnClickListener {
            this.mPhotoType = 1
            showChoosePhotoDialog()
        }
        img_id_card_emblem.setOnClickListener {
            this.mPhotoType = 2
            showChoosePhotoDialog()
        }
        img_license.setOnClickListener {
            this.mPhotoType = 3
            showChoosePhotoDialog()
        }
        btn_submit.setOnClickListener {
            // Checks run in order and stop at the first failure, so each tap shows one toast; e.g.
            // a blank name with all images uploaded shows only the name prompt.
            if (getUserName().isEmpty()) {
                showToast("请输入您的姓名")
                return@setOnClickListener
            }
            if (getUserMoblie().isEmpty()) {
                showToast("请输入您的电话")
                return@setOnClickListener
            }
            if (mIDCardHeaderId == -1) {
                showToast("请上传身份证人像面")
                return@setOnClickListener
            }
            if (mIDCardEmblemId == -1) {
                showToast("请上传身份证国徽面")
                return@setOnClickListener
            }
            if (mLicenseId == -1) {
                showToast("请上传营业执照")
                return@setOnClickListener
            }
            onSubmitApplyAction()
        }
    }

    /*
    获取姓名
     */
    private fun getUserName(): String {
        // Trimming means input made only of spaces counts as empty.
        return edit_username.text.toString().trim()
    }

    /*
   获取手机号码
    */
    private fun getUserMoblie(): String {
        return edit_phone.text.toString().trim()
    }

    /*
    显示选择照片对话框
     */
    private fun showChoosePhotoDialog() {
        // Created on first use and then reused for all three image slots.
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContext(), this)
        }
        mPhotoDialog!!.show()
    }

    override fun click(view: View?) {
        // Both branches open the same picker with request code 9999 and a limit of one photo; the
        // camera branch differs only by takePhotoAction(true).
        if (view!!.id == R.id.text_camera) {//打开相机
            mPhotoDialog!!.dismiss()
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(BGAPhotoPickerActivity.IntentBuilder(getContext())
                    .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                    .maxChooseCount(1) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .takePhotoAction(true)
                    .build(), 9999)
        } else if (view.id == R.id.text_photo) {//打开选择图片
            mPhotoDialog!!.dismiss()
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(BGAPhotoPickerActivity.IntentBuilder(getContext())
                    .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                    .maxChooseCount(1) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build(), 9999)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With no returned data, the slot keeps its previous image and id.
        if (data == null) return
        if (requestCode == 9999) {
            val selectedPhotos = BGAPhotoPickerActivity.getSelectedPhotos(data)
            // Only the first selected path is used, matching the single-photo limit set when the
            // picker was opened.
            if (selectedPhotos.size > 0) {
                val imgPath = selectedPhotos[0]
                when (mPhotoType) {
                    1 -> {
                        ImageUtil.getInstance().loadImage(getContext(), img_id_card_header, imgPath)
                    }
                    2 -> {
                        ImageUtil.getInstance().loadImage(getContext(), img_id_card_emblem, imgPath)
                    }
                    3 -> {
                        ImageUtil.getInstance().loadImage(getContext(), img_license, imgPath)
                    }
                }
                // The preview is set before the upload, so a failed upload leaves the new image
                // shown while the slot's id keeps its previous value (-1 if never uploaded).
                onUploadImgAction(imgPath)
            }
        }
    }

    /*
  上传图片
   */
    private fun onUploadImgAction(imgPath: String) {
        showLoading("", false, false)
        onRequestUploadIMGAction(imgPath, "file", object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                // getInt throws if the code key is absent; any code other than 200 leaves every id
                // unchanged.
                val code = jsonObject.getInt("code")
                if (code == 200) {
                    val dataObject = jsonObject.optJSONObject("data")
                    // optInt gives 0 when the id key is missing from data.
                    val id = dataObject.optInt("id")
                    if (mPhotoType == 1) {
                        mIDCardHeaderId = id
                    } else if (mPhotoType == 2) {
                        mIDCardEmblemId = id
                    } else if (mPhotoType == 3) {
                        mLicenseId = id
                    }
                }
            }

            override fun onRequestError(response: String) {
            }

            // The loading indicator is hidden here rather than in the success or error handlers.
            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /*
   提交申请
    */
    private fun onSubmitApplyAction() {
        showLoading("")
        val params = HashMap<String, String>()
        // Every value is sent as a string, so an image id of 57 is posted as "57".
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["names"] = getUserName()
        params["tel"] = getUserMoblie()
        params["code_a"] = mIDCardHeaderId.toString()
        params["code_b"] = mIDCardEmblemId.toString()
        params["yyzz_img"] = mLicenseId.toString()
        onRequestAction(HttpUrls.SUPPLIER_APPLY_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // Shows the message passed to the callback, then closes the screen half a second
                // later with result code 8888.
                showToast(msg)
                Handler().postDelayed({
                    setResult(8888)
                    finish()
                }, 500)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }
}
