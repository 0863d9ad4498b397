/*
 * Lets the user file or change a refund request for one order line, using order ids, status and
 * paid price read from the launching Intent extras. It fetches the refund amount to show, offers a
 * fixed refund-type picker and a reason picker loaded from the server, and collects up to six
 * photos in a sortable grid filled from camera or gallery pickers. On submit it checks the order
 * id, reason and remark, then uploads the photos one at a time. Each upload is started from the
 * previous one's success callback, and the returned ids collect in mSelectImgIds. After the last
 * photo, onApplyAction posts the request, and its success dialog closes the screen.
 */
package com.wt.meihekou.ui.act.shop.order

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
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
import com.wt.meihekou.utils.dialog.OrderRefundSuccessDialog
import kotlinx.android.synthetic.main.act_order_refund_apply.*
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

/**
 * The activity is its own grid delegate and PhotoDialog listener, so taps on grid items and dialog
 * buttons come back to the methods below.
 */
class OrderRefundApplyAct : ProAct(), BGASortableNinePhotoLayout.Delegate, PhotoDialog.OnClick {

    /**
     * The same three permissions are requested for both camera and gallery; only the request code
     * differs, and that code decides which picker opens once they are granted.
     */
    private val permissionsGroup = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Request codes for onActivityResult: 1 adds newly picked photos to the grid, and 2 replaces
     * the grid with what the preview screen kept.
     */
    private val RC_CHOOSE_PHOTO = 1
    private val RC_PHOTO_PREVIEW = 2
    var mPhotoDialog: PhotoDialog? = null
    /**
     * Comma-joined upload ids, built while uploads run; the trailing comma is cut before the value
     * is sent as imgarr.
     */
    var mSelectImgIds = ""
    /**
     * Starts at 1, the first fixed option, so type 1 is sent if the type picker is never opened.
     */
    var mRefundType = 1
    /**
     * Despite its name, this caches the refund reasons; it stays empty until the first tap on the
     * reason row loads it.
     */
    var mRefundTypeList: ArrayList<BrandResp>? = null
    /**
     * -1 means no reason chosen yet, and submit is refused until the reason picker sets a real id.
     */
    var mRefundId = -1
    override fun getLayoutId(): Int {
        return R.layout.act_order_refund_apply
    }

    override fun initView() {
        setTitle("申请退款")
        initBGASortableNinePhotoLayout()// 初始化拖拽排序控件
    }

    override fun initListener() {
        type_layout.setOnClickListener{
            // An order status of 2 locks the refund type, so the picker is not shown and
            // mRefundType keeps its default of 1.
            if (getOrderStatus() == 2){
                showToast("待发货订单只能选择仅退款")
                return@setOnClickListener
            }
            showRefundTypeDialog()
        }
        why_layout.setOnClickListener{
            if (mRefundTypeList==null) mRefundTypeList = ArrayList<BrandResp>()
            // Reasons are loaded on the first tap and reused after that; if the server returned
            // none, the list stays empty and the next tap loads it again.
            if (mRefundTypeList!!.size==0){
                onLoadRefundWhyAction()
            }else{
                showRefundWhyDialog(mRefundTypeList)
            }
        }

        text_submit_apply.setOnClickListener{
            if (getOrderId()==0){
                showToast("订单有误")
                return@setOnClickListener
            }
            if (mRefundId==-1){
                showToast("请选择退款原因")
                return@setOnClickListener
            }
            if (getEditRefunRemark().isEmpty()){
                showToast("请输入退款说明")
                return@setOnClickListener
            }
            // Both the counter and the id string are reset, so a retry after a failed upload
            // starts again from the first photo, with no ids left over from the last attempt.
            mIndex = 0
            mSelectImgIds = ""
            // With no photos, index 0 is already past the end, so the request is posted at once
            // with an empty imgarr.
            onUploadImgAction(0)
        }
        // While the remark box can still scroll, the parent is told not to take the touch; this is
        // released on ACTION_UP. Returning false lets the EditText handle the event as usual.
        edit_remark.setOnTouchListener { v, event ->
            if (v.id == R.id.edit_remark) {
                if (canVerticalScroll(edit_remark)) {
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
     * Compares how tall the text layout is with the space inside the padding. For example, a
     * layout of 500 in a 300 view with 20 of padding leaves 280, so the difference is 220, and
     * scrollY 0 gives true because 0 < 219. When the text is shorter than the view, the difference
     * is negative and the result is false at scrollY 0.
     */
    fun canVerticalScroll(editText: EditText): Boolean {
        //滚动的距离
        val scrollY: Int = editText.scrollY
        //控件内容的总高度
        val scrollRange: Int = editText.layout.height
        //控件实际显示的高度
        val scrollExtent: Int = editText.height - editText.compoundPaddingTop - editText.compoundPaddingBottom
        //控件内容总高度与实际显示高度的差值
        val scrollDifference = scrollRange - scrollExtent
        if (scrollDifference == 0) {
            return false
        }
        return scrollY > 0 || scrollY < scrollDifference - 1
    }

    override fun initData() {
        // The price request shows loading as well; its onRequestFinish hides it. The ¥0.00
        // placeholder stays until a successful response replaces it.
        showLoading("")
        onLoadRefundPriceAction()
        text_refund_price.text = "¥0.00"
    }
    private fun initBGASortableNinePhotoLayout() {
        // The limit of 6 matches the "/6" in every count label and bounds how many photos the
        // pickers may add.
        snpl_photos.setMaxItemCount(6)
        snpl_photos.setEditable(true)
        snpl_photos.setPlusEnable(true)// 是否显示添加按钮，为true时最后一张显示+号图片
        snpl_photos.setSortable(true)// 是否可排序
        snpl_photos.setDelegate(this)
    }

    fun getOrderStatus():Int{
        // Each getter falls back to 0 (0.0 for price) when the Intent has no extras or no such
        // key, and callers treat 0 as "no value".
        val extras = getIntent().extras?:return 0
        return extras.getInt("orderStatus",0)
    }

    fun getPId():Int{
        val extras = getIntent().extras?:return 0
        return extras.getInt("pId",0)
    }

    fun getOrderId():Int{
        val extras = getIntent().extras?:return 0
        return extras.getInt("orderId",0)
    }

    fun getOrderListId():Int{
        val extras = getIntent().extras?:return 0
        return extras.getInt("orderListId",0)
    }
    fun getOrderPayPrice():Double{
        val extras = getIntent().extras?:return 0.0
        return extras.getDouble("payPrice",0.0)
    }

    fun getRefundApplyId():Int{
        val extras = getIntent().extras?:return 0
        return extras.getInt("refundApplyId",0)
    }
    fun getEditRefunRemark():String{
        return edit_remark.text.toString().trim()
    }
    //选择退款类型
    private fun showRefundTypeDialog() {
        // Two fixed options, ids 1 and 2; the chosen id goes into mRefundType and is later sent as
        // apply_type.
        val typeList = ArrayList<BrandResp>()
        val resp = BrandResp()
        resp.id = 1
        resp.title = "仅退款"
        typeList.add(resp)
        val resp1 = BrandResp()
        resp1.id = 2
        resp1.title = "退货退款"
        typeList.add(resp1)
        val pvOptions = OptionsPickerBuilder(getContext(), object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                if (typeList.size > 0) {
                    mRefundType = typeList[options1].id
                    text_refund_type.text = typeList[options1].title
                }
            }
        }).setTitleText("")
            .setSubmitColor(ContextCompat.getColor(getContext(), R.color.theme_color))
            .setCancelColor(ContextCompat.getColor(getContext(), R.color.gray_color))
            .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
            .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.theme_color))
            .setContentTextSize(20)
            .build<BrandResp>()
        pvOptions.setPicker(typeList)
        pvOptions.show()
    }

    //选择退款原因
    private fun showRefundWhyDialog(whyList: MutableList<BrandResp>?) {
        // The picker needs at least one entry, since the selection callback indexes the list by
        // the chosen row.
        if (whyList==null||whyList.size==0) {
            showToast("退款原因有误")
            return
        }
        val pvOptions = OptionsPickerBuilder(getContext(), object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                if (whyList.size > 0) {
                    // Setting mRefundId here is what lets the submit check pass.
                    mRefundId = whyList[options1].id
                    text_refund_why.text = whyList[options1].title
                }
            }
        }).setTitleText("")
            .setSubmitColor(ContextCompat.getColor(getContext(), R.color.theme_color))
            .setCancelColor(ContextCompat.getColor(getContext(), R.color.gray_color))
            .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
            .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.theme_color))
            .setContentTextSize(20)
            .build<BrandResp>()
        pvOptions.setPicker(whyList)
        pvOptions.show()
    }

    /**
     * 获取退款价格
     */
    private fun onLoadRefundPriceAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["order_id"] = getOrderId().toString()
        map["listorder_id"] = getOrderListId().toString()
        onRequestAction(HttpUrls.ORDER_REFUND_GET_PRICE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jObj = JSONObject(response)
                val data = jObj.optString("data")
                // The data field is formatted by stringToFormat for display only; the amount
                // submitted later comes from the payPrice extra, not from this response.
                text_refund_price.text = "¥${stringToFormat(data)}"
            }
            override fun onRequestFinish() {
                hideLoading()
            }
            override fun onRequestError(response: String) {
            }
        })
    }

    /**
     * 获取退款原因列表
     */
    private fun onLoadRefundWhyAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["type"] = "1"
        onRequestAction(HttpUrls.ORDER_REFUND_WHY_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jObj = JSONObject(response)
                val data = jObj.getString("data")
                // A null parse result becomes an empty list, which makes showRefundWhyDialog show
                // its error toast instead of an empty picker.
                val brandList = Gson().fromJson<MutableList<BrandResp>>(
                    data,
                    object : TypeToken<MutableList<BrandResp>>() {}.type)?: ArrayList<BrandResp>()
                // The list was created by the click handler before this request started, so it is
                // not null here. Once filled, it opens the picker straight away, without a second
                // tap.
                mRefundTypeList!!.clear()
                mRefundTypeList!!.addAll(brandList)
                showRefundWhyDialog(mRefundTypeList)
            }
            override fun onRequestFinish() {
                hideLoading()
            }
            override fun onRequestError(response: String) {
            }
        })
    }

    /**
     * Tracks the next photo to upload. onRequestFinish compares it with that call's index to tell
     * whether the chain went on to the next photo.
     */
    private var mIndex = 0
    private fun onUploadImgAction(index: Int) {
        // Reaching the end of the grid data ends the chain. For example, ids 11, 12 and 13 build
        // "11,12,13,", which is trimmed to "11,12,13" before onApplyAction.
        if (index>=snpl_photos.data.size){
            if (mSelectImgIds.isNotEmpty()){
                mSelectImgIds = mSelectImgIds.substring(0,mSelectImgIds.length-1)
            }
            HHLog.w("传完了："+mSelectImgIds)
            onApplyAction()
        }else{
            val localPath = snpl_photos.data.get(index)
            HHLog.w("上传图片："+index+">>>"+localPath)
            // Loading shown here is hidden either by onRequestFinish when the chain stops, or by
            // the loading that onApplyAction starts at the end.
            showLoading("",false,true)
            onRequestUploadIMGAction(localPath,"file",object :IRequestCallback{
                override fun onRequestSuccess(msg: String, response: String) {
                    val json = JSONObject(response)
                    // Only a code of 200 moves on to the next photo; any other code stops the
                    // chain without a message.
                    if (json.getInt("code")==200){
                        mSelectImgIds  = mSelectImgIds+json.getJSONObject("data").getString("id")+","
                        mIndex++
                        onUploadImgAction(mIndex)
                    }
                }

                override fun onRequestError(response: String) {
                    showToast("图片上传失败")
                }

                // mIndex has moved on only when this photo was uploaded and the next step began;
                // otherwise the chain stops here and the loading shown for this photo is hidden.
                override fun onRequestFinish() {
                    if (mIndex == index) hideLoading()
                }
            })
        }
    }


    /**
     * 申请退款
     */
    private fun onApplyAction() {
        // Already checked on submit, but checked again here because this runs only after all
        // uploads finish.
        if (getOrderId()==0){
            showToast("订单信息有误")
            return
        }
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["apply_type"] = mRefundType.toString()
        map["type"] = "1"
        map["product_id"] = getPId().toString()
        map["order_id"] = getOrderId().toString()
        map["order_listid"] = getOrderListId().toString()
        map["reason_id"] = mRefundId.toString()
        map["content"] = getEditRefunRemark()
        map["imgarr"] = mSelectImgIds
        map["apply_price"] = getOrderPayPrice().toString()
        // A refund apply id passed in the extras marks this as changing an existing application
        // (submit_type 2); otherwise it is a new application (1).
        if (getRefundApplyId()!=0){//修改
            map["submit_type"] = "2"
        }else{//申请退款
            map["submit_type"] = "1"
        }
        onRequestAction(HttpUrls.ORDER_REFUND_APPLY_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // The dialog cannot be dismissed by tapping outside or pressing back, so one of
                // its buttons has to be used. Every button closes this screen, and tv_query first
                // opens the refund details for the same order ids.
                val dialog = OrderRefundSuccessDialog(getContext(),
                    object : OrderRefundSuccessDialog.OnClick {
                        override fun click(v: View) {
                            if (v.id==R.id.tv_query){
                                val bundle = Bundle()
                                bundle.putInt("orderId",getOrderId())
                                bundle.putInt("orderListId",getOrderListId())
                                onIntent(OrderRefundDetailsAct::class.java,bundle)
                            }
                            finish()
                        }
                    })
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                dialog.show()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker results are added after the photos already in the grid.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            snpl_photos.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))
            text_img_count.text = "上传图片(${snpl_photos.itemCount}/6)"
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            snpl_photos.data = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data)
            text_img_count.text = "上传图片(${snpl_photos.itemCount}/6)"
        }
    }
    /**
     * 添加更多图片
     */
    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {
        // The dialog is created on first use and reused after that.
        if (mPhotoDialog==null){
            mPhotoDialog= PhotoDialog(getContext(),this)
            mPhotoDialog!!.setCanceledOnTouchOutside(true)
        }
        mPhotoDialog!!.show()
    }

    /**
     * 删除图片
     */
    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        snpl_photos.removeItem(position)
        text_img_count.text = "上传图片(${snpl_photos.itemCount}/6)"
    }

    /**
     * 预览图片
     */
    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        // The current photos are passed as both the preview set and the selected set, so the
        // preview screen starts with every photo selected.
        startActivityForResult(
            BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models)
                .selectedPhotos(models)
                .maxChooseCount(snpl_photos.maxItemCount)
                .currentPosition(position)
                .isFromTakePhoto(false)
                .build(), RC_PHOTO_PREVIEW
        )
    }
    override fun click(view: View?) {
        // Both options dismiss the dialog before checking permissions. If permissions are missing,
        // the picker opens later from onPermissionsGranted through the matching request code.
        if (view!!.id == R.id.text_camera) {
            mPhotoDialog!!.dismiss()
            if (hasLocationAndContactsPermissions(*permissionsGroup)) {
                showTakePhoto()
            } else {
                EasyPermissions.requestPermissions(this, "玩转梅河口申请打开相机权限", 6666, *permissionsGroup)
            }
        } else if (view.id == R.id.text_photo) {
            mPhotoDialog!!.dismiss()
            if (hasLocationAndContactsPermissions(*permissionsGroup)) {
                choosePhoto()
            } else {
                EasyPermissions.requestPermissions(this, "玩转梅河口申请打开相册权限", 1111, *permissionsGroup)
            }
        }
    }
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // These codes must match the ones passed to requestPermissions in click.
        if (requestCode == 6666) {
            showTakePhoto()
        } else if (requestCode == 1111) {
            choosePhoto()
        }
    }
    fun showTakePhoto(){
        val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
        val intent = BGAPhotoPickerActivity.IntentBuilder(getContext())
            .cameraFileDir(takePhotoDir).maxChooseCount(snpl_photos.maxItemCount - snpl_photos.itemCount)
            .selectedPhotos(null)
            .pauseOnScroll(false)
            .takePhotoAction(true)//是否需要拍照操作
            .build()
        startActivityForResult(intent, RC_CHOOSE_PHOTO)
    }

    fun choosePhoto() {
        val takePhotoDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
        // The same as showTakePhoto, but without the take-photo action, and with the same cap of
        // remaining slots.
        startActivityForResult(
            BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir)
                .maxChooseCount(snpl_photos.maxItemCount - snpl_photos.itemCount)
                .selectedPhotos(null)
                .pauseOnScroll(false)
                .build(),
            RC_CHOOSE_PHOTO
        )
    }

    /**
     * 拖拽排序
     */
    override fun onNinePhotoItemExchanged(
        sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
        fromPosition: Int,
        toPosition: Int,
        models: java.util.ArrayList<String>?
    ) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are cancelled when the screen is destroyed, because their callbacks
        // write to this activity's views and show dialogs.
        onCancelRequest()
    }

}
