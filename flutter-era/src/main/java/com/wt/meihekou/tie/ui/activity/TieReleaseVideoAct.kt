/*
 * Runs the screen for composing a video post: the user enters a title, picks a category from a
 * list loaded from the server, adds exactly one cover image and one video (recorded or chosen from
 * a list), and can attach a shop. Publishing and saving a draft share one path. The status field
 * is set first, then onVerificationRelease checks the form and starts a chain of three requests.
 * The chain uploads the cover, then the video, then sends the release request. Each upload's
 * returned id is stored in mPosterId or mVideoId for the next step. Pressing back offers a draft
 * save only when isSave says the form is complete.
 */
package com.wt.meihekou.tie.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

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
import com.wt.meihekou.tie.utils.bga.BGAPhotoPickerActivity
import com.wt.meihekou.tie.utils.bga.BGASortableNinePhotoLayout
import com.wt.meihekou.tie.utils.dialog.TipsDialog
import com.wt.meihekou.tie.video.VideoAct
import com.zhaoss.weixinrecorded.activity.VideoRecordedActivity

import java.io.File

import org.json.JSONObject

import per.wsj.library.AndRatingBar

class TieReleaseVideoAct : ProAct(), BGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick {

    /**
     * Request codes that tell results apart in onActivityResult. RC_VIDEO_CODE is used by both the
     * recorder and the video list, so both must answer through the same branch.
     */
    private val RC_CHOOSE_PHOTO = 1
    private val RC_PHOTO_PREVIEW = 2
    private val CHOOSE_SHOP_CODE = 3
    internal val RC_VIDEO_CODE = 4

    /**
     * Both dialogs are built on first use and reused after that.
     */
    var mPhotoDialog: PhotoDialog? = null
    var mVideoDialog: PhotoDialog? = null
    /**
     * Created empty in init, so the non-null asserts in the listeners rely on init running first.
     * It stays empty until the first category tap loads it, and it is cached after that.
     */
    var mBrandList: ArrayList<BrandResp>? = null
    /**
     * -1 means no category is chosen. Both onVerificationRelease and isSave test for this value.
     * Otherwise it holds the id of the picked BrandResp.
     */
    var mSelectBrandId = -1

    /**
     * Server ids from the cover and video uploads, read by onReleaseAction. They are never
     * cleared, so a second attempt uploads again and overwrites them.
     */
    var mPosterId = ""
    var mVideoId = ""
    /**
     * Local path of the chosen video, or empty when there is none. The video tile's click handler
     * checks it to choose between playing the video and opening the chooser.
     */
    var mVideoPath = ""

    /**
     * Empty means no shop is attached. It is only sent as shop_id when non-empty.
     */
    var mSelectShopId = ""

    //发布状态（2 草稿 1发布
    var mReleaseStatus = 1

    override fun getLayoutId(): Int {
        return R.layout.act_tie_release_video
    }

    /**
     * Resets the video area to the plus placeholder and hides the shop card, so the UI matches the
     * empty mVideoPath and mSelectShopId.
     */
    override fun init() {
        setTitle("上传视频")
        setRightTextView("发布")
        setRightTextColor(ContextCompat.getColor(this, R.color.theme))
        isInterceptBack(true)

        initBGASortableNinePhotoLayout()

        findViewById<LinearLayout>(R.id.product_layout).visibility = View.GONE

        mBrandList = ArrayList()

        mVideoPath = ""
        findViewById<ImageView>(R.id.img_video_del).visibility = View.GONE
        findViewById<FrameLayout>(R.id.video_duration).visibility = View.GONE
        findViewById<ImageView>(R.id.img_video).setImageResource(R.mipmap.bga_pp_ic_plus)
    }

    override fun initListener() {
        // Publish button: sets status 1 before validating. This is the same path onBackAction uses
        // with status 2.
        toolbarRightText.setOnClickListener {
            mReleaseStatus = 1
            onVerificationRelease()
        }

        // The first tap requests categories and opens the picker from the success callback. Later
        // taps reuse the cached list. If the server returns nothing, the list stays empty and the
        // next tap requests again.
        findViewById<RelativeLayout>(R.id.brand_layout).setOnClickListener {
            if (mBrandList!!.size == 0) {
                onLoadBrandAction()
            } else {
                showBrandDialog(mBrandList)
            }
        }

        findViewById<RelativeLayout>(R.id.choose_product_layout).setOnClickListener {
            onIntentForResult(TieShopAct::class.java, null, CHOOSE_SHOP_CODE)
        }

        // Only the confirm button clears the shop. Hiding the card and emptying mSelectShopId
        // means onReleaseAction leaves out shop_id.
        findViewById<ImageView>(R.id.img_del).setOnClickListener {
            TipsDialog(getContext(), object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    if (view!!.id == R.id.text_confirm) {
                        findViewById<LinearLayout>(R.id.product_layout).visibility = View.GONE
                        mSelectShopId = ""
                    }
                }
            }).apply {
                show()
                setTips("是否删除所选内容")
                setCancelText("取消")
                setConfirmText("删除")
            }
        }

        // Once a video is chosen, tapping the tile plays it instead of replacing it. The user has
        // to delete it with img_video_del before picking another.
        findViewById<ImageView>(R.id.img_video).setOnClickListener {
            if (mVideoPath.isNotEmpty()) {
                onIntent(VideoAct::class.java, Bundle().apply {
                    putString("videoUrl", mVideoPath)
                })
                return@setOnClickListener
            }

            if (mVideoDialog == null) {
                // The camera button opens the recorder. Any other button in this dialog opens
                // TieVideoListAct. Both report back with RC_VIDEO_CODE.
                mVideoDialog = PhotoDialog(getContext(), object : PhotoDialog.OnClick {
                    override fun click(view: View) {
                        if (view.id == R.id.text_camera)
                            onIntentForResult(VideoRecordedActivity::class.java, null, RC_VIDEO_CODE)
                        else
                            onIntentForResult(TieVideoListAct::class.java, null, RC_VIDEO_CODE)
                        mVideoDialog!!.dismiss()
                    }
                })
                mVideoDialog!!.setCanceledOnTouchOutside(true)
            }
            mVideoDialog!!.show()

            // The button labels are overwritten after show() each time the dialog opens, replacing
            // the dialog's default texts.
            mVideoDialog!!.findViewById<TextView>(R.id.text_camera).text = "拍摄"
            mVideoDialog!!.findViewById<TextView>(R.id.text_photo).text = ("选择视频")
        }

        findViewById<ImageView>(R.id.img_video_del).setOnClickListener {
            // Nothing to delete without a video. Otherwise the tile goes back to the same state
            // init sets up.
            if (mVideoPath.isEmpty()) return@setOnClickListener

            mVideoPath = ""
            findViewById<FrameLayout>(R.id.video_duration).visibility = View.GONE
            findViewById<ImageView>(R.id.img_video_del).visibility = View.GONE
            findViewById<ImageView>(R.id.img_video).setImageResource(R.mipmap.bga_pp_ic_plus)
        }
    }

    override fun initData() {
        // When the screen is started with a "selectShop" extra, that shop is filled in and locked.
        // The chooser stops responding and the delete icon is hidden.
        intent.extras?.run {
            val selectShop = getSerializable("selectShop")
            if (selectShop != null) {
                findViewById<RelativeLayout>(R.id.choose_product_layout).isClickable = false
                findViewById<ImageView>(R.id.img_del).visibility = View.GONE
                showShopDetails(selectShop as ShopResp)
            }
        }
    }

    /**
     * If the form is incomplete, back simply finishes and any partial input is lost. Otherwise
     * confirm saves a draft (status 2) through the full validate-and-upload chain, and cancel
     * finishes.
     */
    override fun onBackAction() {
        if (!isSave()) {
            finish()
            return
        }
        TipsDialog(getContext(), object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.text_confirm) {
                    mReleaseStatus = 2
                    onVerificationRelease()
                } else {
                    finish()
                }
            }
        }).apply {
            show()
            setTipsTitle("温馨提示")
            setTips("是否保存草稿")
            setCancelText("不保存")
            setConfirmText("保存")
        }
    }

    private fun initBGASortableNinePhotoLayout() {
        // The limit of 1 means the layout holds at most one cover, which onVerificationRelease
        // reads as data[0]. The delegate routes the tile callbacks to this activity.
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setMaxItemCount(1)
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setEditable(true)
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setPlusEnable(true)
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setSortable(true)
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setDelegate(this)
    }

    /**
     * 标题
     */
    private fun getEditTieTitle(): String {
        return findViewById<MediumEditView>(R.id.edit_tie_title).text.toString().trim()
    }

    /**
     * Shows a one-column picker over the brand list. Example: picking the third row gives options1
     * = 2, so brandList[2].id goes into mSelectBrandId and its title into text_brand.
     */
    private fun showBrandDialog(brandList: List<BrandResp>?) {
        if (brandList == null || brandList.isEmpty()) {
            showToast("分类有误")
            return
        }
        val pvOptions = OptionsPickerBuilder(getContext(), OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            if (brandList.size > 0) {
                mSelectBrandId = brandList[options1].id
                findViewById<MediumTextView>(R.id.text_brand).text = brandList[options1].title
            }
        }).setTitleText("").setSubmitColor(resources.getColor(R.color.theme))
            .setCancelColor(resources.getColor(R.color.edit_hint))
            .setDividerColor(resources.getColor(R.color.line))
            .setTextColorCenter(resources
                .getColor(R.color.theme)).setContentTextSize(20).build<Any>()
        // The list passed in is mBrandList, an ArrayList, so this cast to a mutable list succeeds.
        pvOptions.setPicker(brandList as MutableList<Any>)
        pvOptions.show()
    }

    /**
     * The plus tile opens the shared photo dialog. This activity is its listener, so the buttons
     * land in click below.
     */
    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContext(), this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }

    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).removeItem(position)
    }

    /**
     * Opens a preview of the current cover. Its result returns on RC_PHOTO_PREVIEW, where the
     * preview's selection replaces the layout's data.
     */
    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        startActivityForResult(
            BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models) // 当前预览的图片路径集合
                .selectedPhotos(models) // 当前已选中的图片路径集合
                .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).maxItemCount) // 图片选择张数的最大值
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(false)
                .build(), RC_PHOTO_PREVIEW
        )
    }

    override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, fromPosition: Int, toPosition: Int, models: ArrayList<String>?) {
        HHLog.w("图片顺序发生变化")
    }

    /**
     * Handles the photo dialog. The camera branch goes straight to the camera, and the album
     * branch opens the picker. The quota is max minus current, for example 1 - 0 = 1 when no cover
     * is set. Both report back with RC_CHOOSE_PHOTO. Any other view id leaves the dialog open.
     */
    override fun click(view: View?) {
        if (view!!.id == R.id.text_camera) {// 拍照
            mPhotoDialog!!.dismiss()
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(getContext())
                    .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                    .maxChooseCount(
                        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)
                            .maxItemCount
                        - findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount
                    ) // 照片选择张数
                    .selectedPhotos(null) // 当前已选中的照片
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .takePhotoAction(true) // 直接进入拍照
                    .build(), RC_CHOOSE_PHOTO
            )
        } else if (view.id == R.id.text_photo) {
            // 相册选图
            mPhotoDialog!!.dismiss()
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(this)
                    .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                    .maxChooseCount(
                        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)
                            .maxItemCount - findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)
                            .itemCount
                    ) // 照片选择张数
                    .selectedPhotos(null) // 当前已选中的照片
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build(), RC_CHOOSE_PHOTO
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picked photos are appended only on RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)
                .addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)
                .data = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data)

        } else if (requestCode == CHOOSE_SHOP_CODE) {
            // A shop result counts only with result code 9999. Other codes leave the current shop
            // as it is.
            if (resultCode == 9999) {
                val selectShop = data!!.extras!!.getSerializable("selectShop")
                showShopDetails(selectShop as ShopResp)
            }

        } else if (requestCode == RC_VIDEO_CODE && resultCode == 7777) {
            // An empty path stops here. mVideoPath is then empty again, so the tile keeps its
            // placeholder state.
            mVideoPath = data!!.extras!!.getString("videoPath", "")
            if (mVideoPath.length == 0) return

            findViewById<ImageView>(R.id.img_video_del).visibility = View.VISIBLE

            // MediaMetadataRetriever's frameAtTime without arguments returns a representative
            // frame, used as the tile's cover image.
            val videoCover = getVideoThumb(mVideoPath)
            findViewById<ImageView>(R.id.img_video).setImageBitmap(videoCover)

            // prepare() runs synchronously to read the duration in milliseconds. The player is
            // released right away because it is used only for this value.
            val mp = MediaPlayer()
            mp.setDataSource(mVideoPath)
            mp.prepare()
            val duration = mp.duration
            mp.release()

            // Converts to whole seconds and caps the display at one minute. For example, 7500 ms
            // becomes 7 and "00:07"; 42000 becomes "00:42"; 60000 and 75000 both become "01:00".
            val tt = duration / 1000
            var temp = if (tt < 10) "00:0$tt" else if (tt >= 60) "01:00" else "00:$tt"

            findViewById<FrameLayout>(R.id.video_duration).visibility = View.VISIBLE
            findViewById<MediumTextView>(R.id.text_duration).text = temp
            HHLog.w("视频地址：" + mVideoPath + "，视频时长：" + duration)
        }
    }

    /**
     * A null shop does nothing. Otherwise the card is filled and the id is stored as a string for
     * shop_id. setIsIndicator(true) makes the rating bar display-only.
     */
    private fun showShopDetails(shop: ShopResp?) {
        shop?.run {
            findViewById<LinearLayout>(R.id.product_layout).visibility = View.VISIBLE
            mSelectShopId = id.toString()
            ImageUtil.getInstance().loadImage(mContext, findViewById<BGAImageView>(R.id.img_shop_icon), imgurl)
            findViewById<MediumTextView>(R.id.text_product_title).text = title
            findViewById<RegularTextView>(R.id.text_score).text = comment_score.toString() + "分"
            findViewById<AndRatingBar>(R.id.ratingBar).rating = comment_score.toFloat()
            findViewById<AndRatingBar>(R.id.ratingBar).setIsIndicator(true)
            findViewById<RegularTextView>(R.id.text_shop_address).text = address
        }
    }

    fun getVideoThumb(path: String): Bitmap? {
        val media = MediaMetadataRetriever()
        media.setDataSource(path)
        return media.frameAtTime
    }

    private fun onVerificationRelease() {
        // Checks run in order (title, category, cover, video), and the first failure shows a toast
        // and stops. These are the same four conditions isSave uses, so a back-press draft save
        // normally passes validation.
        if (getEditTieTitle().isEmpty()) {
            showToast("请输入标题")
            return
        }
        if (mSelectBrandId == -1) {
            showToast("请选择分类")
            return
        }
        if (findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount == 0) {
            showToast("请上传封面图片")
            return
        }
        if (mVideoPath.isEmpty()) {
            showToast("请上传视频")
            return
        }
        // Starts the upload chain with the only cover path, since the layout allows a single item.
        onUploadIMGAction(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data[0])
    }

    /**
     * 获取品牌分类
     */
    private fun onLoadBrandAction() {
        showLoading("")
        val postMap = HashMap<String, String>()
        // Requests the category list with type "1". The array in the response's "data" field is
        // parsed into BrandResp items.
        postMap["type"] = "1"
        onRequestAction(HttpUrls.TIE_BRAND_URL, HttpUrls.getRequestBody(postMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val data = JSONObject(response).getString("data")
                var result = Gson().fromJson<List<BrandResp>>(data, object : TypeToken<List<BrandResp>>() {

                }.type)
                // Gson returns null when "data" is JSON null. An empty list is used instead, so
                // showBrandDialog then shows its error toast.
                if (result == null) {
                    result = java.util.ArrayList<BrandResp>()
                }
                mBrandList!!.clear()
                mBrandList!!.addAll(result)
                showBrandDialog(mBrandList)
            }

            // Failures leave mBrandList empty, so the next category tap tries again.
            // onRequestFinish still hides the loading.
            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 先上传封面
     */
    private fun onUploadIMGAction(filePath: String) {
        HHLog.w("上传封面：>>>" + filePath)
        // The loading shown here is hidden when the video upload finishes, or here if the cover
        // upload itself fails.
        showLoading("", false, true)
        onRequestUploadIMGAction(filePath, "file", object : IRequestCallback {
            // Only a body code of 200 counts as success. In that case data.id becomes the icon id
            // and the video upload starts. Any other code ends the chain with the server's
            // message.
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                val code = jsonObject.getInt("code")
                if (code == 200) {
                    mPosterId = jsonObject.getJSONObject("data").getString("id")
                    onUploadFileAction(mVideoPath)
                } else {
                    hideLoading()
                    showToast(msg)
                }
            }

            override fun onRequestError(response: String) {
                hideLoading()
                showToast("封面上传失败")
            }

            override fun onRequestFinish() {

            }
        })
    }

    /**
     * 再上传视频
     */
    private fun onUploadFileAction(filePath: String) {
        HHLog.w("上传视频：>>>$filePath")
        // A body code of 200 stores data.id as the video id and sends the release request. Other
        // codes and errors end the chain silently. This step's finish callback hides the loading
        // shown by onUploadIMGAction.
        onRequestUploadFileAction(filePath, "file", object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                val code = jsonObject.getInt("code")
                if (code == 200) {
                    mVideoId = jsonObject.getJSONObject("data").getString("id")
                    onReleaseAction()
                }
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 发布
     */
    private fun onReleaseAction() {
        // Guards in case this is reached without both upload ids. The chain above fills both
        // before calling it.
        if (mPosterId.isEmpty()) {
            showToast("请上传封面")
            return
        }
        if (mVideoId.isEmpty()) {
            showToast("请上传视频")
            return
        }

        showLoading("")
        val postMap = HashMap<String, String>()
        // The form travels as a flat string map. Both the category id and the release status are
        // sent as their decimal strings.
        postMap["uid"] = getUId().toString()
        postMap["title"] = getEditTieTitle()
        postMap["invitation_type"] = "2"
        postMap["category_id"] = mSelectBrandId.toString()
        postMap["status"] = mReleaseStatus.toString()
        postMap["icon"] = mPosterId
        postMap["video"] = mVideoId
        if (mSelectShopId.isNotEmpty()) postMap["shop_id"] = mSelectShopId
        onRequestAction(HttpUrls.TIE_RELEASE_URL, HttpUrls.getRequestBody(postMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The response's "data" field holds the new post id as a string of digits. A
                // non-numeric value throws here.
                val id = JSONObject(response).getString("data").toInt()
                // Only a publish (status 1) opens the success screen with the id. A draft just
                // closes.
                if (mReleaseStatus == 1) {
                    onIntent(TieReleaseSuccessAct::class.java, Bundle().apply {
                        putInt("tieId", id)
                    })
                }

                // The screen closes 300 ms later rather than immediately.
                Handler().postDelayed({
                    finish()
                }, 300)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * Reports whether the form passes the same four checks as onVerificationRelease. onBackAction
     * uses it to decide between finishing at once and offering to save a draft.
     */
    fun isSave(): Boolean {
        if (getEditTieTitle().isEmpty()) return false
        if (mSelectBrandId == -1) return false
        if (findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount == 0) return false
        if (mVideoPath.isEmpty()) return false
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
