/*
 * Shows one post's detail page: author header, image banner, text, an optional shop card, praise
 * and comment counts, and at most three comments. The post is stored in the fragment's arguments
 * Bundle under "details", and mTieDetails reads and writes through that Bundle, so the arguments
 * outlive the fragment object. initView sets up the refresh layout, banner and comment list, and
 * initData fills them from mTieDetails; initData runs again from onRefreshDetails when the host
 * sends a newer post. Most actions are forwarded by casting context to TieDetailsAct, so the
 * fragment only works while attached to that activity.
 */
package com.wt.meihekou.tie.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.valtavia.library.utils.dialog.MyUtil
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.base.BaseApp
import com.wt.meihekou.base.BaseSDPath
import com.wt.meihekou.base.ProFragment
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.tie.adapter.CommentAdapter
import com.wt.meihekou.tie.ui.activity.CommentAct
import com.wt.meihekou.tie.ui.activity.TieDetailsAct
import com.wt.meihekou.tie.ui.activity.TiePersonalAct
import com.wt.meihekou.tie.utils.dialog.CommentReplyDialog
import com.wt.meihekou.tie.utils.dialog.InputDialog
import com.wt.meihekou.tie.utils.dialog.TieShareDialog
import com.wt.meihekou.tie.utils.helper.FlutterMessageChannelHelper
import com.wt.meihekou.tie.utils.share.WXShare

import java.io.File
import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

import per.wsj.library.AndRatingBar

class TieDetailsImageFragment () : ProFragment(){
    /**
     * The arguments Bundle must exist before the setter runs, because the setter calls
     * requireArguments(), which throws when no arguments are set.
     */
    constructor(details: TieResp) : this() {
        arguments = Bundle()
        mTieDetails = details
    }

    /**
     * Every read deserialises from the arguments and casts to a non-null TieResp, so reading
     * before "details" has been stored fails at the cast.
     */
    var mTieDetails : TieResp
        get() = requireArguments().getSerializable("details") as TieResp
        set(value) = requireArguments().putSerializable("details", value)
    /**
     * Created in initCommentRecyclerView and dereferenced with !! in initData and in the item
     * click handler, so the list must be set up before comments are bound.
     */
    var mAdapter: CommentAdapter? = null
    /**
     * Created on first use in initEditView and then reused, so text and callbacks belong to one
     * dialog instance for the fragment's lifetime.
     */
    var mInputDialog: InputDialog? = null

    /**
     * Stops the pull-to-refresh animation started in initRefreshLayout, then stores the new post
     * and rebinds every view from it.
     */
    fun onRefreshDetails(details: TieResp) {
        if (requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) != null) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        }
        mTieDetails = details
        initData()
    }

    override fun initView() {
        // Top padding equal to the status bar height keeps the title bar content below the status
        // bar.
        requireView().findViewById<RelativeLayout>(R.id.titlebar).setPadding(0, getStatusBarHeight(), 0, 0)
        if (mTieDetails==null){
            return
        }
        // Refresh, banner and list setup happen once here; the data they show is bound separately
        // in initData.
        initRefreshLayout()
        initBanner()
        initCommentRecyclerView()
    }

    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.back_layout).setOnClickListener { (context as TieDetailsAct).onBackAction() }
        requireView().findViewById<ImageView>(R.id.img_delete).setOnClickListener { (context as TieDetailsAct).onDeleteAction() }
        requireView().findViewById<ImageView>(R.id.img_share).setOnClickListener {
            // 分享到微信好友或朋友圈
            TieShareDialog(context, object : TieShareDialog.OnClick {
                override fun click(v: View?) {
                    // The shared message uses the app name, a fixed greeting and
                    // HttpUrls.SHARE_URL, not this post's content or images.
                    val title = resources.getString(R.string.app_name)
                    val content = "玩转梅河口欢迎您的使用"
                    val url = HttpUrls.SHARE_URL
                    val wxShare = WXShare(context)
                    // Only the wx_layout view shares to a chat session; a click on any other view
                    // in the dialog shares to the timeline.
                    if (v!!.id == R.id.wx_layout) {
                        wxShare.shareWXSessionAction(title, content, url, null)
                    } else {
                        wxShare.shareWXTimelineAction(title, content, url, null)
                    }
                }
            }).show()
        }
        requireView().findViewById<MediumTextView>(R.id.text_collection).setOnClickListener {
            (context as TieDetailsAct).onFollowAction(1, mTieDetails.uid, -1)
        }
        requireView().findViewById<ImageView>(R.id.img_header).setOnClickListener {
            // 查看他人用户页面
            if (MyUtil.isFastClick()) {
                return@setOnClickListener
            }
            val intent = Bundle()
            intent.putInt("userId", mTieDetails.uid)
            // Request code 9999 routes the result to onActivityResult, which either closes the
            // activity or refreshes the post.
            onIntentForResult(TiePersonalAct::class.java, intent, 9999)
        }
        requireView().findViewById<LinearLayout>(R.id.fabulous_layout).setOnClickListener {
            (context as TieDetailsAct).onPraiseAction(
                    1,
                    mTieDetails.id,
                    mTieDetails.uid
            )
        }
        requireView().findViewById<LinearLayout>(R.id.commnet_layout).setOnClickListener {
            // The comment icon reuses the "all comments" handler, so both open CommentAct with the
            // same extras.
            requireView().findViewById<MediumTextView>(R.id.text_comment_total).callOnClick()
        }
        requireView().findViewById<MediumTextView>(R.id.text_add_comment).setOnClickListener {
            // initEditView must run before show so the dialog exists and its keyboard mode is set;
            // setInitContent("") after show clears text left over from an earlier use.
            initEditView()
            mInputDialog!!.show()
            mInputDialog!!.setInitContent("")
        }
        requireView().findViewById<MediumTextView>(R.id.text_comment_total).setOnClickListener {
            //查看全部评论
            val intent = Bundle()
            intent.putInt("returnId", mTieDetails.id)
            intent.putInt("isSelf", mTieDetails.is_self)
            intent.putInt("replyUid", mTieDetails.uid)
            // CommentAct receives the post id, the is_self flag and the post author's uid.
            onIntentForResult(CommentAct::class.java, intent, 9999)
        }
        // The card is only visible when initData found a shopInfo with a non-zero id.
        requireView().findViewById<CardView>(R.id.shop_layout).setOnClickListener {
            (context as TieDetailsAct). showShopDetails(mTieDetails.shopInfo.id,)
        }
    }

    override fun initData() {
        if (mTieDetails == null) {
            return
        }

        //只有自己才有删除按钮
        if (mTieDetails.is_self == 1) {
            requireView().findViewById<ImageView>(R.id.img_delete).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.img_delete).visibility =
                View.GONE
        }


        //用户头像
        ImageUtil.getInstance().loadCircleImage(
            context, requireView().findViewById<ImageView>(R.id.img_header),
            mTieDetails.head_icon_url, 0
        )
        //用户昵称
        requireView().findViewById<MediumTextView>(R.id.text_nickname).setText(mTieDetails.username)
        //发帖时间
        requireView().findViewById<MediumTextView>(R.id.text_create_time).setText(mTieDetails.create_date)
        //图片
        requireView().findViewById<XBanner>(R.id.xbanner).setBannerData(mTieDetails.imgarr_url)
        //发帖内容
        requireView().findViewById<TextView>(R.id.text_content).setText(mTieDetails.content)
        //商家信息
        val shopInfo = mTieDetails.shopInfo
        // A missing shopInfo or an id of 0 hides the whole shop card.
        if (shopInfo != null && shopInfo.id != 0) {
            requireView().findViewById<CardView>(R.id.shop_layout).visibility = View.VISIBLE
            // shop
            ImageUtil.getInstance().loadImage(
                context,
                requireView().findViewById<BGAImageView>(R.id.img_icon),
                shopInfo.icon_url
            )
            requireView().findViewById<TextView>(R.id.text_title).text = shopInfo.title
            // Shows the score with the "分" suffix, for example 4.5 becomes "4.5分".
            requireView().findViewById<RegularTextView>(R.id.text_score)
                .text = shopInfo.comment_score.toString() + "分"
            requireView().findViewById<AndRatingBar>(R.id.ratingBar).rating = shopInfo.comment_score
            // Indicator mode stops the user from changing the displayed rating.
            requireView().findViewById<AndRatingBar>(R.id.ratingBar).setIsIndicator(true)
        } else {
            requireView().findViewById<CardView>(R.id.shop_layout).visibility = View.GONE
        }

        // click_status 1 selects the filled praise icon; every other value shows the normal icon.
        if (mTieDetails.click_status == 1) {
            requireView().findViewById<ImageView>(R.id.img_fabulous).setImageResource(R.mipmap.pic_fabulous_select)
        } else {
            requireView().findViewById<ImageView>(R.id.img_fabulous).setImageResource(R.mipmap.pic_fabulous_normal)
        }

        //点赞数
        requireView().findViewById<MediumTextView>(R.id.text_fabulous_num).setText(mTieDetails.click_num.toString())
        //评论数
        requireView().findViewById<MediumTextView>(R.id.text_commnet_num).setText(mTieDetails.comment_num.toString())
        //评论总数
        requireView().findViewById<MediumTextView>(R.id.text_comment_total).text= "全部" + mTieDetails.comment_num.toString() + "条评论"

        //非自己的内容才能关注用户
        if (mTieDetails.is_self == 1) {
            // INVISIBLE rather than GONE keeps the follow button's space in the header on the
            // user's own posts.
            requireView().findViewById<MediumTextView>(R.id.text_collection).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<MediumTextView>(R.id.text_collection).visibility = View.VISIBLE
            // member_follow_status 1 shows "已关注"; any other value shows "+ 关注".
            if (mTieDetails.member_follow_status == 1) {
                requireView().findViewById<MediumTextView>(R.id.text_collection).text =("已关注")
            } else {
                requireView().findViewById<MediumTextView>(R.id.text_collection).setText("+ 关注")
            }
        }

        //评论
        if (mTieDetails.comment.size == 0) {
            // With no comments, the empty placeholder replaces both the list and the "all
            // comments" row.
            requireView().findViewById<View>(R.id.tie_comment_empty).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.comment_total_layout).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.tie_comment_empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.comment_total_layout).visibility = View.VISIBLE

            val list = ArrayList<CommentResp>()
            // At most three comments are shown. With 5 comments, indices 0 to 2 are copied; with
            // 2, both are added. The full list opens in CommentAct.
            if (mTieDetails.comment.size > 3) {
                for (i in 0..2) {
                    list.add(mTieDetails.comment[i])
                }
            } else {
                list.addAll(mTieDetails.comment)
            }
            // Replaces the adapter's data each time initData runs, so a refresh does not add
            // duplicate rows.
            mAdapter!!.setData(list)
        }
    }

    private fun initRefreshLayout() {
        // Only pull-to-refresh is used; the post has no paged content to load more of.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
        //刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {

            // The activity does the reload; the spinner is stopped later in onRefreshDetails.
            override fun onRefresh(it: RefreshLayout) {
                (context as TieDetailsAct).onRefreshAction()
            }
        })
    }

    /**
     * Description:初始化轮播图
     */
    private fun initBanner() {
        val imageW = 376
        val screenWidth = BaseApp.getPhoneWidth()
        // The banner has a fixed 376 dp design height, converted here to pixels.
        val newH = BaseApp.dp2px(imageW.toFloat())

        val bannerParams = requireView().findViewById<XBanner>(R.id.xbanner).getLayoutParams()
        bannerParams.width = BaseApp.getPhoneWidth()
        // Width times newH divided by screenWidth, multiplied first so integer division keeps
        // precision. Because the width equals screenWidth, the height works out to newH; for
        // example, 1080 × 1128 / 1080 = 1128 px.
        bannerParams.height = BaseApp.getPhoneWidth() * newH / screenWidth
        requireView().findViewById<XBanner>(R.id.xbanner).setLayoutParams(bannerParams)
        requireView().findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default)
        // Page changes animate over 1000 ms, and auto play advances every 3000 ms.
        requireView().findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000)
        requireView().findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(3000)
        requireView().findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)
        requireView().findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true)
        requireView().findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true)
        requireView().findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true)
        requireView().findViewById<XBanner>(R.id.xbanner).setPointPosition(1)


        requireView().findViewById<XBanner>(R.id.xbanner).loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(
                banner: XBanner?,
                o: Any?,
                view: View?,
                i: Int
            ) {
                // Each page view is expected to be an ImageView, and each item a BannerResp from
                // imgarr_url as set in initData.
                val itemImg = view as ImageView
                itemImg.scaleType =(ImageView.ScaleType.CENTER_CROP)
                val resp = o as BannerResp
                ImageUtil.getInstance().loadImage(context, itemImg, resp.imgurl)

            }
        })


        requireView().findViewById<XBanner>(R.id.xbanner).setOnItemClickListener(object : XBanner.OnItemClickListener {

            override fun onItemClick(
                banner: XBanner?,
                o: Any?,
                view: View?,
                i: Int
            ) {
                // The preview list is rebuilt from every image in the post on each click,
                // independent of which page was tapped.
                val mPreviewImgList = ArrayList<String>()
                for (resp in mTieDetails.imgarr_url) {
                    mPreviewImgList.add(resp.imgurl)
                }
                //图片预览
                val saveDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                val intentBuilder = BGAPhotoPreviewActivity.IntentBuilder(context)
                    .saveImgDir(saveDir) // 保存图片的目录，如果不传递该参数的话就没有保存功能
                // With exactly one image the single-photo preview is used; with more, the tapped
                // index i becomes the start position.
                if (mPreviewImgList.size == 1) {
                    intentBuilder.previewPhoto(mPreviewImgList.get(0)) // 只有一张图片时预览单张
                } else if (mPreviewImgList.size > 1) {
                    intentBuilder.previewPhotos(mPreviewImgList) // 当待预览的图片不止一张时，设置当前需要预览的图片
                        .currentPosition(i) // 当待预览的图片不止一张时，设置当前需要预览的图片的位置
                }
                // Started from the fragment without a request code, so closing the preview
                // triggers neither a refresh nor a close.
                startActivity(intentBuilder.build())
            }
        })
    }

    private fun initCommentRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // With nested scrolling off, the list moves with the outer page instead of scrolling on
        // its own.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        // 禁止滑动唤起软键盘
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // The adapter is given the RecyclerView itself, and the same instance is then attached as
        // its adapter.
        mAdapter = CommentAdapter(requireView().findViewById(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(
                parent: ViewGroup?,
                itemView: View,
                position: Int
            ) {
                // position indexes the trimmed list of at most three comments, not the post's full
                // comment list.
                val resp = mAdapter!!.data[position] as CommentResp
                if (itemView.id == R.id.layout_praise) {
                    // 点击了点赞
                    (context as TieDetailsAct).onPraiseAction(2, resp.id, resp.uid)
                } else if (itemView.id == R.id.text_reply_num) {
                    // 评论 点击了回复
                    val commentReplyDialog = CommentReplyDialog(context)
                    // Both reply targets open a new dialog that ignores outside touches; the
                    // selected comment is passed after show.
                    commentReplyDialog.setCanceledOnTouchOutside(false)
                    commentReplyDialog.show()
                    commentReplyDialog.setInitContent("")
                    commentReplyDialog.setSelectCommentInfo(resp)
                } else if (itemView.id == R.id.text_reply) {
                    // 点击了回复
                    val commentReplyDialog = CommentReplyDialog(context)
                    commentReplyDialog.setCanceledOnTouchOutside(false)
                    commentReplyDialog.show()
                    commentReplyDialog.setInitContent("")
                    commentReplyDialog.setSelectCommentInfo(resp)
                } else if (itemView.id == R.id.text_delete) {
                    // 点击了删除
                    (context as TieDetailsAct).showDeleteCommentDialog(resp.id, mAdapter!!, position)
                } else if (itemView.id == R.id.img_header || itemView.id == R.id.text_nickname) {
                    // 点击了评论头像 进入个人主页
                    val intent = Bundle()
                    intent.putInt("userId", resp.uid)
                    // Same request code 9999 as the header click, so returning from any profile
                    // gets the same handling.
                    onIntentForResult(TiePersonalAct::class.java, intent, 9999)
                }
            }
        })
    }

    private fun initEditView() {
        if (mInputDialog == null) {
            // Built only once; later calls reuse this instance and its callback.
            mInputDialog = InputDialog(context, object : InputDialog.OnClick {
                override fun click(commentContent: String?) {
                    // A null result is ignored, while an empty string is still sent. A valid
                    // comment closes the dialog and goes to the activity with the first argument
                    // 3, the post id, the text and the author's uid.
                    if (commentContent != null) {
                        mInputDialog!!.dismiss()
                        (context as TieDetailsAct).onAddCommentAction(
                                3,
                                mTieDetails.id,
                                commentContent,
                                mTieDetails.uid
                        )
                    }
                }

            })
        }
        mInputDialog!!.setCanceledOnTouchOutside(true)

        // Requesting a visible soft input makes the keyboard open together with the dialog.
        val window = mInputDialog!!.window!!
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 9999 is handled. Result 8888 closes the whole detail activity; any
        // other result, including a cancel, reloads the post.
        if (requestCode == 9999) {
            if (resultCode == 8888) {
                (context as TieDetailsAct).finish()
            } else {
                (context as TieDetailsAct).onRefreshAction()
            }
        }
    }

    /**
     * Description:进入商家详情
     */
    private fun onIntentShopDetails(shopId: Int) {
        // The message body is a JSON object holding only shopId, for example {"shopId":12}. A
        // JSONException is only printed, and the send still happens.
        val json = JSONObject()
        try {
            json.put("shopId", shopId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HHLog.w("商家详情，shopId：$json")
        // The channel comes from the shared helper instance; the Flutter reply is only logged and
        // does not change the fragment.
        val basicMessageChannel = FlutterMessageChannelHelper.getInstance().basicMessageChannel
        basicMessageChannel.send(
            json.toString()
        ) { s -> HHLog.i("收到Flutter的消息回复：$s") }
    }

    override fun getRootLayoutResID(): Int {
        // ProFragment inflates this layout; every findViewById lookup in this class expects its
        // ids.
        return R.layout.fragment_tie_details_image
    }

    /**
     * Nothing is done here; all setup runs through initView, initListener and initData.
     */
    override fun processLogic(savedInstanceState: Bundle?) {
    }


}
