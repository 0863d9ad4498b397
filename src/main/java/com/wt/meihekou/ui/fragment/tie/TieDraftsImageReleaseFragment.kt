/*
 * Shows a draft post that has images: a banner of its pictures, the author's avatar, name and
 * time, the text, an optional shop card and a release button. The post is a serialized TieResp
 * kept in the fragment arguments under "details", so it is read back on each access rather than
 * held in a field. Pull-to-refresh, shop taps and release are forwarded to the host by casting
 * context to TieDraftsReleaseAct, so the fragment must live inside that activity. The host pushes
 * newer data in through onRefreshDetails, which redraws everything through initData.
 */
package com.wt.meihekou.ui.fragment.tie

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
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.tie.TieDraftsReleaseAct

import java.io.File

import per.wsj.library.AndRatingBar

class TieDraftsImageReleaseFragment : ProFragment {

    /**
     * Backed by the arguments bundle: the getter deserializes on every read and the setter
     * overwrites the entry, so the value is restored with the arguments when the fragment is
     * recreated. Access before arguments exist throws from requireArguments.
     */
    var mTieDetails : TieResp
        get() = requireArguments().getSerializable("details") as TieResp
        set(value) = requireArguments().putSerializable("details", value)

    /**
     * No-argument constructor for system recreation; the details then come from the restored
     * arguments.
     */
    constructor() : super()

    constructor(details:TieResp):super(){
        // The bundle has to exist before the assignment below, because the setter calls
        // requireArguments.
        arguments = Bundle()
        mTieDetails = details
    }

    /**
     * Stops the refresh spinner if the layout has one, stores the new details, then redraws every
     * field through initData.
     */
    fun onRefreshDetails(details: TieResp){
        if (null != getView()!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)){
            getView()!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        }
        mTieDetails = details
        initData()
    }

    override fun initView() {
        if (mTieDetails == null){
            return
        }
        initRefreshLayout()
        initBanner()
    }

    override fun initListener() {
        //店铺信息点击事件
        getView()!!.findViewById<CardView>(R.id.shop_layout).setOnClickListener {
            (context as TieDraftsReleaseAct).showShopDetails(mTieDetails.shopInfo.id)
        }
        //发布按钮点击事件
        getView()!!.findViewById<MediumTextView>(R.id.btn_release).setOnClickListener {
            (context as TieDraftsReleaseAct).onReleaseAction(mTieDetails)
        }
    }

    override fun initData() {
        if (mTieDetails == null){
            return
        }
        //头像
        ImageUtil.getInstance().loadCircleImage(context, getView()!!.findViewById(R.id.img_header), mTieDetails.head_icon_url,0)
        //用户昵称
        getView()!!.findViewById<MediumTextView>(R.id.text_nickname).text = mTieDetails.username
        //发布时间
        getView()!!.findViewById<MediumTextView>(R.id.text_create_time).text = mTieDetails.create_date
        //帖子图片
        getView()!!.findViewById<XBanner>(R.id.xbanner).setBannerData(mTieDetails.imgarr_url)
        //帖子内容
        getView()!!.findViewById<TextView>(R.id.text_content).text = mTieDetails.content
        //店铺信息
        val shopResp = mTieDetails.shopInfo
        // The shop card shows only when shopInfo is present and its id is not 0; otherwise it is
        // set to GONE, which also hides a card shown by an earlier call.
        if (null != shopResp && 0 != shopResp.id){
            getView()!!.findViewById<CardView>(R.id.shop_layout).visibility = View.VISIBLE
            //店铺缩略图
            ImageUtil.getInstance().loadImage(context, getView()!!.findViewById<BGAImageView>(R.id.img_icon), shopResp.icon_url)
            //店铺名称
            getView()!!.findViewById<TextView>(R.id.text_title).text = shopResp.title
            //店铺分数
            getView()!!.findViewById<RegularTextView>(R.id.text_score).text = shopResp.comment_score.toString() + "分"
            //店铺评分
            getView()!!.findViewById<AndRatingBar>(R.id.ratingBar).setIsIndicator(true)
            // The same comment_score drives both the label above, so a score of 4.5 reads 4.5分,
            // and this star rating, made read-only just before.
            getView()!!.findViewById<AndRatingBar>(R.id.ratingBar).setRating(shopResp.comment_score)
        }else{
            getView()!!.findViewById<CardView>(R.id.shop_layout).visibility = View.GONE
        }
    }

    private fun initRefreshLayout(){
        // Load-more is off; only pull-down refresh is used, and it hands the reload to the host's
        // onRefreshAction.
        getView()!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
        getView()!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            (context as TieDraftsReleaseAct).onRefreshAction()
        }
    }

    private fun initBanner(){
        // Timings are in milliseconds: each page change animates over 1000 and autoplay advances
        // every 3000.
        getView()!!.findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default)
        getView()!!.findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000)
        getView()!!.findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(3000)
        getView()!!.findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)
        getView()!!.findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true)
        getView()!!.findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true)
        getView()!!.findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true)
        getView()!!.findViewById<XBanner>(R.id.xbanner).setPointPosition(1)
        // Each page is an ImageView, center-cropped and filled from the BannerResp model's imgurl;
        // the models are the imgarr_url list set in initData.
        getView()!!.findViewById<XBanner>(R.id.xbanner).loadImage({ _, model, view, position->
            val imageView = view as ImageView
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageUtil.getInstance().loadImage(
                context,
                imageView,
                (model as BannerResp).imgurl
            )
        })

        // The URL list is rebuilt from the current details on every tap, so it follows the latest
        // refresh.
        getView()!!.findViewById<XBanner>(R.id.xbanner).setOnItemClickListener({ _, _, _, position ->
            //预览大图
            val previewPhotos = java.util.ArrayList<String>()
            mTieDetails.imgarr_url.forEach {
                previewPhotos.add(it.imgurl)
            }
            //初始化图片预览
            val saveDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val builder = BGAPhotoPreviewActivity.IntentBuilder(context)
                //图片保存路径
                .saveImgDir(saveDir)
            // One image opens the single-photo preview; several open the whole list at the tapped
            // position, e.g. tapping the third of five starts at index 2. With no images neither
            // call is made and only the save directory is passed.
            if (previewPhotos.size == 1) {
                //当前预览图片
                builder.previewPhoto(previewPhotos[0])
            } else if (previewPhotos.size > 1) {
                //所有预览图片
                //当前预览图片图片在集合中的位置
                builder.previewPhotos(previewPhotos).currentPosition(position)
            }
            startActivity(builder.build())
        })
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tie_drafts_image_release
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * For request code 9999, result 8888 closes the host activity and any other result reloads the
     * draft through the host.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            9999->{
                when(resultCode){
                    8888->{
                        //关闭activity
                        (context as TieDraftsReleaseAct).finish()
                    }
                    else->{
                        //刷新草稿箱详情
                        (context as TieDraftsReleaseAct).onRefreshAction()
                    }
                }
            }
        }
    }
}
