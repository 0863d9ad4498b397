/*
 * Shows a draft image post before it is released: the author header, an auto-playing picture
 * carousel, the post text and, when the post has one, a shop card with its score. The post is kept
 * in the fragment arguments under "details". The secondary constructor and onRefreshDetails write
 * it, and every binding step and click handler reads it back from there. Pull-to-refresh, the
 * release button and the preview-activity result all call into the hosting TieDraftsReleaseAct.
 * That host is expected to reload the post and push it back through onRefreshDetails.
 */
package com.wt.meihekou.tie.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.base.BaseApp
import com.wt.meihekou.base.BaseSDPath
import com.wt.meihekou.base.ProFragment
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.tie.ui.activity.TieDraftsReleaseAct

import java.io.File

import per.wsj.library.AndRatingBar

/**
 * The details come in through the constructor and are kept in the arguments. This fragment must
 * sit inside TieDraftsReleaseAct, since every action casts the context to it.
 */
class TieDraftsImageReleaseFragment () : ProFragment() {
    /**
     * The bundle must exist before the setter runs, because the setter writes through
     * requireArguments, which throws when arguments are null.
     */
    constructor(details: TieResp) : this() {
        arguments = Bundle()
        mTieDetails = details
    }

    /**
     * There is no backing field: reads and writes go straight to the arguments bundle, so the post
     * survives the system recreating the fragment. An instance built with the no-argument
     * constructor and given no arguments throws on the first read.
     */
    var mTieDetails:TieResp
        get() = requireArguments().getSerializable("details") as TieResp
        set(value) = requireArguments().putSerializable("details", value)


    /**
     * The host calls this after reloading the post. It stops the refresh spinner if the layout
     * exists, then stores the new details. It rebinds only while a view exists, because initData
     * dereferences view with !!.
     */
    fun onRefreshDetails(details:TieResp){
        if (view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) != null) {
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        }

        mTieDetails = details

        if (view != null) initData()
    }


    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tie_drafts_image_release
    }

    override fun initView() {

        if (mTieDetails == null) return

        initRefreshLayout()

        initBanner()
    }

    override fun initListener() {

        view!!.findViewById<CardView>(R.id.shop_layout).setOnClickListener {

        }

        // The details are read from the arguments at click time, so after a refresh the host
        // receives the updated post.
        view!!.findViewById<MediumTextView>(R.id.btn_release).setOnClickListener {
            (context as TieDraftsReleaseAct).onReleaseAction(mTieDetails)
        }

    }

    override fun initData() {

        if (mTieDetails == null) return

        ImageUtil.getInstance().loadCircleImage(context, view!!.findViewById<ImageView>(R.id.img_header), mTieDetails.head_icon_url, 0)

        view!!.findViewById<MediumTextView>(R.id.text_nickname).setText(mTieDetails.username)

        view!!.findViewById<MediumTextView>(R.id.text_create_time).setText(mTieDetails.create_date)

        //轮播图数据
        view!!.findViewById<XBanner>(R.id.xbanner).setBannerData(mTieDetails.imgarr_url)

        //标题 内容
        view!!.findViewById<TextView>(R.id.text_content).setText(mTieDetails.content)

        //商铺信息
        val shopInfo: ShopResp? = mTieDetails.shopInfo

        // The card is shown only for a non-null shop with a non-zero id. In every other case it is
        // set to GONE, so a rebind after a refresh cannot leave an earlier shop on screen.
        if (shopInfo != null && shopInfo.id !=0) {

            view!!.findViewById<CardView>(R.id.shop_layout).visibility = View.VISIBLE

            //店铺LOGO
            ImageUtil.getInstance().loadImage(context, view!!.findViewById<BGAImageView>(R.id.img_icon), shopInfo.icon_url)

            view!!.findViewById<TextView>(R.id.text_title).setText(shopInfo.title)

            view!!.findViewById<RegularTextView>(R.id.text_score).setText(shopInfo.comment_score.toString()+"分")

            // The bar is made indicator-only so the user cannot change it; both the text and the
            // stars come from the same comment_score.
            view!!.findViewById<AndRatingBar>(R.id.ratingBar).setIsIndicator(true)

            view!!.findViewById<AndRatingBar>(R.id.ratingBar).setRating(shopInfo.comment_score.toFloat())

        } else {
            view!!.findViewById<CardView>(R.id.shop_layout).visibility = View.GONE
        }

    }

    private fun initRefreshLayout() {

        // Only pull-down refresh is enabled. It asks the host to reload, and the spinner is
        // stopped later in onRefreshDetails.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)

        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {

            (context as TieDraftsReleaseAct).onRefreshAction()

        }


    }

    private fun initBanner() {

        /**
         * 根据宽高比设置 banner 高度
         * */
        val phone_width = BaseApp.getPhoneWidth()
        val phone_height = BaseApp.dp2px(376f)

        val linearLayoutParams = view!!.findViewById<XBanner>(R.id.xbanner).getLayoutParams()
        linearLayoutParams.width = BaseApp.getPhoneWidth()
        // The product is divided by the same width it was multiplied by, so the height comes out
        // as the dp2px(376) value. For example, with width 1080 and dp2px(376) = 1128, the height
        // is 1080 * 1128 / 1080 = 1128.
        linearLayoutParams.height = BaseApp.getPhoneWidth()* phone_height / phone_width

        view!!.findViewById<XBanner>(R.id.xbanner).setLayoutParams(linearLayoutParams)

        view!!.findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default)
        view!!.findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000)
        view!!.findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(3000)

        view!!.findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)

        /**
         * 是否允许用户手动滚动   true 允许    false 禁止
         * */
        view!!.findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true)

        /**
         * 开启自动轮播
         * */
        view!!.findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true)

        /**
         * 设置指示器是否可见
         */
        view!!.findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true)

        //指示器的位置
        view!!.findViewById<XBanner>(R.id.xbanner).setPointPosition(1)

        view!!.findViewById<XBanner>(R.id.xbanner).loadImage(object : XBanner.XBannerAdapter {
            // Each page model is cast to BannerResp, so the list handed to setBannerData in
            // initData must hold BannerResp items. Inside this method, view is the page view, not
            // the fragment's view.
            override fun loadBanner(banner: XBanner?, model: Any?, view: View?, position: Int) {
                // 数据绑定

                val mResp: BannerResp = model as BannerResp

                ImageUtil.getInstance().loadImage(context, view as ImageView?, mResp.imgurl)

            }
        })

        /**
         * 轮播图中单个点击事件
         */
        view!!.findViewById<XBanner>(R.id.xbanner).setOnItemClickListener(object : XBanner.OnItemClickListener {

            override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {

                val albumList = ArrayList<String>()
                // The preview list is rebuilt from the current details on each click, not from the
                // clicked banner model.
                for (resp in mTieDetails.imgarr_url) {
                    albumList.add(resp.imgurl)
                }

                val dirPath = File(BaseSDPath.BASE_ALBUM_IMG_PATH)

                val builder = BGAPhotoPreviewActivity.IntentBuilder(context)
                        .saveImgDir(dirPath)

                // One image opens a single preview. Several images open the gallery at the clicked
                // page. An empty list sets neither, and the preview activity is still started with
                // only the save directory.
                if (albumList.size == 1) {
                    builder.previewPhoto(albumList[0])
                } else if (albumList.size > 1) {
                    builder.previewPhotos(albumList).currentPosition(position)
                }

                startActivity(builder
                        .build())

            }
        })

    }



    override fun processLogic(savedInstanceState: Bundle?) {

    }


    //页面间传值
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for request code 9999 are handled: result 8888 finishes the host, and any
        // other result asks it to reload.
        if (requestCode == 9999){
            if (resultCode == 8888){
                (context as TieDraftsReleaseAct).finish()
            }else{
                (context as TieDraftsReleaseAct).onRefreshAction()
            }
        }

    }
}
