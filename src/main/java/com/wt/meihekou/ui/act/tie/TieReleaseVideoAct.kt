/*
 * Hosts the screen for composing and submitting a video post: a title, a category chosen from a
 * server-loaded list, one cover image, one recorded or picked video, and an optional linked shop.
 * Picker screens and dialogs return their choices through onActivityResult or listener callbacks,
 * which fill the m* fields and update the layout. Publishing or saving a draft first sets
 * mReleaseStatus and then runs onVerificationRelease. That method uploads the cover, whose success
 * callback uploads the video, whose success callback sends the release request. Each step starts
 * only from the previous step's success callback, so mPosterId and mVideoId are filled in that
 * order.
 */
package com.wt.meihekou.ui.act.tie

import android.app.Activity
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
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.VideoAct
import com.wt.meihekou.utils.bga.BGAPhotoPickerActivity
import com.wt.meihekou.utils.bga.BGASortableNinePhotoLayout
import com.wt.meihekou.utils.dialog.TipsDialog
import com.zhaoss.weixinrecorded.activity.VideoRecordedActivity

import java.io.File
import java.util.HashMap

import org.json.JSONObject

import per.wsj.library.AndRatingBar

import pub.devrel.easypermissions.EasyPermissions

/**
 * 发布视频帖子
 */
class TieReleaseVideoAct: ProAct(), BGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick  {

    /**
     * Created on the first tap of the cover grid's add item and reused afterwards; its clicks go
     * to this activity's click().
     */
    var mPhotoDialog:PhotoDialog? = null
    /**
     * Created on the first tap of the empty video slot and then reused; unlike mPhotoDialog it has
     * its own anonymous listener.
     */
    var mVideoDialog:PhotoDialog? = null

    /**
     * Checked before recording or picking media; whenever any of them is missing, they are
     * requested with request code 6666.
     */
    private val permissionsGroup = arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")

    /**
     * Request codes that onActivityResult uses to tell results apart. RC_VIDEO_CODE is shared by
     * the recorder and the video list screens, so both must return result 7777 with a "videoPath"
     * extra.
     */
    private val RC_CHOOSE_PHOTO = 1
    private val RC_PHOTO_PREVIEW = 2
    private val CHOOSE_SHOP_CODE = 3
    private val RC_VIDEO_CODE = 4

    /**
     * Category cache filled by onLoadBrandAction; while it is empty, a tap on the brand row
     * fetches it again.
     */
    var mBrandList:ArrayList<BrandResp>? = null
    /**
     * -1 means no category chosen; both onVerificationRelease and isSave test for this value.
     */
    var mSelectBrandId = -1
    /**
     * Server ids from the cover and video upload responses, consumed by onReleaseAction.
     */
    var mPosterId = ""
    var mVideoId = ""
    /**
     * Local path of the chosen video; empty means none, and it decides whether a tap on the video
     * slot plays the video or adds one.
     */
    var mVideoPath = ""
    /**
     * Empty means no linked shop; onReleaseAction sends shop_id only when this is non-empty.
     */
    var mSelectShopId = ""
    /**
     * Sent as "status": 1 from the toolbar publish button, 2 from the save-draft dialog; only 1
     * opens the success screen.
     */
    var mReleaseStatus = 1

    override fun getLayoutId(): Int {
        return R.layout.act_tie_release_video
    }

    override fun initView() {
        setTitle("上传视频")
        setRightTextView("发布")
        setRightTextColor(ContextCompat.getColor(this, R.color.theme_color))
        isInterceptBack(true)
        // Limits the cover grid to a single image before any photo is added.
        initBGASortableNinePhotoLayout()
        // The shop card stays hidden until showShopDetails fills it.
        findViewById<LinearLayout>(R.id.product_layout).visibility = View.GONE
        mBrandList = ArrayList()
        mVideoPath = ""
        //左上角的删除按钮
        findViewById<ImageView>(R.id.img_video_del).visibility = View.GONE
        //视频时长布局
        findViewById<FrameLayout>(R.id.video_duration).visibility = View.GONE
        // The plus icon marks the empty video slot; the video delete handler restores the same
        // state.
        findViewById<ImageView>(R.id.img_video).setImageResource(R.mipmap.bga_pp_ic_plus)

        //在进行视频录制时需要将权限获取到位
        if(!hasLocationAndContactsPermissions(*permissionsGroup)) {
            // Asked up front; the tap handlers check again because the user may have refused here.
            EasyPermissions.requestPermissions(this, "玩转梅河口申请打开相机权限", 6666, *permissionsGroup)
        }
    }

    override fun initListener() {

        // Marks the request as a publish before running the same validation and upload chain that
        // the draft path uses.
        toolbarRightText.setOnClickListener {
            mReleaseStatus = 1
            onVerificationRelease()
        }

        findViewById<RelativeLayout>(R.id.brand_layout).setOnClickListener {
            // With an empty cache, onLoadBrandAction opens the dialog itself once the list
            // arrives; otherwise the cached list is shown at once.
            if(mBrandList!!.size == 0) {
                onLoadBrandAction()
            } else {
                showBrandDialog(mBrandList!!)
            }
        }

        findViewById<RelativeLayout>(R.id.choose_product_layout).setOnClickListener {
            // The chosen shop comes back under CHOOSE_SHOP_CODE in onActivityResult.
            onIntentForResult(TieShopAct::class.java, null, CHOOSE_SHOP_CODE)
        }

        //删除已经选取的店铺
        findViewById<ImageView>(R.id.img_del).setOnClickListener {
            // Only the confirm button clears the shop; clearing mSelectShopId keeps shop_id out of
            // the release request.
            val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    if(view!!.id == R.id.tv_confirm) {
                        findViewById<LinearLayout>(R.id.product_layout).visibility = View.GONE
                        mSelectShopId = ""
                    }
                }
            })
            dialog.show()
            dialog.setTips("是否删除所选内容")
            dialog.setCancelText("取消")
            dialog.setConfirmText("删除")
        }

        //点击播放或添加视频
        findViewById<ImageView>(R.id.img_video).setOnClickListener {
            // A path that is already set means the slot shows a thumbnail, so the tap plays the
            // video rather than replacing it.
            if(mVideoPath.isNotEmpty()) { //视频播放
                onIntent(VideoAct::class.java, Bundle().apply {
                    putString("videoUrl", mVideoPath)
                })
            } else {
                if(hasLocationAndContactsPermissions(*permissionsGroup)) {
                    //录制视频
                    if(mVideoDialog == null) {
                        // Both choices start a screen for result with RC_VIDEO_CODE, so
                        // onActivityResult treats a recorded and a picked video the same way.
                        mVideoDialog = PhotoDialog(getContext(), object : PhotoDialog.OnClick {
                            override fun click(view: View) {
                                if(view.id == R.id.text_camera) { //拍摄
                                    onIntentForResult(VideoRecordedActivity::class.java, null, RC_VIDEO_CODE)
                                } else { //选择视频
                                    onIntentForResult(TieVideoListAct::class.java, null, RC_VIDEO_CODE)
                                }
                                mVideoDialog!!.dismiss()
                            }
                        })
                        mVideoDialog!!.setCanceledOnTouchOutside(true)
                    }
                    mVideoDialog!!.show()
                    // The two labels are set after show() every time the dialog opens, so the
                    // reused PhotoDialog layout reads as shoot/choose video.
                    mVideoDialog!!.findViewById<TextView>(R.id.text_camera).text = "拍摄"
                    mVideoDialog!!.findViewById<TextView>(R.id.text_photo).text = "选择视频"
                } else {
                    EasyPermissions.requestPermissions(this, "玩转梅河口申请打开相机权限", 6666, *permissionsGroup)
                }
            }
        }

        //删除视频
        findViewById<ImageView>(R.id.img_video_del).setOnClickListener {
            // Clears only the local path and the video UI; the slot then shows the plus icon again
            // and the next tap opens the video dialog.
            if(mVideoPath.isEmpty()) return@setOnClickListener
            mVideoPath = ""
            //视频时长布局
            findViewById<FrameLayout>(R.id.video_duration).visibility = View.GONE
            //左上角的删除按钮
            findViewById<ImageView>(R.id.img_video_del).visibility = View.GONE
            findViewById<ImageView>(R.id.img_video).setImageResource(R.mipmap.bga_pp_ic_plus)
        }
    }

    override fun initData() {
        val intent = intent
        val bundle = intent.extras
        if(bundle != null) {
            // When the screen is opened with a preselected shop, the shop is locked: the picker
            // row stops responding and the delete icon is hidden.
            val shop = bundle.getSerializable("selectShop")  //店铺详情集合
            if(shop != null) {
                findViewById<RelativeLayout>(R.id.choose_product_layout).isClickable = false
                findViewById<ImageView>(R.id.img_del).visibility = View.GONE
                showShopDetails(shop as ShopResp)
            }
        }

    }

    override fun onBackAction() {
        // Leaves at once unless all four required parts are filled; only a post that could
        // actually be submitted prompts for a draft.
        if(!isSave()) {
            finish()
            return
        }
        val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if(view!!.id == R.id.tv_confirm) { //保存草稿
                    // Because isSave just passed, the same checks in onVerificationRelease succeed
                    // and the upload chain starts with status 2.
                    mReleaseStatus = 2
                    onVerificationRelease()
                } else { //退出编辑
                    // Any button other than confirm leaves without saving.
                    finish()
                }
            }
        })
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("是否保存草稿")
        dialog.setCancelText("不保存")
        dialog.setConfirmText("保存")

    }

    private fun initBGASortableNinePhotoLayout() {
        // With maxItemCount 1 the grid holds one cover, so the free slots computed in click() are
        // 1 when the grid is empty and 0 when it is full.
        val snplPhotos = findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)
        /*设置拖拽排序控件的代理*/
        snplPhotos.maxItemCount = 1
        snplPhotos.setEditable(true)
        snplPhotos.setPlusEnable(true)
        snplPhotos.setSortable(true)
        snplPhotos.setDelegate(this)
    }

    /*获取post标题*/
    private fun getEditTieTitle():String {
        // Trimmed, so a title of only spaces counts as empty in validation and in isSave.
        return findViewById<MediumEditView>(R.id.edit_tie_title).text.toString().trim()
    }

    /**
     * 品牌弹出层
     * @param list 品牌分类
     */
    private fun showBrandDialog(list: List<BrandResp>) {
        // Guards against an empty category list, which onLoadBrandAction can pass after an empty
        // or null "data" array.
        if(list.size == 0) {
            showToast("分类有误")
            return
        }
        val build = OptionsPickerBuilder(getContext(), object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                //返回的分别是三个级别的选中位置
                if(list.size > 0) {
                    // Only the first picker column is used; options1 is the index into list, so
                    // the chosen item's id and title are stored together.
                    mSelectBrandId = list[options1].id
                    findViewById<MediumTextView>(R.id.text_brand).text = list[options1].title
                }

            }
        }).setTitleText("").setSubmitColor(ContextCompat.getColor(getContext(), R.color.theme_color))//确定按钮文字颜色
            .setCancelColor(ContextCompat.getColor(getContext(), R.color.edit_hint))//取消按钮文字颜色
            .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))//设置分割线的颜色
            .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.theme_color))
            .setContentTextSize(20).build<BrandResp>()

        //设置选项数据
        build.setPicker(list)
        build.show()
    }

    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout, view: View, position: Int, models: ArrayList<String>) {
        // The dialog's camera and album buttons are handled by this activity's click().
        if(mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContext(), this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }

    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout, view: View, position: Int, model: String, models: ArrayList<String>) {
        // Removing the only cover makes itemCount 0, which fails the cover checks in
        // onVerificationRelease and isSave.
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).removeItem(position)
    }

    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout, view: View, position: Int, model: String, models: java.util.ArrayList<String>) {
        // The photos the user keeps in the preview come back under RC_PHOTO_PREVIEW and replace
        // the grid's data.
        startActivityForResult(BGAPhotoPickerPreviewActivity.IntentBuilder(this)
            .previewPhotos(models) // 当前预览的图片路径集合
            .selectedPhotos(models) // 当前已选中的图片路径集合
            .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).maxItemCount) // 图片选择张数的最大值
            .currentPosition(position) // 当前预览图片的索引
            .isFromTakePhoto(false) // 是否是拍完照后跳转过来
            .build(), RC_PHOTO_PREVIEW)
    }

    override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout, fromPosition: Int, toPosition: Int, models: java.util.ArrayList<String>) {
        // Reordering only logs, since onVerificationRelease always reads the first item.
        HHLog.w("图片顺序发生变化")
    }

    /**
     * Handles mPhotoDialog. The camera choice opens the picker in take-photo mode, the album
     * choice opens it in normal mode, and any other view does nothing. Both pass free slots as max
     * minus current, for example 1 - 0 = 1 on an empty grid.
     */
    override fun click(view: View?) {
        if(hasLocationAndContactsPermissions(*permissionsGroup)) {
            if(view!!.id == R.id.text_camera) { //拍照
                mPhotoDialog!!.dismiss()
                val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                startActivityForResult(BGAPhotoPickerActivity.IntentBuilder(getContext())
                    .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                    .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).maxItemCount - findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .takePhotoAction(true)
                    .build(), RC_CHOOSE_PHOTO)
            } else if(view.id == R.id.text_photo) { //选择相册
                mPhotoDialog!!.dismiss()
                val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                startActivityForResult(BGAPhotoPickerActivity.IntentBuilder(this)
                    .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                    .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).maxItemCount - findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build(), RC_CHOOSE_PHOTO)
            }
        } else {
            EasyPermissions.requestPermissions(this, "玩转梅河口申请打开相机权限", 6666, *permissionsGroup)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the photo picker result requires RESULT_OK; the other branches test their own
        // result codes or none.
        if(resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) { //选择图片
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))
        } else if(requestCode == RC_PHOTO_PREVIEW) { //图片预览
            // Runs for any result code of the preview screen and replaces the grid contents with
            // what the preview returns.
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data)
        } else if(requestCode == CHOOSE_SHOP_CODE) { //返回店铺选择
            // The shop screen signals a choice with result 9999 and a "selectShop" extra.
            if(resultCode == 9999) {
                val shop = data!!.extras!!.getSerializable("selectShop")   //店铺详情集合
                showShopDetails(shop as ShopResp)
            }
        } else if(requestCode == RC_VIDEO_CODE && resultCode == 7777) {
            // A missing extra yields "", which skips the UI update and leaves the slot as it was.
            mVideoPath = data!!.extras!!.getString("videoPath", "")//视频地址
            if(mVideoPath.isNotEmpty()) {
                //左上角的删除按钮
                findViewById<ImageView>(R.id.img_video_del).visibility = View.VISIBLE
                //获取视频封面
                val thumb = getVideoThumb(mVideoPath)
                findViewById<ImageView>(R.id.img_video).setImageBitmap(thumb)
                //计算视频时长
                val mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(mVideoPath)
                mediaPlayer.prepare()
                val duration = mediaPlayer.duration
                mediaPlayer.release()
                // Integer division drops the fraction: 7450 ms gives 7, shown as "00:07"; 23500 ms
                // gives 23, shown as "00:23"; 75000 ms gives 75, which falls into the ≥60 branch
                // and shows "01:00".
                val time = duration / 1000
                var strTime = ""
                if(time < 10) {
                    strTime = "00:0$time"
                } else if(time >= 60) {
                    strTime = "01:00"
                } else {
                    strTime = "00:$time"
                }
                findViewById<FrameLayout>(R.id.video_duration).visibility = View.VISIBLE
                findViewById<MediumTextView>(R.id.text_duration).text = strTime
                HHLog.w("视频地址：${mVideoPath}，视频时长：${duration}")
            }
        }
    }

    /**
     * 显示所选店铺内容
     * @param shop 店铺
     */
    private fun showShopDetails(shop: ShopResp?) {
        // A null shop leaves the card and mSelectShopId unchanged.
        if (shop != null) {
            //显示所选店铺布局
            findViewById<LinearLayout>(R.id.product_layout).visibility = View.VISIBLE
            mSelectShopId = shop!!.id.toString()
            ImageUtil.getInstance().loadImage(mContext, findViewById<BGAImageView>(R.id.img_shop_icon), shop.imgurl)
            findViewById<MediumTextView>(R.id.text_product_title).text = shop.title
            findViewById<MediumTextView>(R.id.text_score).text = shop.comment_score.toString() + "分"
            findViewById<AndRatingBar>(R.id.ratingBar).rating = shop.comment_score
            // The rating bar only displays the shop's comment_score and does not accept input.
            findViewById<AndRatingBar>(R.id.ratingBar).isIndicator = true
            findViewById<MediumTextView>(R.id.text_shop_address).text = shop.address
        }
    }

    /**
     * 通过视频路径，获取视频缩略图
     */
    fun getVideoThumb(path:String):Bitmap {
        // Reads a frame from the local video file and returns it as the bitmap shown in the video
        // slot.
        val media = MediaMetadataRetriever()
        media.setDataSource(path)
        return media.getFrameAtTime()
    }

    /*发布验证*/
    private fun onVerificationRelease() {
        // The checks run in order: title, category, cover, video. The first one that fails shows
        // its toast and stops, so nothing is uploaded.
        if(getEditTieTitle().isEmpty()) {
            showToast("请输入标题")
            return
        }
        if(mSelectBrandId == -1) {
            showToast("请选择分类")
            return
        }
        //检查封面
        if(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount == 0) {
            showToast("请上传封面图片")
            return
        }
        if(mVideoPath.isEmpty()) {
            showToast("请上传视频")
            return
        }
        //上传封面
        val poster = findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data[0]
        onUploadIMGAction(poster)

    }

    /*获取品牌列表*/
    private fun onLoadBrandAction() {
        // Posts type=1 and then replaces the cache contents in place rather than swapping the list
        // object.
        showLoading("")
        val map = HashMap<String, String>()
        map["type"] = 1.toString()
        onRequestAction(HttpUrls.TIE_BRAND_URL, HttpUrls.getRequestBody(map), object: IRequestCallback{
            override fun onRequestFinish() {
                hideLoading()
            }
            // Errors are ignored here; onRequestFinish still hides the loader.
            override fun onRequestError(response: String?) {}
            override fun onRequestSuccess(msg: String?, response: String?) {
                // The response's "data" field is parsed by Gson into BrandResp items; a null
                // result becomes an empty list, which showBrandDialog rejects with a toast.
                val respJson = JSONObject(response).getString("data")
                val gson = Gson()
                val list:ArrayList<BrandResp>? = gson.fromJson(respJson, object : TypeToken<List<BrandResp?>?>() {}.type)
                val brandList = list ?: ArrayList<BrandResp>()
                mBrandList!!.clear()
                mBrandList!!.addAll(brandList)
                showBrandDialog(mBrandList!!)
            }
        })
    }

    /**
     * 上传封面图片
     * @param filePath 封面本地图片路径
     */
    private fun onUploadIMGAction(filePath: String) {
        HHLog.w("上传封面：>>>${filePath}")
        // The loading indicator stays up across both uploads. This callback's onRequestFinish hides
        // it only when the video upload was not started; otherwise the video upload hides it.
        showLoading("", false, true)
        // Captured by the callback and set before the video upload begins, so this callback's
        // finish handler leaves closing the loader to the video upload.
        var videoUploadStarted = false
        onRequestUploadIMGAction(filePath, "file", object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                val resp = JSONObject(response)
                val code = resp.getInt("code")
                // Any code other than 200 ends the chain; no video upload starts, and the loader
                // is hidden in onRequestFinish.
                if(code == 200) {
                    val json = resp.getJSONObject("data")
                    mPosterId = json.getString("id")
                    videoUploadStarted = true
                    onUploadFileAction(mVideoPath) //上传视频
                }
            }
            override fun onRequestError(response: String?) {}
            override fun onRequestFinish() {
                if(!videoUploadStarted) {
                    hideLoading()
                }
            }
        })
    }

    /**
     * 上传视频
     * @param filePath 视频本地文件路径
     */
    private fun onUploadFileAction(filePath: String) {
        HHLog.w("上传视频：>>>${filePath}")
        // Runs only after the cover upload returned code 200; on code 200 it stores the video id
        // and continues to onReleaseAction.
        onRequestUploadFileAction(filePath, "file", object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                val resp = JSONObject(response)
                val code = resp.getInt("code")
                if(code == 200) {
                    val json = resp.getJSONObject("data")
                    mVideoId = json.getString("id")
                    onReleaseAction()
                }
            }
            override fun onRequestError(response: String?) {}
            override fun onRequestFinish() {
                // Hides the loader shown by onUploadIMGAction, whether or not this upload
                // succeeded.
                hideLoading()
            }
        })
    }

    /*发布帖子*/
    private fun onReleaseAction() {
        //检查封面
        if(mPosterId.isEmpty()) {
            showToast("请上传封面")
            return
        }
        //检查视频
        if(mVideoId.isEmpty()) {
            showToast("请上传视频")
            return
        }
        showLoading("")
        // The body carries the user id, title, a fixed invitation_type of 2, the category id, the
        // status and both upload ids, plus shop_id only when a shop is linked.
        val map = HashMap<String, String>()
        map.put("uid", getUId().toString())
        map.put("title", getEditTieTitle())
        map.put("invitation_type", 2.toString())
        map.put("category_id", mSelectBrandId.toString())
        map.put("status", mReleaseStatus.toString())
        map.put("icon", mPosterId)
        map.put("video", mVideoId)
        if(mSelectShopId.isNotEmpty()) { //关联店铺
            map.put("shop_id", mSelectShopId)
        }

        onRequestAction(HttpUrls.TIE_RELEASE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // "data" holds the new post id as a string; it is converted to Int for the success
                // screen only when publishing.
                val id = JSONObject(response).getString("data")
                if(mReleaseStatus == 1) { //发布成功跳转到发布成功界面
                    val bundle = Bundle()
                    bundle.putInt("tieId", id.toInt())
                    onIntent(TieReleaseSuccessAct::class.java, bundle)
                }
                // The screen closes 300 ms after success for both a publish and a draft.
                Handler().postDelayed({ finish() }, 300)
            }
            override fun onRequestError(response: String?) {}

            override fun onRequestFinish() {
                hideLoading()
            }
        })


    }


    /**
     * 是否存在编辑内容
     * @return 是否
     */
    fun isSave():Boolean {
        // True only when the title, the category, the cover and the video are all present, which
        // are the same four checks as onVerificationRelease.
        if(getEditTieTitle().isEmpty()) return false
        if(mSelectBrandId == -1) return false
        if(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount == 0) return false
        if(mVideoPath.isEmpty()) return false
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calls the base class's onCancelRequest after the Activity teardown.
        onCancelRequest()
    }
}
