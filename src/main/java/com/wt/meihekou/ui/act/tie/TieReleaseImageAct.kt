/*
 * Runs a screen for writing or editing an image post with a title, a body, a category picked from
 * a list loaded from the server, an optional shop card and up to nine photos in a sortable grid.
 * Publishing first validates the form. It then walks the grid with a chain of callbacks that
 * uploads one photo at a time, gathering the returned ids into a comma-separated string and
 * keeping the first id as the cover. Only after that chain ends does it send the post, with status
 * 1 from the toolbar button or 2 from the back-press dialog. When opened with a post id, it fills
 * the form from the server and remembers the ids of existing photos so they are not uploaded
 * again.
 */
package com.wt.meihekou.ui.act.tie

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
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.dialog.PhotoDialog
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumEditView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.bga.BGAPhotoPickerActivity
import com.wt.meihekou.utils.bga.BGASortableNinePhotoLayout
import com.wt.meihekou.utils.dialog.TipsDialog

import java.io.File

import org.json.JSONObject

import per.wsj.library.AndRatingBar

import pub.devrel.easypermissions.EasyPermissions

/**
 * Serves as the grid's delegate for add, delete, preview and reorder events, and as the click
 * handler of the photo source dialog.
 */
class TieReleaseImageAct : ProAct(), BGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick {
    /**
     * The same array is passed both to the permission check and to the EasyPermissions request
     * (code 6666), in initView and in click.
     */
    private val permissionsGroup = arrayOf(
        "android.permission.CAMERA",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )
    /**
     * Request codes told apart in onActivityResult; the shop chooser's result is only used when it
     * comes back with result code 9999.
     */
    private val RC_CHOOSE_PHOTO = 0x0001
    private val RC_PHOTO_PREVIEW = 0x0002
    private val CHOOSE_PRODUCT_CODE = 3
    /**
     * Nullable, but initView sets it to an empty list before any click can reach it;
     * onLoadBrandAction fills it, and while it stays empty each tap on the category row reloads
     * it.
     */
    var mBrandList: ArrayList<BrandResp>? = null
    var mPhotoDialog: PhotoDialog? = null
    /**
     * -1 means no category is chosen; both onVerificationRelease and isSave reject that value.
     */
    var mSelectBrandId = -1


    /**
     * Id of the photo at grid position 0 after the upload chain, sent as the icon; onReleaseAction
     * refuses to send while it is empty.
     */
    var mPosterId = ""
    /**
     * Built with a trailing comma after each id, for example "12,15,", and trimmed to "12,15" when
     * the chain reaches the end of the grid.
     */
    var mSelectImgIds = ""
    /**
     * Empty means no shop is attached, and then shop_id is left out of the release request.
     */
    var mSelectShopId = ""
    /**
     * 1 when sent from the toolbar button, 2 when sent from the back-press dialog; only 1 opens
     * the success screen afterwards.
     */
    var mReleaseStatus = 1
    /**
     * Grid position of the photo being handled; the upload callbacks compare it with their own
     * index to tell whether the chain moved on.
     */
    private var mIndex = 0
    // The photos of a loaded post, already on the server: their urls and ids.
    private val mLoadedImgIds = HashMap<String, String>()

    override fun getLayoutId(): Int {
       return R.layout.act_tie_release_image
    }

    override fun initView() {
        this.setTitle("分享图集")
        this.setRightTextView("发布")
        this.setRightTextColor(ContextCompat.getColor(this,R.color.theme_color))
        this.isInterceptBack(true)
        initBGASortableNinePhotoLayout()
        // The shop card stays hidden until showShopDetails receives a shop.
        this.findViewById<LinearLayout>(R.id.product_layout).visibility = View.GONE
        this.mBrandList = ArrayList()
        // Asks for the camera and storage permissions up front; click asks again if they are still
        // missing.
        if (!this.hasLocationAndContactsPermissions(*permissionsGroup)) {
            EasyPermissions.requestPermissions(this, "玩转梅河口申请打开相机权限",6666,*permissionsGroup)
        }

    }

    override fun initListener() {
        this.toolbarRightText.setOnClickListener {
            mReleaseStatus = 1
            onVerificationRelease()
        }
        this.findViewById<RelativeLayout>(R.id.brand_layout).setOnClickListener {
            // The first tap only loads the list, and the load callback opens the picker itself;
            // later taps reuse the cached list without a request.
            if (mBrandList!!.size == 0) {
                onLoadBrandAction()
            } else {
                showBrandDialog(mBrandList!!)
            }
        }
        this.findViewById<RelativeLayout>(R.id.choose_product_layout).setOnClickListener {
            onIntentForResult(TieShopAct::class.java,null,CHOOSE_PRODUCT_CODE)
        }
        this.findViewById<ImageView>(R.id.img_del).setOnClickListener {
            // The dialog callback gets the clicked view; only the confirm button clears the shop,
            // hiding the card and emptying the id so no shop_id is sent.
            val dialog  = TipsDialog(getContext(),{
                if (it.id == R.id.tv_confirm) {
                    this.findViewById<LinearLayout>(R.id.product_layout).visibility = View.GONE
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
        // The two entry modes exclude each other: a passed shop is fixed (its chooser made
        // unclickable and its delete button hidden), otherwise a "tieId" other than -1 loads that
        // post for editing.
        if (this.intent!!.extras != null) {
            val selectShop = this.intent.extras!!.getSerializable("selectShop")
            if (selectShop != null) {
                this.findViewById<RelativeLayout>(R.id.choose_product_layout).isClickable = false
                this.findViewById<ImageView>(R.id.img_del).visibility = View.GONE
                showShopDetails(selectShop as ShopResp)
            } else {
                val id = this.intent.extras!!.getInt("tieId",-1)
                if (id != -1) {
                    getTieDetailsAction(id)
                }
            }
        }
    }

    /**
     * A form that isSave finds incomplete closes without asking; otherwise confirm sends it as
     * status 2 through the same validate, upload and release path, and the other button closes
     * without saving.
     */
    override fun onBackAction() {
        if (!isSave()) {
            this.finish()
            return
        }
        val dialog = TipsDialog(getContext()) {
            if (it.id == R.id.tv_confirm) {
                mReleaseStatus = 2
                onVerificationRelease()
            } else {
                this.finish()
            }
        }
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("是否保存草稿")
        dialog.setCancelText("不保存")
        dialog.setConfirmText("保存")
    }

    private fun initBGASortableNinePhotoLayout() {
        // At most nine photos, with a plus tile, deletion and drag sorting; every grid event is
        // reported to this activity.
        this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setMaxItemCount(9)
        this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setEditable(true)
        this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setPlusEnable(true)
        this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setSortable(true)
        this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setDelegate(this)
    }

    private fun getEditTieTitle():String {
        // Trimmed, so a title of only spaces counts as empty in validation and in isSave.
        return this.findViewById<MediumEditView>(R.id.edit_tie_title).text.toString().trim()
    }

    private fun getEditTieContent():String {
        return this.findViewById<MediumEditView>(R.id.edit_tie_content).text.toString().trim()
    }

    private fun showBrandDialog(brandList: List<BrandResp>?) {
        // A null or empty list shows a toast and opens no picker, which also covers a server
        // response with no categories.
        if (brandList == null || brandList.size == 0) {
            showToast("分类有误")
            return
        }
        val pickerView: OptionsPickerView<BrandResp> = OptionsPickerBuilder(
            getContext()
        ) { options1, _, _, _ ->
            if (brandList.size > 0) {
                // options1 is the row picked in the single-column picker, used as an index into
                // the same list given to setPicker.
                this.mSelectBrandId = brandList[options1].id
                this.findViewById<MediumTextView>(R.id.text_brand).text = brandList[options1].title
            }
        }.setTitleText("")
            .setSubmitColor(ContextCompat.getColor(this, R.color.theme_color))
            .setCancelColor(ContextCompat.getColor(this, R.color.edit_hint))
            .setDividerColor(ContextCompat.getColor(this, R.color.line))
            .setTextColorCenter(ContextCompat.getColor(this, R.color.theme_color))
            .setContentTextSize(20).build<BrandResp>()
        pickerView.setPicker(brandList)
        pickerView.show()
    }

    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout,
        view: View,
        position: Int,
        models: ArrayList<String>
    ) {
        // One dialog is created on first use and reused; its buttons come back to click.
        if (this.mPhotoDialog == null) {
            this.mPhotoDialog = PhotoDialog(getContext(),this)
            this.mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        this.mPhotoDialog!!.show()
    }


    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout,
        view: View,
        position: Int,
        model: String,
        models: ArrayList<String>
    ) {
        // Removes the tile, then refreshes the "n/9" counter from the grid's new item count.
        this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).removeItem(position)
        this.findViewById<MediumTextView>(R.id.img_count).text = "上传图片(" + this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount + "/9)"
    }

    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout,
        view: View,
        position: Int,
        model: String,
        models: ArrayList<String>
    ) {
        // Opens the preview with every grid photo already selected; the selection it returns under
        // RC_PHOTO_PREVIEW replaces the grid contents.
        this.startActivityForResult(
            BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models)
                .selectedPhotos(models)
                .maxChooseCount(this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).maxItemCount)
                .currentPosition(position)
                .isFromTakePhoto(false)
                .build(), RC_PHOTO_PREVIEW
        )
    }

    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout,
        fromPosition: Int,
        toPosition: Int,
        models: ArrayList<String>
    ) {
        // Only logs; the new order matters at publish, since the upload chain walks the grid in
        // its current order and position 0 becomes the cover.
        HHLog.w("图片顺序发生变化")
    }

    /**
     * Both buttons close the dialog and open the picker limited to the free slots, for example 9 −
     * 4 = 5 when four photos are shown; the camera button also sets takePhotoAction. Without
     * permissions it requests them instead of opening the picker, so the user has to tap again.
     */
    override fun click(view: View?) {
        if (view!!.id == R.id.text_camera) {
            this.mPhotoDialog!!.dismiss()
            if (hasLocationAndContactsPermissions(*permissionsGroup)) {
                val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                this.startActivityForResult(
                    BGAPhotoPickerActivity.IntentBuilder(getContext())
                        .cameraFileDir(takePhotoDir)
                        .maxChooseCount(
                            this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).maxItemCount - this.findViewById<BGASortableNinePhotoLayout
                            >(R.id.snpl_photos).itemCount
                        )
                        .selectedPhotos(null)
                        .pauseOnScroll(false)
                        .takePhotoAction(true)
                        .build(), RC_CHOOSE_PHOTO
                )
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    "玩转梅河口申请打开相机权限",
                    6666,
                    *permissionsGroup
                )
            }

        } else if (view.id == R.id.text_photo) {
            this.mPhotoDialog!!.dismiss()
            if (hasLocationAndContactsPermissions(*permissionsGroup)) {
                val  takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                this.startActivityForResult(
                    BGAPhotoPickerActivity.IntentBuilder(this)
                        .cameraFileDir(takePhotoDir)
                        .maxChooseCount(
                            this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).maxItemCount - this.findViewById<BGASortableNinePhotoLayout
                            >(R.id.snpl_photos).itemCount
                        )
                        .selectedPhotos(null)
                        .pauseOnScroll(false)
                        .build(),
                    RC_CHOOSE_PHOTO
                )
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    "玩转梅河口申请打开相机权限",
                    6666,
                    *permissionsGroup
                )
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Newly picked photos are appended only on RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))
            this.findViewById<MediumTextView>(R.id.img_count).text = "上传图片(" + this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount + "/9)"
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            // This branch checks no result code and replaces the whole grid with the preview's
            // returned selection.
            this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data      =            BGAPhotoPickerPreviewActivity.getSelectedPhotos(data)
            this.findViewById<MediumTextView>(R.id.img_count).text = "上传图片(" + this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount + "/9)"
        }else if (requestCode == CHOOSE_PRODUCT_CODE) {
            // 9999 is the result code that comes with a chosen shop in the extras under
            // "selectShop".
            if (resultCode == 9999) {
                val bundle = data!!.extras
                val selectShop = bundle!!.getSerializable("selectShop") as ShopResp
                showShopDetails(selectShop)
            }
        }
    }

    private fun showShopDetails(selectShop: ShopResp?) {
        // A null shop leaves the card and mSelectShopId as they were.
        if (selectShop != null) {
            this.findViewById<LinearLayout>(R.id.product_layout).visibility = View.VISIBLE
            this.mSelectShopId = selectShop.id.toString()
            ImageUtil.getInstance().loadImage(
                mContext,
                this.findViewById<BGAImageView>(R.id.img_shop_icon),
                selectShop.imgurl
            )
            this.findViewById<MediumTextView>(R.id.text_product_title).text = selectShop.title
            // The score is shown as text with a suffix and as a rating bar set to indicator mode,
            // so the user cannot change it.
            this.findViewById<RegularTextView>(R.id.text_score).text = selectShop.comment_score.toString() + "分"
            this.findViewById<AndRatingBar>(R.id.ratingBar).rating = selectShop.comment_score.toFloat()
            this.findViewById<AndRatingBar>(R.id.ratingBar).setIsIndicator(true)
            this.findViewById<RegularTextView>(R.id.text_shop_address).text = selectShop.address
        }
    }

    private fun onVerificationRelease() {
        // The checks run in this order and the first failure shows its toast and stops, so nothing
        // is uploaded until the whole form is valid.
        if (getEditTieTitle().isEmpty()) {
            this.showToast("请输入标题")
            return
        }
        if (getEditTieContent().isEmpty()) {
            this.showToast("请输入正文")
            return
        }
        if (mSelectBrandId == -1) {
            this.showToast("请选择分类")
            return
        }
        if (this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount == 0) {
            this.showToast("最少上传一张图片")
            return
        }
        // Each publish uploads the grid again from the first photo, so the ids sent always match
        // the photos shown.
        mIndex = 0
        mSelectImgIds = ""
        onUploadImgAction(mIndex)
    }

    private fun onLoadBrandAction() {
        this.showLoading("")
        val hashMap = HashMap<String, String>()
        // Asks for type 1 categories; the "data" field of the response is parsed as a list of
        // BrandResp.
        hashMap["type"] = "1"
        this.onRequestAction(HttpUrls.TIE_BRAND_URL,
            HttpUrls.getRequestBody(hashMap),
            object : IRequestCallback{
                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestSuccess(msg: String, response: String) {
                    val dataJson = JSONObject(response).getString("data")
                    var brandList: ArrayList<BrandResp>? = Gson().fromJson(dataJson, object : TypeToken<List<BrandResp?>?>() {}.type)
                    // A null parse result becomes an empty list, so the cache is cleared and
                    // showBrandDialog then shows its error toast.
                    if (brandList == null) {
                        brandList = ArrayList()
                    }
                    mBrandList!!.clear()
                    mBrandList!!.addAll(brandList)
                    showBrandDialog(mBrandList!!)
                }

                // Errors do nothing here; the loading indicator is hidden in onRequestFinish.
                override fun onRequestError(response: String) {

                }

            })
    }

    // Uploads the photos one by one; the first uploaded image becomes the cover (icon)
    private fun onUploadImgAction(index: Int) {
        // Ends the chain once every grid position is handled, for example at index 3 for three
        // photos; validation guarantees at least one photo, so there is a trailing comma to drop.
        if (index >= this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data.size) {
            mSelectImgIds = mSelectImgIds.substring(0, mSelectImgIds.length - 1)
            HHLog.w("传完了：" + mSelectImgIds)
            onReleaseAction()
            return
        }
        // An entry is either a local file picked on this screen or a server URL put in by
        // getTieDetailsAction.
        val url: String = this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data[index] as String
        HHLog.w("上传图片：" + index + ">>>" + url)
        // A photo loaded from the post already has an id, so it is reused without a request and
        // the chain moves on at once.
        val loadedId = mLoadedImgIds[url]
        if (loadedId != null) {
            if (mIndex == 0) this.mPosterId = loadedId
            mSelectImgIds += "$loadedId,"
            mIndex++
            onUploadImgAction(mIndex)
            return
        }
        // One loading indicator per uploaded photo; onRequestFinish hides it only if this step did
        // not start the next one.
        this.showLoading("", false, true)
        onRequestUploadIMGAction(url, "file", object:IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                // Any code other than 200 leaves mIndex equal to index, so the chain stops with no
                // release and no toast.
                if (jsonObject.getInt("code") == 200) {
                    if (mIndex == 0) {
                        this@TieReleaseImageAct.mPosterId = jsonObject.getJSONObject("data").getString("id")
                    }
                    mSelectImgIds += jsonObject.getJSONObject("data").getString("id") + ","
                    mIndex++
                    onUploadImgAction(mIndex)
                }

            }

            // mIndex has moved on only when this photo was uploaded and the next step began;
            // otherwise the chain stops here and the loading shown for this photo is hidden.
            override fun onRequestFinish() {
                if (mIndex == index) hideLoading()
            }

            override fun onRequestError(response: String) {
                // Shows a toast only; mIndex is unchanged, so nothing is released and a new
                // publish starts again from the first photo.
                showToast("图片上传失败")
            }

        })
    }

    private fun onReleaseAction() {
        // Guards the cover id before the request; the toast repeats the rule that at least one
        // image is needed.
        if (mPosterId.isEmpty()){
            this.showToast("请最少上传一张图片")
            return
        }
        this.showLoading("")
        val hashMap = HashMap<String, String>()
        hashMap["uid"] = this.getUId().toString()
        hashMap["title"] = getEditTieTitle()
        hashMap["content"] = getEditTieContent()
        hashMap["invitation_type"]  = "1"
        hashMap["category_id"]  = mSelectBrandId.toString()
        hashMap["status"]  = mReleaseStatus.toString()
        hashMap["icon"]  = mPosterId
        // shop_id and imgarr are sent only when they have a value; without them the request
        // carries no shop or image list.
        if (mSelectShopId.isNotEmpty()) {
            hashMap["shop_id"] = mSelectShopId
        }
        if (mSelectImgIds.isNotEmpty()) {
            hashMap["imgarr"] = mSelectImgIds
        }
        this.onRequestAction(HttpUrls.TIE_RELEASE_URL,
            HttpUrls.getRequestBody(hashMap),
            object:IRequestCallback{
                override fun onRequestSuccess(msg: String, response: String) {
                    this@TieReleaseImageAct.showToast(msg)
                    // The "data" field holds the new post id as a string, parsed to Int and passed
                    // to the success screen when the status is 1.
                    val tieId = JSONObject(response).getString("data").toInt()
                    if (mReleaseStatus == 1) {
                        val bundle = Bundle()
                        bundle.putInt("tieId",tieId)
                        this@TieReleaseImageAct.onIntent(TieReleaseSuccessAct::class.java,bundle)
                    }
                    // Closes this screen 300 ms later, for a draft as well as for a publish.
                    Handler().postDelayed(object:Runnable{
                        override fun run() {
                            this@TieReleaseImageAct.finish()
                        }

                    },300)
                }

                override fun onRequestFinish() {
                    this@TieReleaseImageAct.hideLoading()
                }

                override fun onRequestError(response: String) {

                }

            })
    }
    /**
     * Loads a saved post and fills the form, shop card and grid from the "details" and "shop_info"
     * parts of the response's "data".
     */
    private fun getTieDetailsAction(tieId    : Int) {
        val hashMap = HashMap<String, String>()
        hashMap["uid"] = this.getUId().toString()
        hashMap["id"] = tieId.toString()
        this.onRequestAction(HttpUrls.TIE_DETAILS_URL,
            HttpUrls.getRequestBody(hashMap),
            object:IRequestCallback{
                override fun onRequestSuccess(msg: String, response: String) {
                    val dataJson = JSONObject(response).getJSONObject("data")
                    val detailsJson =  dataJson.getString("details")
                    val tieResp = Gson().fromJson(detailsJson,TieResp::class.java)
                    // A null parse shows a toast and leaves the form, shop card and grid
                    // untouched.
                    if (tieResp == null) {
                        this@TieReleaseImageAct.showToast("帖子详情有误")
                        return
                    }
                    this@TieReleaseImageAct.findViewById<MediumEditView>(R.id.edit_tie_title).setText(tieResp.title)
                    this@TieReleaseImageAct.findViewById<MediumEditView>(R.id.edit_tie_content).setText(tieResp.content)
                    this@TieReleaseImageAct.mSelectBrandId = tieResp.category_id
                    this@TieReleaseImageAct.findViewById<MediumTextView>(R.id.text_brand).text = tieResp.category_title

                    val shopJson =  dataJson.getString("shop_info")
                    val shopResp = Gson().fromJson(shopJson,ShopResp::class.java)
                    if (shopResp != null) {
                        // The shop payload carries its picture in icon_url, while showShopDetails
                        // loads imgurl, so the value is copied across.
                        shopResp.imgurl = shopResp.icon_url
                    }
                    showShopDetails(shopResp)


                    val imgList:ArrayList<String> = ArrayList()
                    val list = tieResp.imgarr_url
                    // The grid stores plain image URLs; each one's id is kept, so that publishing
                    // sends it again instead of uploading the URL.
                    for (item in list) {
                        imgList.add(item.imgurl)
                        // Maps each server URL to its image id, which onUploadImgAction looks up
                        // to skip uploading that photo.
                        mLoadedImgIds[item.imgurl] = item.img_id
                    }
                    // Replaces the grid with the loaded URLs in server order, so the first one
                    // becomes the cover unless the user reorders them.
                    this@TieReleaseImageAct.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data      =       imgList
                    this@TieReleaseImageAct.findViewById<MediumTextView>(R.id.img_count).text = "上传图片(" + this@TieReleaseImageAct.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount + "/9)"

                }

                override fun onRequestFinish() {
                    this@TieReleaseImageAct.hideLoading()
                }

                override fun onRequestError(response: String) {

                }

            })
    }
    /**
     * The same four checks as onVerificationRelease without toasts; onBackAction uses it to decide
     * whether to offer saving a draft.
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
        if (this.findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount == 0) {
            return false
        }
        return true
    }
    override fun onDestroy() {
        super.onDestroy()
        // Runs onCancelRequest after the base class teardown when the screen is destroyed.
        this.onCancelRequest()
    }
}
