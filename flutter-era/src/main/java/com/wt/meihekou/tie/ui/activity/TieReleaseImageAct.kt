/*
 * Lets the user compose an image post with a title, body, category, one to nine photos and an
 * optional shop, starting blank, preset with a shop, or filled from an existing post by id.
 * Publishing and saving a draft share one path. onVerificationRelease checks the required fields,
 * then onUploadImgAction walks the photo grid in order: it uploads each new photo one request at a
 * time and reuses the ids of photos that came with a loaded post. onReleaseAction then sends the
 * collected ids. That path shares mIndex, mSelectImgIds, mPosterId and mReleaseStatus; the toolbar
 * sets mReleaseStatus to 1 and the back dialog sets it to 2.
 */
package com.wt.meihekou.tie.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.dialog.PhotoDialog
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumEditView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.meihekou.R
import com.wt.meihekou.base.BaseSDPath
import com.wt.meihekou.base.IRequestCallback
import com.wt.meihekou.base.ProAct
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.tie.utils.bga.BGAPhotoPickerActivity
import com.wt.meihekou.tie.utils.bga.BGASortableNinePhotoLayout
import com.wt.meihekou.tie.utils.dialog.TipsDialog

import java.io.File

import per.wsj.library.AndRatingBar

/**
 * Acts as the photo grid's delegate for add, delete, preview and reorder events, and as the click
 * handler of the camera-or-album dialog.
 */
class TieReleaseImageAct : ProAct(), BGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick {

    /**
     * Runs the same four required-field checks as onVerificationRelease but without toasts.
     * onBackAction uses it to offer a draft only when a post could actually be sent, and closes at
     * once otherwise.
     */
    fun isSave(): Boolean {
        if (getEditTieTitle().isEmpty()) {
            return false
        }
        if (getEditTieContent().isEmpty()) {
            return false
        }
        if (mSelectBrandId == -1) {
            return false
        }

        if (findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount == 0) {
            return false
        }

        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.act_tie_release_image
    }

    /**
     * The product card starts hidden until showShopDetails reveals it. mBrandList starts empty, so
     * the first tap on the category row triggers the load.
     */
    override fun init() {
        setTitle("分享图集")
        setRightTextView("发布")
        setRightTextColor(ContextCompat.getColor(this, R.color.theme))
        isInterceptBack(true)

        initBGASortableNinePhotoLayout()
        findViewById<LinearLayout>(R.id.product_layout).visibility = View.GONE
        mBrandList = ArrayList()
    }

    override fun initListener() {
        // The toolbar publishes with status 1; the back dialog runs the same flow with status 2.
        toolbarRightText.setOnClickListener {
            mReleaseStatus = 1
            onVerificationRelease()
        }
        findViewById<RelativeLayout>(R.id.brand_layout).setOnClickListener {
            // Categories are fetched on the first tap only, and the success callback opens the
            // picker. Later taps reuse the cached list.
            if (mBrandList!!.size == 0) {
                onLoadBrandAction()
                return@setOnClickListener
            }
            showBrandDialog(mBrandList!!)
        }
        //选择产品
        findViewById<RelativeLayout>(R.id.choose_product_layout).setOnClickListener {
            onIntentForResult(TieShopAct::class.java, null, CHOOSE_PRODUCT_CODE)
        }

        findViewById<ImageView>(R.id.img_del).setOnClickListener {
            // Removing the shop clears mSelectShopId, so onReleaseAction leaves shop_id out of the
            // request.
            val dialog = TipsDialog(context, TipsDialog.OnClick {
                if (it.id == R.id.text_confirm) {
                    findViewById<LinearLayout>(R.id.product_layout).visibility = View.GONE
                    mSelectShopId = ""
                }
            })
            dialog.show()
            dialog.setTips("是否删除所选内容")
            dialog.setCancelText("取消")
            dialog.setConfirmText("删除")
        }
    }

    override fun initData() {
        // A selectShop extra fixes the shop: the product row no longer opens the chooser and the
        // delete icon is hidden. Otherwise a tieId other than -1 loads that post for editing. With
        // neither extra, the form starts empty.
        val bundle = intent.extras
        if (bundle != null) {
            val selectShop = (bundle.getSerializable("selectShop")) as ShopResp?
            if (selectShop != null) {
                findViewById<RelativeLayout>(R.id.choose_product_layout).isClickable = false
                findViewById<ImageView>(R.id.img_del).visibility = View.GONE
                showShopDetails(selectShop)
            } else {
                val tieId = bundle.getInt("tieId", -1)
                if (tieId != -1) {
                    getTieDetailsAction(tieId)
                }
            }
        }
    }

    override fun onBackAction() {
        if (!isSave()) {
            finish()
            return
        }
        // Confirm saves a draft through the full validation and upload path. Any other button
        // closes the screen without saving.
        val dialog = TipsDialog(context, TipsDialog.OnClick {
            if (it.id == R.id.text_confirm) {
                mReleaseStatus = 2
                onVerificationRelease()
                return@OnClick
            }
            finish()
        })
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("是否保存草稿")
        dialog.setCancelText("不保存")
        dialog.setConfirmText("保存")
    }

    /**
     * Request codes that onActivityResult uses to tell the picker, preview and product results
     * apart.
     */
    private val RC_CHOOSE_PHOTO = 1
    private val RC_PHOTO_PREVIEW = 2
    private val CHOOSE_PRODUCT_CODE = 3

    private fun initBGASortableNinePhotoLayout() {
        // 最多添加9张图片
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).maxItemCount = 9

        // 可编辑模式
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setEditable(true)

        // 显示“+”按钮
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setPlusEnable(true)

        // 开启图片拖拽排序
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setSortable(true)

        // Routes the grid's add, delete, preview and reorder events to the Delegate methods of
        // this activity.
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setDelegate(this)
    }

    /**
     * 获取编辑框的帖子标题
     * @return String
     */
    private fun getEditTieTitle(): String {
        return findViewById<MediumEditView>(R.id.edit_tie_title).text.toString().trim()
    }

    /**
     * 获取编辑框的帖子内容
     * @return String
     */
    private fun getEditTieContent(): String {
        return findViewById<MediumEditView>(R.id.edit_tie_content).text.toString().trim()
    }

    /**
     * Cached category list. onLoadBrandAction clears and refills it in place, and it is not
     * reassigned after init.
     */
    var mBrandList: ArrayList<BrandResp>? = null


    /**
     * 显示分类选择框
     */
    private fun showBrandDialog(mBrandList: List<BrandResp>?) {
        if (mBrandList == null || mBrandList.isEmpty()) {
            showToast("分类有误")
            return
        }
        // Only the first-level index is used. It indexes the same list passed to setPicker, so the
        // chosen item's id becomes mSelectBrandId and its title fills the row.
        val pickerView = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            if (mBrandList.isNotEmpty()) {
                mSelectBrandId = mBrandList[options1].id
                findViewById<MediumTextView>(R.id.text_brand).text = mBrandList[options1].title
            }
        })
            .setTitleText("")
            .setSubmitColor(ContextCompat.getColor(this, R.color.theme))
            .setCancelColor(ContextCompat.getColor(this, R.color.edit_hint))
            .setDividerColor(ContextCompat.getColor(this, R.color.line))
            .setTextColorCenter(ContextCompat.getColor(this, R.color.theme))
            .setContentTextSize(20)
            .build<BrandResp>()
        pickerView.setPicker(mBrandList)
        pickerView.show()
    }

    private fun onLoadBrandAction() {
        showLoading("")
        val mParameter = HashMap<String, String>()
        mParameter["type"] = "1"
        onRequestAction(HttpUrls.TIE_BRAND_URL, HttpUrls.getRequestBody(mParameter), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // This local list shadows the field. A null parse result becomes an empty list,
                // and showBrandDialog then shows the 分类有误 toast instead of a picker.
                var mBrandList: ArrayList<BrandResp>? = Gson().fromJson(org.json.JSONObject(response).getString("data"), object : TypeToken<List<BrandResp>>() {}.type)
                if (mBrandList == null) mBrandList = ArrayList()

                this@TieReleaseImageAct.mBrandList!!.clear()
                this@TieReleaseImageAct.mBrandList!!.addAll(mBrandList)

                showBrandDialog(this@TieReleaseImageAct.mBrandList)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * -1 means no category has been chosen; both isSave and onVerificationRelease refuse that
     * value.
     */
    var mSelectBrandId = -1

    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {
        // The dialog is built once and reused on later taps.
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(context, this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }

    var mPhotoDialog: PhotoDialog? = null

    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).removeItem(position)
        // The counter shows the current item count over the fixed maximum of 9; for example,
        // removing one of five photos shows 上传图片(4/9).
        findViewById<MediumTextView>(R.id.img_count).text = "上传图片(${findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount}/9)"
    }

    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        // The previewed set and the selected set are both the full grid list. Photos the user
        // unselects in the preview drop out when onActivityResult replaces the grid data with the
        // result.
        val photoPickerPreviewIntent = BGAPhotoPickerPreviewActivity.IntentBuilder(this)
            .previewPhotos(models) // 当前预览的图片路径集合
            .selectedPhotos(models) // 当前已选中的图片路径集合
            .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getMaxItemCount()) // 图片选择张数的最大值
            .currentPosition(position) // 当前预览图片的索引
            .isFromTakePhoto(false) // 是否是拍完照后跳转过来
            .build()
        startActivityForResult(photoPickerPreviewIntent, RC_PHOTO_PREVIEW)
    }

    override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, fromPosition: Int, toPosition: Int, models: ArrayList<String>?) {
        HHLog.w("图片顺序发生变化")
    }


    /**
     * Both buttons open the picker limited to the grid maximum minus the photos already shown.
     * With 9 allowed and 4 shown, at most 5 more can be chosen. Only the camera button sets
     * takePhotoAction.
     */
    override fun click(v: View?) {
        if (v!!.id == R.id.text_camera) {
            mPhotoDialog!!.dismiss()
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val photoPickerIntent = BGAPhotoPickerActivity.IntentBuilder(context)
                .cameraFileDir(takePhotoDir) // 相机拍摄照片的保存目录
                .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getMaxItemCount()-findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount) // 图片选择张数的最大值
                .selectedPhotos(null) // 当前已选中的图片路径集合
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .takePhotoAction(true)
                .build()
            startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO)

        } else if (v.id == R.id.text_photo) {
            mPhotoDialog!!.dismiss()
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val photoPickerIntent = BGAPhotoPickerActivity.IntentBuilder(this)
                    .cameraFileDir(takePhotoDir) // 相机拍摄照片的保存目录
                    .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).getMaxItemCount()-findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build()
            startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // New picks are appended after the existing photos, while a preview result replaces the
        // whole list. A product result arrives with the result code 9999 and a selectShop extra.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))
            findViewById<MediumTextView>(R.id.img_count).text = "上传图片(${findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount}/9)"
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data)
            findViewById<MediumTextView>(R.id.img_count).text = "上传图片(${findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount}/9)"
        } else if (requestCode == CHOOSE_PRODUCT_CODE && resultCode == 9999) {
            showShopDetails(data!!.extras!!.getSerializable("selectShop") as ShopResp)
        }
    }

    /**
     * A null shop leaves the product card and mSelectShopId as they were.
     */
    private fun showShopDetails(shop: ShopResp?) {
        if (shop != null) {
            findViewById<LinearLayout>(R.id.product_layout).visibility = View.VISIBLE
            // Stored as text because onReleaseAction tests it with isNotEmpty and sends it as
            // shop_id.
            mSelectShopId = shop.id.toString()

            ImageUtil.getInstance().loadImage(mContext, findViewById<BGAImageView>(R.id.img_shop_icon), shop.imgurl)
            findViewById<MediumTextView>(R.id.text_product_title).text = shop.title
            findViewById<RegularTextView>(R.id.text_score).text = shop.comment_score.toString() + "分"
            findViewById<AndRatingBar>(R.id.ratingBar).setRating(shop.comment_score)
            findViewById<AndRatingBar>(R.id.ratingBar).setIsIndicator(true)
            findViewById<RegularTextView>(R.id.text_shop_address).text = shop.address
        }
    }

    /**
     * 验证发帖的必填数据
     */
    private fun onVerificationRelease() {
        if (getEditTieTitle().isEmpty()) {
            showToast("请输入标题")
            return
        }
        if (getEditTieContent().isEmpty()) {
            showToast("请输入正文")
            return
        }

        if (mSelectBrandId == -1) {
            showToast("请选择分类")
            return
        }

        if (findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount == 0) {
            showToast("最少上传一张图片")
            return
        }
        // Each attempt clears earlier upload results and uploads every image currently shown,
        // starting from the first.
        mIndex = 0
        mSelectImgIds = ""
        mPosterId = ""
        onUploadImgAction(mIndex)
    }

    /**
     * Grid position of the photo being handled. Whichever photo sits at position 0 supplies
     * mPosterId, so dragging a photo first makes it the cover.
     */
    private var mIndex = 0
    /**
     * Comma-joined image ids in grid order, with a trailing comma until the final step trims it.
     */
    var mSelectImgIds = ""
    var mPosterId = ""
    // The photos of a loaded post, already on the server: their urls and ids.
    private val mLoadedImgIds = HashMap<String, String>()
    var mSelectShopId = ""
    /**
     * Recursive step: each call handles one grid position, and the next call happens only once
     * that position's id is known, so uploads run one at a time in grid order. Example: a loaded
     * photo with id 7 followed by two new photos uploaded as 12 and 13 gives 7,12,13 after
     * trimming, with mPosterId 7.
     */
    private fun onUploadImgAction(index: Int) {
        // Past the last photo, drop the trailing comma and send the post. Validation requires at
        // least one photo, so the string holds an id here.
        if (index >= findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data.size) {
            mSelectImgIds = mSelectImgIds.substring(0, mSelectImgIds.length - 1)
            HHLog.w("传完了：$mSelectImgIds")
            onReleaseAction()
            return
        }
        val imgPath = findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data[index]
        HHLog.w("上传图片：" + index + ">>>" + imgPath)
        val loadedId = mLoadedImgIds[imgPath]
        // A photo from a loaded post is already on the server, so its id is reused without a
        // request.
        if (loadedId != null) {
            if (mIndex == 0) mPosterId = loadedId
            mSelectImgIds = "$mSelectImgIds$loadedId,"
            mIndex++
            onUploadImgAction(mIndex)
            return
        }
        // The loading view stays up between uploads. An error hides it; otherwise the release
        // request's finish callback does.
        showLoading("", false, true)
        onRequestUploadIMGAction(imgPath, "file", object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val obj = org.json.JSONObject(response)
                // Any code other than 200 stops the chain with the server message, and nothing is
                // released.
                if (obj.getInt("code") == 200) {
                    if (mIndex == 0) {
                        mPosterId = obj.getJSONObject("data").getString("id")
                    }
                    mSelectImgIds = mSelectImgIds + obj.getJSONObject("data").getString("id") + ","
                    mIndex++
                    onUploadImgAction(mIndex)
                } else {
                    hideLoading()
                    showToast(msg)
                }
            }

            override fun onRequestError(response: String) {
                hideLoading()
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * 1 publishes and 2 saves a draft. The value is sent as status and decides whether the success
     * screen opens.
     */
    var mReleaseStatus = 1
    private fun onReleaseAction() {
        // An empty mPosterId means no image id was gathered, so nothing is sent.
        if (mPosterId.isEmpty()) {
            showToast("请最少上传一张图片")
            return
        }
        showLoading("")
        val mParameter = HashMap<String, String>()
        mParameter["uid"] = getUId().toString()
        mParameter["title"] = getEditTieTitle()
        mParameter["content"] = getEditTieContent()
        mParameter["invitation_type"] = "1"
        mParameter["category_id"] = mSelectBrandId.toString()
        mParameter["status"] = mReleaseStatus.toString()
        // The first image id also serves as the post's icon.
        mParameter["icon"] = mPosterId
        if (mSelectShopId.isNotEmpty()) mParameter["shop_id"] = mSelectShopId
        if (mSelectImgIds.isNotEmpty()) mParameter["imgarr"] = mSelectImgIds
        onRequestAction(HttpUrls.TIE_RELEASE_URL, HttpUrls.getRequestBody(mParameter), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The response data is read as the new post's id and passed to the success screen
                // when publishing.
                val tieId = org.json.JSONObject(response).getString("data").toInt()
                if (mReleaseStatus == 1) {
                    val bundle = Bundle()
                    bundle.putInt("tieId", tieId)
                    onIntent(TieReleaseSuccessAct::class.java, bundle)
                }
                // Both publish and draft close this screen 300 ms after a successful response.
                Handler().postDelayed({ finish() }, 300)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 获取帖子的详情数据
     * tieId - 帖子编号
     */
    private fun getTieDetailsAction(tieId: Int) {
        val mParameter = HashMap<String, String>()
        mParameter["uid"] = getUId().toString()
        mParameter["id"] = tieId.toString()//帖子编号
        onRequestAction(HttpUrls.TIE_DETAILS_URL, HttpUrls.getRequestBody(mParameter), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // details is parsed as the post itself, and shop_info is parsed separately below.
                val data = org.json.JSONObject(response).getJSONObject("data")
                val mTieDetails = Gson().fromJson(data.getString("details"), TieResp::class.java)
                if (mTieDetails == null) {
                    showToast("帖子详情有误")
                    return
                }

                findViewById<MediumEditView>(R.id.edit_tie_title).setText(mTieDetails.title)
                findViewById<MediumEditView>(R.id.edit_tie_content).setText(mTieDetails.content)
                mSelectBrandId = mTieDetails.category_id
                findViewById<MediumTextView>(R.id.text_brand).text = mTieDetails.category_title
                val mShopDetails: ShopResp? = Gson().fromJson(data.optString("shop_info"), ShopResp::class.java)
                // The shop payload carries its picture in icon_url, while showShopDetails loads
                // imgurl, so the value is copied across.
                if (mShopDetails != null) mShopDetails.imgurl = mShopDetails.icon_url
                showShopDetails(mShopDetails)

                val tempList = ArrayList<String>()
                // Existing images are shown by their URLs. The publish path sends their ids again
                // and uploads only the photos added since.
                for (imgs in mTieDetails.imgarr_url) {
                    tempList.add(imgs.imgurl)
                    mLoadedImgIds[imgs.imgurl] = imgs.img_id
                }
                // setData replaces whatever photos the grid already held with the loaded ones.
                findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setData(tempList)
                findViewById<MediumTextView>(R.id.img_count).text = "上传图片(${findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount}/9)"
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // onCancelRequest runs on every destroy, whether the screen closed via back, via the
        // delayed finish after release, or otherwise.
        onCancelRequest()
    }
}
