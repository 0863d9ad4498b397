/*
 * Lets the user rate an order item with stars, text and up to nine photos, then submits the
 * evaluation. The item arrives as a Serializable "commentItem" extra and is shown on screen in
 * initData. Photos come from a camera or gallery dialog, pass a permission check, go through the
 * picker activities and reach the nine-photo layout in onActivityResult. Submitting first uploads
 * the photos one at a time, each upload started from the previous one's success, collecting the
 * returned ids. Only after the last photo does it post the evaluation and open the success screen.
 */
package com.wt.meihekou.ui.act.store.order

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGAImageView
import com.valtavia.library.utils.dialog.PhotoDialog
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularEditView
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentItemResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.bga.BGAPhotoPickerActivity
import com.wt.meihekou.utils.bga.BGASortableNinePhotoLayout
import java.io.File
import org.json.JSONObject
import per.wsj.library.AndRatingBar
import pub.devrel.easypermissions.EasyPermissions

/**
 * 评价
 */

class StoreOrderCommentAddAct : ProAct(), BGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick {
    /**
     * Reports whether the text box still has content to scroll. With content 500 px tall and 300
     * px visible, the difference is 200, and at scrollY 0 the result is true because 0 < 199. When
     * the content is shorter, say a difference of -100, 0 < -101 fails and the result is false, as
     * it is for a difference of exactly 0.
     */
    fun canVerticalScroll(editText: EditText): Boolean {
        // 滚动的距离
        val scrollY = editText.scrollY
        // 控件内容的总高度
        val scrollRange = editText.layout.height
        // 控件实际显示的高度
        val scrollExtent = editText.height -
                editText.compoundPaddingTop -
                editText.compoundPaddingBottom
        // 控件内容总高度与实际显示高度的差值
        val scrollDifference = scrollRange - scrollExtent
        return if (scrollDifference == 0) {
            false
        } else (scrollY > 0 || scrollY < scrollDifference - 1)
    }

    /**
     * 拍照Dialog*/
    var mPhotoDialog: PhotoDialog? = null

    /**
     * 评价项目
     */
    var mCommentItem: CommentItemResp? = null

    /**
     * 拍照及读写存储所需的权限
     */

    private val permissionsGroup = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Request code for camera and gallery picker results; these are appended to the photo layout
     * only on RESULT_OK.
     */
    private val RC_CHOOSE_PHOTO = 1

    /**
     * Request code for the preview screen opened by tapping a photo.
     */
    private val RC_PHOTO_PREVIEW = 2
    override fun getLayoutId(): Int {
        return R.layout.act_store_order_comment_add
    }

    override fun initView() {
        setTitle("评价")
        initBGASortableNinePhotoLayout()

        //设置可点击评分
        findViewById<AndRatingBar>(R.id.ratingBar).setIsIndicator(false)
        //设置默认评分
        findViewById<AndRatingBar>(R.id.ratingBar).setRating(5f)
    }

    /**
     * Submit checks run in order: empty text, then a zero commentType, then a zero
     * commentReturnId. Each stops with a toast before any upload starts.
     */
    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_submit).setOnClickListener {
            // The item is read again from the intent extras, not from mCommentItem.
            val item = getCommentItem()

            if (getCommentRemark().isEmpty()) {
                showToast("请输入评价内容")
                return@setOnClickListener
            }

            if (item!!.commentType == 0) {
                showToast("评价类型有误")
                return@setOnClickListener
            }
            if (item!!.commentReturnId == 0) {
                showToast("评价对象有误")
                return@setOnClickListener
            }
            // Both upload accumulators are reset, so a later tap after a stopped chain starts
            // again from the first photo with an empty id list.
            mIndex = 0
            mSelectImgIds = ""
            //首先提交图片列表
            onUploadImgAction(0)
        }


        findViewById<RegularEditView>(R.id.edit_content)
            .setOnTouchListener {
                    v, event ->
                if (v.id == R.id.edit_content) {
                    val editText = findViewById<RegularEditView>(R.id.edit_content)
                    if (canVerticalScroll(editText)) {
                        v.parent.requestDisallowInterceptTouchEvent(true)
                    }
                }
                if (event.action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
                return@setOnTouchListener false
            }
    }

    override fun initData() {
        val item = getCommentItem()
        // Without extras the screen shows an error and closes after 500 ms; the early return
        // leaves mCommentItem null.
        if (item == null) {
            showToast("评价对象有误")
            Handler().postDelayed(
                {
                    finish()
                }, 500
            )
            return
        }
        mCommentItem = item

        ImageUtil.getInstance()
            .loadImage(
                getContext(),
                findViewById<BGAImageView>(R.id.img_logo),
                item.itemImgUrl
            )
        findViewById<MediumTextView>(R.id.text_title).text = item.itemTitle
    }


    /**
     * 初始化选择图片
     */
    private fun initBGASortableNinePhotoLayout() {
        // 最多可选9张图片
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)
            .maxItemCount = 9
        // The layout is editable, with a plus button and drag sorting. The delegate set below
        // sends add, delete, tap and reorder events to this activity's callbacks.
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setEditable(true)
        // 显示添加按钮
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setPlusEnable(true)
        // 可拖拽排序
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).setSortable(true)
        // 为拖拽排序控件设置代理
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)
            .setDelegate(this)

    }


    /**
     * Index of the photo being uploaded. It advances only after a successful upload, and
     * onRequestFinish compares it with the index its request was made for.
     */
    private var mIndex: Int = 0

    /**
     * 选择图片ID拼接
     */
    var mSelectImgIds: String = ""

    /**
     * Returns null only when the intent has no extras at all; otherwise the "commentItem" entry is
     * cast to CommentItemResp.
     */
    fun getCommentItem(): CommentItemResp? {
        if (intent.extras == null) {
            return null
        }
        return intent.extras!!.getSerializable("commentItem") as CommentItemResp
    }

    /**
     * The text is trimmed, so text made only of spaces counts as empty in the submit check.
     */
    fun getCommentRemark(): String {
        return findViewById<RegularEditView>(R.id.edit_content).text.toString().trim()
    }

    /**
     * 上传图片
     */
    private fun onUploadImgAction(i: Int) {
        // i is the photo to send. Once i reaches the photo count, the trailing comma is cut and
        // the evaluation is submitted. With no photos this happens on the first call and sends an
        // empty imgarr. Uploads returning ids 12 and 34 give "12,34," and then "12,34".
        if (i >= findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data.size) {
            if (mSelectImgIds.isNotEmpty()) {
                mSelectImgIds = mSelectImgIds.substring(0, mSelectImgIds.length - 1)
            }
            HHLog.w("传完了：" + mSelectImgIds)
            //提交评价
            onSubmitAction()
            return
        }
        //图片路径
        val img = findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).data[i] as String
        HHLog.w("上传图片：" + i + ">>>" + img)
        showLoading("",false,true)
        onRequestUploadIMGAction(img, "file", object : IRequestCallback {
            // mIndex has moved on only when this photo was uploaded and the next step began;
            // otherwise the chain stops here and the loading shown for this photo is hidden.
            override fun onRequestFinish() {
                if (mIndex == i) hideLoading()
            }

            override fun onRequestError(msg: String?) {
                showToast("图片上传失败")
            }

            override fun onRequestSuccess(url: String?, msg: String?) {
                // Only a response code of 200 appends the returned id with a comma and starts the
                // next upload. Any other code ends the chain without submitting.
                val jObject = JSONObject(msg)
                if (jObject.getInt("code") == 200) {
                    val data = jObject.getJSONObject("data")
                    val id = data.getString("id")
                    mSelectImgIds += "$id,"
                    mIndex++
                    onUploadImgAction(mIndex)
                }
            }
        })
    }

    /**
     * Posts the evaluation once all photo ids are collected. Every value is sent as a string: the
     * rating float becomes text such as "5.0" for the default five stars, and imgarr holds the
     * comma-joined ids.
     */
    private fun onSubmitAction() {
        val item = getCommentItem()
        showLoading("")
        val maps = HashMap<String, String>()
        maps["uid"] = getUId().toString()
        maps["token"] = getToken()
        maps["type"] = item!!.commentType.toString()
        maps["return_id"] = item!!.commentReturnId.toString()
        maps["order_id"] = item!!.commentOrderId.toString()
        maps["star"] = findViewById<AndRatingBar>(R.id.ratingBar).rating.toString()
        maps["content"] = getCommentRemark()
        maps["imgarr"] = mSelectImgIds

        onRequestAction(
            HttpUrls.TIE_COMMENT_ADD_URL,
            HttpUrls.getRequestBody(maps),
            object : IRequestCallback {
                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(msg: String?) {

                }

                // On success the success screen opens with the same item. Half a second later this
                // screen sets result code 7777 and closes.
                override fun onRequestSuccess(url: String?, msg: String?) {
                    val b = Bundle()
                    b.putSerializable("commentItem", item)
                    onIntent(StoreOrderCommentAddSuccessAct::class.java, b)
                    Handler().postDelayed(
                        {
                            setResult(7777)
                            finish()
                        }, 500
                    )
                }
            }
        )
    }

    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        fromPosition: Int,
        toPosition: Int,
        models: java.util.ArrayList<String>?
    ) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker results are added to the existing photos. Preview results replace the whole list
        // with the preview's selection, whatever the result code.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)
                .addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)
                .data = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data)
        }
    }

    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        models: ArrayList<String>?
    ) {
        // The dialog is built once and reused on later taps of the add button.
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContext(), this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }


    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: java.util.ArrayList<String>?
    ) {


        // Removing a photo moves every later photo up one place in upload order.
        findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).removeItem(
            position
        )
    }

    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: java.util.ArrayList<String>?
    ) {
        // Opens the preview with all current photos both shown and selected, starting at the
        // tapped one; its result returns under RC_PHOTO_PREVIEW.
        startActivityForResult(
            BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models) // 当前预览的图片路径集合
                .selectedPhotos(models) // 当前已选中的图片路径集合
                .maxChooseCount(findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos)
                    .maxItemCount) // 图片选择张数的最大值
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                .build(), RC_PHOTO_PREVIEW
        )
    }

    /**
     * 弹出框点击事件
     */
    override fun click(view: View?) {
        // In both branches the dialog is dismissed before the permission check. Camera requests
        // use code 6666 and gallery requests use code 1111, and each asks for the whole
        // permissionsGroup.
        if (view!!.id == R.id.text_camera) {
            // 权限判断
            mPhotoDialog!!.dismiss()

            if (this.hasLocationAndContactsPermissions(*permissionsGroup)) {
                showTakePhoto()
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    "玩转梅河口申请打开相机权限", 6666, *permissionsGroup
                )
            }
        } else if (view.id == R.id.text_photo) {
            mPhotoDialog!!.dismiss()
            // 权限判断
            if (this.hasLocationAndContactsPermissions(
                    *permissionsGroup
                )
            ) {
                choosePhoto()
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    "玩转梅河口申请打开相册权限", 1111, *permissionsGroup
                )
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)

        // A grant under code 6666 opens the camera.
        if (requestCode == 6666) {
            showTakePhoto()
        }
    }


    fun showTakePhoto() {
        // 跳转到拍照界面
        val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
        // The picker may only fill the free slots: with 9 allowed and 3 already chosen,
        // maxChooseCount is 6. Its result returns under RC_CHOOSE_PHOTO.
        startActivityForResult(
            BGAPhotoPickerActivity.IntentBuilder(getContext())
                .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                .maxChooseCount(
                    findViewById<BGASortableNinePhotoLayout>(
                        R.id.snpl_photos
                    ).maxItemCount - findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount
                ) // 图片选择张数的最大值
                .selectedPhotos(null) // 当前已选中的图片路径集合
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .takePhotoAction(true)// 是否是拍照
                .build(), RC_CHOOSE_PHOTO
        )
    }

    /**
     * Uses the same limit and result code as showTakePhoto, but opens the gallery without the
     * take-photo action.
     */
    fun choosePhoto() {
        val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)

        val photoPickerIntent = BGAPhotoPickerActivity.IntentBuilder(this)
            .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
            .maxChooseCount(
                findViewById<BGASortableNinePhotoLayout>(
                    R.id.snpl_photos
                ).maxItemCount - findViewById<BGASortableNinePhotoLayout>(R.id.snpl_photos).itemCount
            ) // 图片选择张数的最大值
            .selectedPhotos(null) // 当前已选中的图片路径集合
            .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
            .build()
        startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO)
    }
}
