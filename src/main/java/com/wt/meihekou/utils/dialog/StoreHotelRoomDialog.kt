/*
 * Shows a hotel room's details in a bottom sheet. setFoodResp takes one HotelRoomResp, keeps it in
 * mRoom, and uses it to fill the text fields, a picture banner, the buy button's look and a list
 * of extra room info. initView builds the banner and the list adapter, and setFoodResp uses that
 * adapter, so setFoodResp has to be called after initView. Tapping a banner picture opens a
 * full-screen preview of the room's pictures. Tapping buy reaches the OnClick callback only while
 * the room still has stock.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.HotelRoomResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.ProDialog

import java.io.File

/***
 *
 * 商家详情 - 房间信息
 */
class StoreHotelRoomDialog : ProDialog {

    /**
     * Receives the buy action. It stays null with the one-argument constructor, and then a buy tap
     * only closes the dialog.
     */
    private var onClick: OnClick? = null

    /**
     * Created in initHotelMoreRecyclerView. setFoodResp dereferences it with !!, so it throws if
     * that setup has not run yet.
     */
    var mMoreAdapter : HotelMoreAdapter? = null
    /**
     * Holds the last room passed to setFoodResp. The buy button and the banner click both read it
     * with !!, so each throws if no room has been set.
     */
    var mRoom : HotelRoomResp? = null

    constructor(context: Context, click: OnClick) : super(context) {
        this.onClick = click
    }

    constructor(context: Context) : super(context) {

    }


    override fun initWindow() {
        // Full width and anchored to the bottom, at three quarters of the screen height. The
        // integer division runs first, so a 1922 px screen gives 1922 / 4 = 480, then 480 * 3 =
        // 1440 px.
        windowDeploy(WindowManager.LayoutParams.MATCH_PARENT, Apps.getPhoneHeight() / 4 * 3, Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_store_hotel_room
    }

    override fun initData() {

    }

    override fun initView() {
        initBanner()
        initHotelMoreRecyclerView()
        setOnClickListener(R.id.img_close)
        setOnClickListener(R.id.dialog_text_buy)
    }

    fun setFoodResp(roomResp: HotelRoomResp) {
        this.mRoom = roomResp

        findViewById<MediumTextView>(R.id.text_bed).setText("${roomResp.bed}床${roomResp.bed_width}米")
        findViewById<MediumTextView>(R.id.text_people).setText("${roomResp.people}人")
        findViewById<MediumTextView>(R.id.text_area).setText("${roomResp.area}㎡")
        findViewById<MediumTextView>(R.id.text_window).setText(roomResp.windowStr)
        findViewById<MediumTextView>(R.id.text_height).setText("${roomResp.floor}楼")
        findViewById<MediumTextView>(R.id.text_height).setText("${roomResp.floor}楼")
        findViewById<MediumTextView>(R.id.text_wifi).setText(roomResp.wifiStr)
        findViewById<BoldTextView>(R.id.dialog_text_total_price).setText(roomResp.stringToFormat(roomResp.price.toString()))

        // Wraps each picture URL in a BannerResp, because the banner's loader casts every model to
        // BannerResp. An empty picture_arr gives the banner an empty list.
        val banners = ArrayList<BannerResp>()
        for (s in roomResp.picture_arr) {
            var banner = BannerResp()
            banner.setImgurl(s)
            banners.add(banner)
        }

        findViewById<XBanner>(R.id.xbanner).setBannerData(R.layout.dialog_store_hotel_room_banner_item, banners)

        // A stock of zero or below greys out the buy button. onViewClick checks the same
        // condition, so the greyed button also ignores taps.
        if (roomResp.lave_stock <= 0) {
            findViewById<MediumTextView>(R.id.dialog_text_buy).setBackgroundResource(R.drawable.base_circle_gray)
        } else {
            findViewById<MediumTextView>(R.id.dialog_text_buy).setBackgroundResource(R.drawable.base_circle_button_theme)
        }

        mMoreAdapter!!.setData(roomResp.more)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.img_close -> dismiss()
            R.id.dialog_text_buy -> {
                // A sold-out room returns here without dismissing, so the dialog stays open.
                if (mRoom!!.lave_stock <= 0) {
                    return
                }
                this@StoreHotelRoomDialog.onClick?.onSubmitAction()
                dismiss()
            }
        }
    }

    private fun initBanner() {
        // Auto-plays every 3000 ms with a 1000 ms page change, allows swiping and shows position
        // dots. The numeric scroll mode and dot position go straight to XBanner.
        findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default)
        findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000)
        findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(3000)
        findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)
        findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true)
        findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true)
        findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true)
        findViewById<XBanner>(R.id.xbanner).setPointPosition(1)
        findViewById<XBanner>(R.id.xbanner).loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner?, model: Any?, view: View?, position: Int) {
                // The cast holds because setFoodResp supplies only BannerResp models.
                val res = (model as BannerResp)
                //绑定图片数据
                val imageView = (view!!.findViewById<BGAImageView>(R.id.img_banner))
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                ImageUtil.getInstance().loadImage(context,imageView, res.imgurl);
            }
        })

        //设置banner点击事件
        findViewById<XBanner>(R.id.xbanner).setOnItemClickListener(object : XBanner.OnItemClickListener {
            override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
                // Previews from mRoom's picture list rather than the clicked model. The cast needs
                // picture_arr to be an ArrayList at run time.
                val photos = mRoom!!.picture_arr as ArrayList<String>
                val file = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                val builder = BGAPhotoPreviewActivity.IntentBuilder(context).saveImgDir(file)
                // One picture opens a single preview, and several open at the clicked position.
                // With no pictures, neither preview call is made before the activity starts.
                if (photos.size == 1) {
                    builder.previewPhoto(photos[0])
                } else if (photos.size > 1) {
                    builder.previewPhotos(photos).currentPosition(position)
                }
                context.startActivity(builder.build())
            }
        })
    }

    fun initHotelMoreRecyclerView() {
        // 固定大小
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.recyclerView).setFocusableInTouchMode(false)
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(context))
        mMoreAdapter = HotelMoreAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mMoreAdapter)
    }


    /**
     * Turns each MoreInfo into one row showing its name, a full-width colon and its description.
     */
    class HotelMoreAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<HotelRoomResp.MoreInfo>(recyclerView, R.layout.dialog_store_hotel_room_more_item) {


        /**
         * No child views are registered for clicks, so the rows are display-only.
         */
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {

        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: HotelRoomResp.MoreInfo) {
            helper.setText(R.id.hotelServiceName, "${model.name}：")
            helper.setText(R.id.text_desc, model.desc)

        }
    }


    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun onSubmitAction()
    }
}
