/*
 * Collects a review for one purchased item or order and posts it: a star rating, text, a
 * good/medium/bad face and up to six photos. The target comes from the Serializable intent extra
 * "commentItem", which getCommentItem reads again wherever it is needed. Photos enter through
 * PhotoDialog, a permission check, the BGA picker and onActivityResult into snpl_photos.
 * Submitting validates the input, asks for confirmation, then onUploadImgAction uploads the photos
 * one by one, each success callback starting the next and appending the returned id. When the
 * chain ends, onSubmitAction posts the form and opens the success screen.
 */
package com.wt.meihekou.ui.act.shop.order

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity

import com.valtavia.library.utils.dialog.PhotoDialog
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentItemResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.bga.BGAPhotoPickerActivity
import com.wt.meihekou.utils.bga.BGASortableNinePhotoLayout
import com.wt.meihekou.utils.dialog.TipsDialog

import java.io.File
import java.util.HashMap

import kotlinx.android.synthetic.main.act_order_comment_add.*

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * 订单-评价
 */
class OrderCommentAddAct : ProAct(), BGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick {

    /**
     * Holds the intent item once initData finds it; onSubmitAction reads the intent again instead
     * of this field.
     */
    var mCommentItem: CommentItemResp? = null
    /**
     * Index of the photo whose upload is in flight; the upload chain advances it, and
     * onRequestFinish compares it with the index that request was started for.
     */
    private var mIndex: Int = 0
    var mPhotoDialog: PhotoDialog? = null
    /**
     * Camera and both storage permissions are checked and requested as one group, for both the
     * camera path and the album path.
     */
    private val permissionsGroup = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Request codes that let onActivityResult tell a picker result, which is appended, from a
     * preview result, which replaces the list.
     */
    private val RC_CHOOSE_PHOTO = 1
    private val RC_PHOTO_PREVIEW = 2
    /**
     * Comma-separated server ids of the uploaded photos, such as "12,15"; it is built with a
     * trailing comma that is trimmed once every photo is uploaded, then sent as imgarr.
     */
    var mSelectImgIds = ""
    /**
     * Face chosen on screen: 1 good, 2 medium, 3 bad, and -1 until one is tapped.
     */
    var mCommentType = -1

    override fun getLayoutId(): Int {
        return R.layout.act_order_comment_add
    }

    override fun initView() {
        setTitle("发布评价")
        initBGASortableNinePhotoLayout()
        // Makes the bar editable and starts it at five stars, so an untouched bar submits "5.0".
        ratingBar.setIsIndicator(false)
        ratingBar.rating = 5f
    }

    override fun initListener() {
        // Each face shows its own select icon and resets the other two, so after any tap only one
        // face shows as selected.
        good_layout.setOnClickListener {
            mCommentType = 1
            img_good.setImageResource(R.mipmap.pic_order_comment_good_select)
            img_center.setImageResource(R.mipmap.pic_order_comment_center_normal)
            img_bad.setImageResource(R.mipmap.pic_order_comment_bad_normal)
        }
        center_layout.setOnClickListener {
            mCommentType = 2
            img_good.setImageResource(R.mipmap.pic_order_comment_good_normal)
            img_center.setImageResource(R.mipmap.pic_order_comment_center_select)
            img_bad.setImageResource(R.mipmap.pic_order_comment_bad_normal)
        }
        bad_layout.setOnClickListener {
            mCommentType = 3
            img_good.setImageResource(R.mipmap.pic_order_comment_good_normal)
            img_center.setImageResource(R.mipmap.pic_order_comment_center_normal)
            img_bad.setImageResource(R.mipmap.pic_order_comment_bad_select)
        }
        text_submit.setOnClickListener {
            // The type and target checked below come from the intent item, not from the face
            // tapped above; a 0 in either blocks submission.
            val mCommentItem = getCommentItem()
            if (getCommentRemark().isEmpty()) {
                showToast("请输入评价内容")
                return@setOnClickListener
            }
            if (mCommentItem!!.getCommentType() == 0) {
                showToast("评价类型有误")
                return@setOnClickListener
            }
            if (mCommentItem.getCommentReturnId() == 0) {
                showToast("评价对象有误")
                return@setOnClickListener
            }
            val dialog = TipsDialog(
                getContext(),
                object : TipsDialog.OnClick {
                    @SuppressLint("CheckResult")
                    override fun click(view: View?) {
                        // Only the confirm button starts the upload. Both upload fields are
                        // cleared first, so a retry after a failed round starts from the first
                        // photo with no leftover ids.
                        if (view!!.id == R.id.tv_confirm) {
                            mIndex = 0
                            mSelectImgIds = ""
                            onUploadImgAction(0)
                        }
                    }

                })
            dialog.show()
            dialog.setTipsTitle("温馨提示")
            dialog.setTips("提交后不可修改，请确认内容后提交")
            dialog.setCancelText("取消")
            dialog.setConfirmText("确定提交")
        }
        // While the text can scroll, the parent is told not to take the gesture, so the field
        // scrolls itself; ACTION_UP hands control back. Returning false lets the EditText still
        // handle the event.
        edit_content.setOnTouchListener { v, event ->
            if (v.id == R.id.edit_content) {
                val scrollable = canVerticalScroll(edit_content)
                if (scrollable) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            if (event.action == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }
    }

    /**
     * 判断输入框内容能否上下滚动，用于处理与外层的滑动冲突
     */
    fun canVerticalScroll(editText: EditText): Boolean {
        //滚动的距离
        val scrollY = editText.scrollY
        //控件内容的总高度
        val scrollRange = editText.layout.height
        //控件实际显示的高度
        val scrollExtent = editText.height - editText.compoundPaddingTop - editText.compoundPaddingBottom
        //控件内容总高度与实际显示高度的差值
        val scrollDifference = scrollRange - scrollExtent

        // Example: content 500 px in a 300 px view with 10 px top and bottom padding gives an
        // extent of 280 and a difference of 220, so at scrollY 0 the test 0 < 219 is true. Content
        // shorter than the view gives a negative difference, so at scrollY 0 both tests fail and
        // the result is false.
        return if (scrollDifference == 0) {
            false
        } else scrollY > 0 || scrollY < scrollDifference - 1

    }

    override fun initData() {
        val mCommentItem = getCommentItem()
        // Without the item there is nothing to review, so the screen shows a toast and closes 500
        // ms later.
        if (mCommentItem == null) {
            showToast("评价对象有误")
            Handler().postDelayed({
                finish()
            }, 500)
            return
        }
        this.mCommentItem = mCommentItem
        // Only type 1 shows the product card, photo counter and photo grid and fills them from the
        // item; for other types this method leaves them as the layout sets them.
        if (mCommentItem.getCommentType() == 1) {
            product_layout.visibility = View.VISIBLE
            text_img_count.visibility = View.VISIBLE
            snpl_photos.visibility = View.VISIBLE
            ImageUtil.getInstance().loadImage(getContext(), img_product, mCommentItem.getItemImgUrl())
            text_product_title.text = mCommentItem.getItemTitle()
            text_price.text = stringToFormat(mCommentItem.getItemPrice().toString())
            text_num.text = "x ${mCommentItem.getItemNum()}"
        }
    }

    private fun initBGASortableNinePhotoLayout() {
        // Six matches the "/6" in the counter text and caps how many photos the pickers may add.
        snpl_photos.setMaxItemCount(6)
        snpl_photos.setEditable(true)
        snpl_photos.setPlusEnable(true)
        snpl_photos.setSortable(true)
        snpl_photos.setDelegate(this)
    }

    /**
     * 评价对象
     */
    fun getCommentItem(): CommentItemResp? {
        val mIntent: Intent = intent
        // No extras gives null; extras without the key make the non-null cast throw instead.
        val extras = mIntent.extras ?: return null
        return extras.getSerializable("commentItem") as CommentItemResp
    }

    /**
     * 获取评论
     */
    fun getCommentRemark(): String {
        return edit_content.text.toString().trim()
    }

    fun onUploadImgAction(index: Int) {
        // Base case, reached after the last photo or at once when there are none. It trims the
        // trailing comma, so "12,15," becomes "12,15", then submits; with no photos, imgarr is
        // sent empty.
        if (index >= snpl_photos.data.size) {
            if (mSelectImgIds.isNotEmpty()) {
                mSelectImgIds = mSelectImgIds.substring(0, mSelectImgIds.length - 1)
            }
            HHLog.w("传完了：${mSelectImgIds}")
            onSubmitAction()
            return
        }
        val path = snpl_photos.data[index]
        HHLog.w("上传图片：$index>>>$path")
        showLoading("", false, true)
        onRequestUploadIMGAction(
            path,
            "file",
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String) {
                    val resp = JSONObject(response)
                    // Any code other than 200 stops the chain without a toast. Nothing is
                    // submitted, and the user must confirm again.
                    if (resp.getInt("code") == 200) {
                        val mData = resp.getJSONObject("data")
                        mSelectImgIds += mData.getString("id") + ","
                        // mIndex is reset on each confirm, so every upload round starts from the
                        // first photo.
                        mIndex += 1
                        onUploadImgAction(mIndex)
                    }
                }

                override fun onRequestError(msg: String?) {
                    showToast("图片上传失败")
                }

                // mIndex has moved on only when this photo was uploaded and the next step began;
                // otherwise the chain stops here and the loading shown for this photo is hidden.
                override fun onRequestFinish() {
                    if (mIndex == index) hideLoading()
                }

            }
        )
    }

    private fun onSubmitAction() {
        val commentItem = getCommentItem()
        showLoading("")
        // The form is posted as string fields. star is the float rating as text, such as "4.5",
        // and imgarr is the id list built by the upload chain.
        val body: MutableMap<String, String> = HashMap()
        body["uid"] = getUId().toString()
        body["token"] = getToken()
        body["type"] = commentItem!!.getCommentType().toString()
        body["return_id"] = commentItem!!.getCommentReturnId().toString()
        body["order_id"] = commentItem!!.getCommentOrderId().toString()
        body["star"] = ratingBar.rating.toString()
        body["content"] = getCommentRemark()
        body["imgarr"] = mSelectImgIds
        onRequestAction(
            HttpUrls.TIE_COMMENT_ADD_URL,
            HttpUrls.getRequestBody(body),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    // The same item goes to the success screen, and this screen closes 500 ms
                    // after that screen is launched.
                    val bundle = Bundle()
                    bundle.putSerializable("commentItem", commentItem)
                    onIntent(OrderCommentAddSuccessAct::class.java, bundle)
                    Handler().postDelayed({
                        finish()
                    }, 500)
                }

                // Errors add nothing here; only onRequestFinish hides the loading.
                override fun onRequestError(msg: String?) {
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

            })
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker results count only with RESULT_OK and are appended to the grid. Preview results
        // replace the whole list with the preview's selection, whatever the result code.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            snpl_photos.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))
            text_img_count.text = "上传图片(${snpl_photos.itemCount}/6)"
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            snpl_photos.data = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data)
            text_img_count.text = "上传图片(${snpl_photos.itemCount}/6)"
        }
    }

    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        models: java.util.ArrayList<String>?
    ) {
        // The dialog is created once and reused; its clicks come back to this activity's click
        // method.
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContext(), this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }

    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        fromPosition: Int,
        toPosition: Int,
        models: java.util.ArrayList<String>?
    ) {
    }

    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: java.util.ArrayList<String>?
    ) {
        // The counter is refreshed after every add, delete or preview so it follows the grid, for
        // example "上传图片(3/6)".
        snpl_photos.removeItem(position)
        text_img_count.text = "上传图片(${snpl_photos.itemCount}/6)"
    }

    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        view: View?,
        position: Int,
        model: String?,
        models: java.util.ArrayList<String>?
    ) {
        // The current grid list is passed as both the preview set and the selection, so the
        // RC_PHOTO_PREVIEW branch gets back what is still selected.
        startActivityForResult(
            BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models) // 当前预览的图片路径集合
                .selectedPhotos(models) // 当前已选中的图片路径集合
                .maxChooseCount(snpl_photos.maxItemCount) // 图片选择张数的最大值
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                .build(),
            RC_PHOTO_PREVIEW
        )
    }

    /**
     * 相机相册弹框监听
     */
    @SuppressLint("CheckResult")
    override fun click(view: View?) {
        // Both choices close the dialog first. If hasLocationAndContactsPermissions rejects the
        // group, the permissions are requested, with code 6666 for the camera or 1111 for the
        // album, instead of opening the picker.
        if (view!!.id == R.id.text_camera) {
            mPhotoDialog!!.dismiss()
            if (hasLocationAndContactsPermissions(*permissionsGroup)) {
                showTakePhoto()
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    "玩转梅河口申请打开相机权限", 6666, *permissionsGroup
                )
            }
        } else if (view.id == R.id.text_photo) {
            mPhotoDialog!!.dismiss()
            if (hasLocationAndContactsPermissions(*permissionsGroup)) {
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
        // 6666 is the camera request code from click, so granting it goes straight on to the
        // camera.
        if (requestCode == 6666) {
            showTakePhoto()
        }
    }

    @SuppressLint("CheckResult")
    fun showTakePhoto() {
        // Taken photos are written under BASE_ALBUM_IMG_PATH. The cap is the number of free slots,
        // for example 6 - 2 = 4 when two photos are already in the grid.
        val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
        startActivityForResult(
            BGAPhotoPickerActivity.IntentBuilder(getContext())
                .cameraFileDir(takePhotoDir)
                .maxChooseCount(snpl_photos.maxItemCount - snpl_photos.itemCount)
                .selectedPhotos(null)
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .takePhotoAction(true)
                .build(), RC_CHOOSE_PHOTO
        )
    }

    @SuppressLint("CheckResult")
    fun choosePhoto() {
        // Works like showTakePhoto but without takePhotoAction; the cap is again the number of
        // free slots in the grid.
        val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
        startActivityForResult(
            BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir)
                .maxChooseCount(snpl_photos.maxItemCount - snpl_photos.itemCount)
                .selectedPhotos(null)
                .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                .build(), RC_CHOOSE_PHOTO
        )
    }

}
