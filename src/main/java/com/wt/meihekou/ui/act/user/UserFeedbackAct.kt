/*
 * Collects user feedback: the user picks a problem type from a list loaded from the server, writes
 * a description and attaches up to three photos. Photos arrive through PhotoDialog, then `click`,
 * then a picker activity, and finally `onActivityResult`, which puts their paths into
 * `snpl_photos`. Submitting first uploads the photos one after another through a callback chain
 * and collects the returned ids in `mSelectImgIds`. Once the last upload succeeds,
 * `onSubmitAction` posts the form. `mSelectTypeId`, `mTypeList`, `mSelectImgIds` and `mIndex`
 * carry state between the click handlers, the upload chain and the submit request.
 */
package com.wt.meihekou.ui.act.user

import android.content.Intent
import android.os.Handler
import android.view.View

import androidx.core.content.ContextCompat

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.dialog.PhotoDialog
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.bga.BGAPhotoPickerActivity
import com.wt.meihekou.utils.bga.BGASortableNinePhotoLayout

import java.io.File

import kotlinx.android.synthetic.main.act_user_feedback.*

import org.json.JSONObject

/**
 * 意见反馈页面
 */
class UserFeedbackAct : ProAct(), BGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick {

    /**
     * `onActivityResult` uses these request codes to tell a picker result (add photos) apart from
     * a preview result (replace the list).
     */
    private val RC_CHOOSE_PHOTO = 1
    private val RC_PHOTO_PREVIEW = 2
    var mPhotoDialog: PhotoDialog? = null
    /**
     * -1 means no type is chosen, and submit refuses until the picker callback stores a real id.
     */
    var mSelectTypeId = -1
    /**
     * This is null until the type field is first tapped. While the list is empty, a tap loads it
     * from the server; once filled, later taps reuse it.
     */
    var mTypeList: ArrayList<BrandResp>? = null
    /**
     * Holds each uploaded image id followed by a comma, e.g. "12,15,". The trailing comma is
     * trimmed when the upload chain ends.
     */
    var mSelectImgIds: String = ""
    /**
     * Index of the photo the chain is waiting on. It advances only after a successful upload, and
     * each upload's finish callback compares it with its own index.
     */
    private var mIndex = 0

    override fun getLayoutId(): Int {
        return R.layout.act_user_feedback
    }

    override fun initView() {
        setTitle("意见反馈")
        initRefreshView()
        initBGASortableNinePhotoLayout()
    }


    /**
     * 初始化刷新视图
     */
    private fun initRefreshView() {
        smartRefreshLayout.setEnableLoadMore(false)
        // Refreshing reloads nothing; it only ends the refresh animation after one second.
        smartRefreshLayout.setOnRefreshListener {
            Handler().postDelayed({
                smartRefreshLayout.finishRefresh()
            }, 1000)
        }
    }

    /**
     * 图片上传初始化
     */
    private fun initBGASortableNinePhotoLayout() {
        // The cap of 3 matches the "/3" in the counter text and is used to compute how many more
        // photos the picker may return.
        snpl_photos.maxItemCount = 3
        snpl_photos.setEditable(true)
        snpl_photos.setPlusEnable(true)
        snpl_photos.setSortable(true)
        snpl_photos.setDelegate(this)
    }

    override fun initListener() {
        // The first tap creates an empty list and triggers the load. If the load fails, the list
        // stays empty, so the next tap tries again.
        text_problem_type.setOnClickListener {
            if (mTypeList == null) {
                mTypeList = ArrayList()
            }
            if (mTypeList!!.size == 0) {
                onLoadFeedbackTypeAction()
            } else {
                showBrandDialog(mTypeList)
            }
        }
        feedback_layout.setOnClickListener {
            onIntent(UserFeedbackListAct::class.java)
        }
        btn_submit.setOnClickListener {
            if (mSelectTypeId == -1) {
                showToast("请选择问题类型")
                return@setOnClickListener
            }
            val remark = getRemark()
            if (remark.isEmpty()) {
                showToast("请输入问题描述")
                return@setOnClickListener
            }
            // Five characters are also rejected, e.g. "abcde" fails and six characters are needed.
            if (remark.length <= 5) {
                showToast("请输入5字以上的问题描述")
                return@setOnClickListener

            }
            // Reset before each attempt so ids from an earlier, interrupted attempt are not sent
            // again. The chain then starts at the first photo.
            mIndex = 0
            mSelectImgIds = ""
            onUploadImgAction(0)

        }

    }

    /**
     * 问题描述
     */
    private fun getRemark(): String {
        return et_remark.text.toString()
    }

    //显示分类弹框
    private fun showBrandDialog(brandList: List<BrandResp>?) {
        if (brandList == null || brandList.size == 0) {
            showToast("分类有误")
            return
        }
        val pvCustomOptions =
            OptionsPickerBuilder(getContext(), OnOptionsSelectListener { options1, _, _, _ ->
                if (brandList.size > 0) {
                    // `options1` is the row picked in the wheel and indexes the same list passed
                    // to `setPicker`.
                    mSelectTypeId = brandList[options1].id
                    text_problem_type.text = brandList[options1].title
                }
            }).setTitleText("").setSubmitColor(ContextCompat.getColor(getContext(), R.color.theme_color)) //确定按钮文字颜色
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.edit_hint)) //取消按钮文字颜色
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.theme_color)).setContentTextSize(20)
                .build<BrandResp>()
        pvCustomOptions.setPicker(brandList)
        pvCustomOptions.show()
    }

    //加载反馈的分类
    private fun onLoadFeedbackTypeAction() {
        showLoading("")
        val map: MutableMap<String, String> = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        onRequestAction(
            HttpUrls.USER_FRRDBACK_TYPE_URL, HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {

                    val jsonObject = JSONObject(response)


                    // Parses the "data" field as a list of types. A null parse result becomes an
                    // empty list, which `showBrandDialog` then reports with a toast.
                    val list: ArrayList<BrandResp> =
                        Gson().fromJson(
                            (jsonObject.getString("data")),
                            object : TypeToken<List<BrandResp?>?>() {}.type
                        ) as ArrayList<BrandResp>? ?: ArrayList()
                    // Non-null here because the click handler creates the list before calling this
                    // loader.
                    mTypeList!!.clear()
                    mTypeList!!.addAll(list)
                    showBrandDialog(mTypeList)

                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                // Failure leaves `mTypeList` empty, so the next tap on the type field starts a new
                // load.
                override fun onRequestError(response: String?) {
                }
            },
        )
    }

    //上传图片
    private fun onUploadImgAction(index: Int) {
        // This is the end of the chain. With no photos (size 0), the first call lands here
        // directly and submits without uploading anything.
        if (index >= snpl_photos.data.size) {
            //结束
            if (mSelectImgIds.isNotEmpty()) {
                // Drops the trailing comma, e.g. "12,15," becomes "12,15".
                mSelectImgIds = mSelectImgIds.substring(0, mSelectImgIds.length - 1)
            }
            HHLog.w("传完了：" + mSelectImgIds)
            onSubmitAction()
            return
        }
        // Photos are read from the layout's current data, so they upload in the order shown,
        // including any drag reordering.
        val path = snpl_photos.data[index]
        HHLog.w("上传图片：" + index + ">>>" + path)
        // A loading indicator is shown for each upload step. The finish callback below decides
        // whether it is taken down.
        showLoading("", false, true)
        onRequestUploadIMGAction(
            path,
            "file",
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.getInt("code") == 200) {

                        // The chain only advances on code 200. Any other code, or an error
                        // callback, stops here: onRequestFinish hides the loading shown for this
                        // upload and onSubmitAction is not reached.
                        mSelectImgIds += jsonObject.getJSONObject("data").getString("id") + ","
                        mIndex += 1
                        // The next upload starts only from inside this success callback, so
                        // uploads run strictly one at a time and in order.
                        onUploadImgAction(mIndex)
                    }
                }

                override fun onRequestError(response: String?) {
                    // Only a toast is shown here. `mIndex` is not advanced, so the chain stops and
                    // the user must press submit again, which restarts from the first photo.
                    showToast("图片上传失败")
                }

                override fun onRequestFinish() {
                    // When this upload failed, `mIndex` still equals its index and the loading is
                    // hidden. When success has already moved `mIndex` on, the loading is left to
                    // the later steps.
                    if (mIndex == index) hideLoading()
                }

            }
        )
    }

    /**
     * Posts the form. `imgarr` is sent only when at least one image id was collected.
     */
    private fun onSubmitAction() {
        val map: MutableMap<String, String> = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["content"] = getRemark()
        map["typeid"] = mSelectTypeId.toString()
        if (mSelectImgIds.isNotEmpty()) {
            map["imgarr"] = mSelectImgIds
        }
        onRequestAction(
            HttpUrls.USER_FRRDBACK_URL, HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)
                    // After success the whole form is cleared: the type goes back to -1, the texts
                    // are emptied, the photo data and views are removed and the counter shows 0/3.
                    // Then the feedback list screen opens.
                    mSelectTypeId = -1
                    text_problem_type.text = ""
                    et_remark.setText("")
                    mSelectImgIds = ""
                    snpl_photos.data.clear()
                    snpl_photos.removeAllViews()
                    text_img_count.text = "上传图片(0/3)"
                    onIntent(UserFeedbackListAct::class.java)
                }

                override fun onRequestError(response: String?) {
                }

                override fun onRequestFinish() {
                    // This hides the loading that the last upload step left showing, when there
                    // were photos.
                    hideLoading()
                }

            }

        )

    }

    override fun initData() {
    }

    /**
     * 回调方法，启动选择图片，预览图片的Activity获取到图片路径
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker results are appended only on RESULT_OK. The counter is rebuilt from `itemCount`,
        // e.g. 1 existing plus 2 picked gives "上传图片(3/3)".
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            snpl_photos.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))
            text_img_count.text = "上传图片(" + snpl_photos.itemCount + "/3)"
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            // A preview result replaces the whole list with the preview's selection, whatever the
            // result code, so photos deselected in the preview disappear.
            snpl_photos.data = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data)
            text_img_count.text = "上传图片(" + snpl_photos.itemCount + "/3)"
        }
    }

    /**
     * 占位按钮点击方法
     */
    override fun onClickAddNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout,
        view: View,
        position: Int,
        models: ArrayList<String>
    ) {
        // The dialog is built once with this activity as its click listener and then reused for
        // every tap on the add button.
        if (mPhotoDialog == null) {
            mPhotoDialog = PhotoDialog(getContext(), this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }

    /**
     * 删除图片按钮点击方法
     */
    override fun onClickDeleteNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout,
        view: View,
        position: Int,
        model: String,
        models: ArrayList<String>
    ) {
        // After removal the counter is rebuilt from the layout's new `itemCount`.
        snpl_photos.removeItem(position)
        text_img_count.text = "上传图片(" + snpl_photos.itemCount + "/3)"
    }

    /**
     * 点击图片方法
     */
    override fun onClickNinePhotoItem(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout,
        view: View,
        position: Int,
        model: String,
        models: ArrayList<String>
    ) {

        // The current photos are passed as both the previewed and the selected set. The selection
        // that comes back replaces the list in `onActivityResult`.
        startActivityForResult(
            BGAPhotoPickerPreviewActivity.IntentBuilder(this) // 预览照片的 Intent
                .previewPhotos(models) // 当前预览的图片路径集合
                .selectedPhotos(models) // 当前已选中的图片路径集合
                .maxChooseCount(snpl_photos.maxItemCount) // 图片选择张数的最大值
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                .build(), RC_PHOTO_PREVIEW
        )
    }

    /**
     *
     * 排序发生变化
     */
    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout,
        fromPosition: Int,
        toPosition: Int,
        models: ArrayList<String>
    ) {
        HHLog.w("图片顺序发生变化")

    }

    override fun onDestroy() {
        super.onDestroy()
        // Requests still pending from this screen are cancelled when it is destroyed.
        onCancelRequest()

    }

    /**
     * Both branches open the picker with the remaining room, e.g. 3 max minus 1 shown allows 2
     * more. Only the camera branch sets `takePhotoAction(true)`. Both send their result to
     * `RC_CHOOSE_PHOTO`, so the photos are appended.
     */
    override fun click(view: View) {
        if (view.id == R.id.text_camera) {
            // 相机拍照 拍照
            mPhotoDialog!!.dismiss()
            // 拍照后照片的存放目录
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(getContext())
                    .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                    .maxChooseCount(snpl_photos.maxItemCount - snpl_photos.itemCount) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .takePhotoAction(true) // 拍照
                    .build(), RC_CHOOSE_PHOTO
            )

        } else if (view.id == R.id.text_photo)   // 相机相册 相册
        {
            mPhotoDialog!!.dismiss()
            // 拍照后照片的存放目录
            val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(this) // 相册
                    .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                    .maxChooseCount(snpl_photos.maxItemCount - snpl_photos.itemCount) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build(), RC_CHOOSE_PHOTO
            )
        }

    }
}
