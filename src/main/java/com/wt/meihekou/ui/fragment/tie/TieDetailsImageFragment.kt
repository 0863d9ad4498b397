/*
 * Shows the detail screen for a post with images: an image carousel, the author header, the text,
 * an optional shop card, like and comment counts, a follow button and a preview of up to three
 * comments. The post is kept as a serialized TieResp in the fragment's arguments Bundle, and
 * initData binds every view from it. User actions are passed to the host TieDetailsAct by casting
 * the context. The host can push fresh data through onRefreshDetails, which ends the
 * pull-to-refresh animation and binds again. initView must run before initData, because initData
 * needs mAdapter, which initCommentRecyclerView creates.
 */
package com.wt.meihekou.ui.fragment.tie

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.adapter.tie.CommentAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.tie.CommentAct
import com.wt.meihekou.ui.act.tie.TieDetailsAct
import com.wt.meihekou.ui.act.tie.TiePersonalAct
import com.wt.meihekou.utils.dialog.CommentReplyDialog
import com.wt.meihekou.utils.dialog.InputDialog
import com.wt.meihekou.utils.dialog.TieShareDialog
import com.wt.meihekou.utils.share.ShareUtils

import java.io.File

import per.wsj.library.AndRatingBar

/**
 * 帖子详情[有图]
 */
class TieDetailsImageFragment constructor() : ProFragment() {
    /**
     * An empty Bundle is set first because the mTieDetails setter writes into requireArguments(),
     * which throws when no arguments exist; keeping the post in the arguments lets it survive when
     * the system recreates the fragment with the no-arg constructor.
     */
    constructor(details: TieResp) : this() {
        arguments = Bundle()
        mTieDetails = details
    }

    /**
     * Has no field of its own: each read deserializes the "details" entry from the arguments and
     * each write replaces it, so the arguments Bundle is the single copy of the post.
     */
    var mTieDetails: TieResp
        get() = requireArguments().getSerializable("details") as TieResp
        set(value) = requireArguments().putSerializable("details", value)
    /**
     * Set up in initCommentRecyclerView; initData calls it with !!, so it must exist before any
     * bind.
     */
    var mAdapter: CommentAdapter? = null

    /**
     * Entry point for reloaded data: stops the refresh spinner, stores the new post in the
     * arguments, then binds all views again through initData.
     */
    fun onRefreshDetails(details: TieResp) {
        if (requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout) != null) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        }
        mTieDetails = details
        initData()
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tie_details_image
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        // Top padding equal to the status bar height keeps the title bar's icons below the status
        // bar while its background reaches the top of the screen.
        requireView().findViewById<RelativeLayout>(R.id.titlebar).setPadding(0, getStatusBarHeight(), 0, 0)
        if(mTieDetails == null){
            return
        }
        // The comment list set up here creates mAdapter, which initData needs later.
        initRefreshLayout()
        initBanner()
        initCommentRecyclerView()
    }

    override fun initListener() {

        requireView().findViewById<ImageView>(R.id.iv_tie_back).setOnClickListener {
            (context as TieDetailsAct).onBackAction()
        }
        requireView().findViewById<ImageView>(R.id.img_delete).setOnClickListener {
            (context as TieDetailsAct).onDeleteAction()
        }
        requireView().findViewById<ImageView>(R.id.img_share).setOnClickListener {
            // The dialog reports the tapped platform view: wx_layout shares to a WeChat chat,
            // qq_layout to QQ, and any other id to the WeChat timeline. Every target gets the same
            // app name, greeting text and fixed SHARE_URL, not data from this post.
            TieShareDialog(context, object : TieShareDialog.OnClick {
                override fun click(v: View?) {
                    //用户选择的分享平台
                    val title = resources.getString(R.string.app_name)
                    val shareTitleStr = title + "欢迎您的使用"
                    val shareUrl = HttpUrls.SHARE_URL

                    val shareUtils = ShareUtils(context)
                    // Relies on the dialog always passing a non-null view; a null would throw
                    // here.
                    if (v!!.getId() == R.id.wx_layout) {
                        shareUtils.shareWXAction(title, shareTitleStr, shareUrl, BitmapFactory.decodeResource(resources, R.mipmap.logo))
                    } else if (v.getId() == R.id.qq_layout) {
                        shareUtils.shareQQAction(context as ProAct, title, shareTitleStr, shareUrl)
                    } else {
                        shareUtils.shareWXTimelineAction(title, shareTitleStr, shareUrl, BitmapFactory.decodeResource(resources, R.mipmap.logo))
                    }
                }
            }).show()
        }
        // Follow only works when logged in; the author's uid is passed to the host, which handles
        // the request.
        requireView().findViewById<BoldTextView>(R.id.text_collection).setOnClickListener {
            if (!isValidaLogin()) {
                return@setOnClickListener
            }
            (context as TieDetailsAct).onFollowAction(1, mTieDetails!!.getUid(), -1)
        }
        // Opens the author's profile with request code 9999, so its result comes back through
        // onActivityResult.
        requireView().findViewById<ImageView>(R.id.img_header).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("userId", mTieDetails!!.getUid())
            onIntentForResult(TiePersonalAct::class.java, bundle, 9999)
        }
        // Likes the post itself with type 1; comment likes in the list use type 2 with the
        // comment's id.
        requireView().findViewById<LinearLayout>(R.id.fabulous_layout).setOnClickListener {
            if (!isValidaLogin()) {
                return@setOnClickListener
            }
            (context as TieDetailsAct).onPraiseAction(1, mTieDetails!!.getId(), mTieDetails!!.getUid())
        }
        // The comment icon fires the same listener as the "all comments" text, so both paths share
        // its login check and extras.
        requireView().findViewById<LinearLayout>(R.id.commnet_layout).setOnClickListener {
            requireView().findViewById<MediumTextView>(R.id.text_comment_total).callOnClick()
        }
        // Creates the input dialog once if needed and shows it. The content is cleared after
        // show() so no earlier draft stays in the box.
        requireView().findViewById<MediumTextView>(R.id.text_add_comment).setOnClickListener {
            if (!isValidaLogin()) {
                return@setOnClickListener
            }
            initEditView()
            mInputDialog!!.show()
            mInputDialog!!.setInitContent("")
        }
        // Opens the full comment screen with the post id, the is_self flag and the author's uid as
        // the reply target, using request code 9999.
        requireView().findViewById<MediumTextView>(R.id.text_comment_total).setOnClickListener {
            if (!isValidaLogin()) {
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putInt("returnId", mTieDetails!!.getId())
            bundle.putInt("isSelf", mTieDetails!!.getIs_self())
            bundle.putInt("replyUid", mTieDetails!!.getUid())
            onIntentForResult(CommentAct::class.java, bundle, 9999)
        }
        // Only reachable when initData has made the card visible, which needs a non-null shopInfo
        // with a non-zero id.
        requireView().findViewById<CardView>(R.id.shop_layout).setOnClickListener {
            (context as TieDetailsAct).showShopDetails(mTieDetails!!.getShopInfo().getId())
        }
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // The title bar switches style once the scroll passes the author block minus the
                // back icon's height. With auth_layout.y = 600 and a 96 px icon, scrollY 505 gives
                // a white bar with dark icons, and 504 or less gives a transparent bar with white
                // icons. Each scroll event sets all five views again, even if the style has not
                // changed.
                val layoutY = requireView().findViewById<RelativeLayout>(R.id.auth_layout).y
                val backY =  requireView().findViewById<ImageView>(R.id.iv_tie_back).height
                if(scrollY > layoutY - backY){
                    requireView().findViewById<RelativeLayout>(R.id.titlebar).setBackgroundColor(Color.parseColor("#ffffff"))
                    requireView().findViewById<ImageView>(R.id.iv_tie_back).setImageResource(R.mipmap.base_title_back)
                    requireView().findViewById<BoldTextView>(R.id.tv_toolbar_title).setTextColor(Color.parseColor("#000000"))
                    requireView().findViewById<ImageView>(R.id.img_delete).setImageResource(R.mipmap.pic_delete_black)
                    requireView().findViewById<ImageView>(R.id.img_share).setImageResource(R.mipmap.pic_tie_share)
                }else{
                    requireView().findViewById<RelativeLayout>(R.id.titlebar).setBackgroundColor(Color.parseColor("#00000000"))
                    requireView().findViewById<ImageView>(R.id.iv_tie_back).setImageResource(R.mipmap.back)
                    requireView().findViewById<BoldTextView>(R.id.tv_toolbar_title).setTextColor(Color.parseColor("#ffffff"))
                    requireView().findViewById<ImageView>(R.id.img_delete).setImageResource(R.mipmap.pic_delete_white)
                    requireView().findViewById<ImageView>(R.id.img_share).setImageResource(R.mipmap.pic_share_white)
                }

            }
        })
    }

    /**
     * Binds every view from the stored post. It runs on first display and again after
     * onRefreshDetails, so each branch sets both states of a view instead of assuming the layout
     * defaults.
     */
    override fun initData() {
        if (mTieDetails == null)
            return

        // The delete icon shows only for the current user's own post (is_self == 1).
        if(mTieDetails!!.is_self == 1){
            requireView().findViewById<ImageView>(R.id.img_delete).visibility = View.VISIBLE
        }else{
            requireView().findViewById<ImageView>(R.id.img_delete).visibility = View.GONE
        }

        ImageUtil.getInstance().loadCircleImage(context, requireView().findViewById(R.id.img_header), mTieDetails!!.getHead_icon_url(), 0)
        requireView().findViewById<MediumTextView>(R.id.text_nickname).text = mTieDetails!!.getUsername()
        requireView().findViewById<MediumTextView>(R.id.text_create_time).text = mTieDetails!!.getCreate_date()
        // Banner images are set only while the banner is empty, so a refresh keeps the current
        // page and the first image list.
        if (requireView().findViewById<XBanner>(R.id.xbanner).getRealCount() <= 0) {
            requireView().findViewById<XBanner>(R.id.xbanner).setBannerData(mTieDetails!!.getImgarr_url())
        }
        requireView().findViewById<TextView>(R.id.text_content).text = mTieDetails!!.getContent()

        val shopBean = mTieDetails!!.getShopInfo()
        // A shop counts only when it is non-null and its id is not 0; the card, its divider line
        // and its header are shown or hidden together.
        if (shopBean != null && shopBean.getId() != 0) {
            requireView().findViewById<CardView>(R.id.shop_layout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.shop_line).visibility = View.VISIBLE
            requireView().findViewById<BoldTextView>(R.id.text_shop_msg).visibility = View.VISIBLE
            ImageUtil.getInstance().loadImage(context, requireView().findViewById(R.id.img_icon), shopBean.getIcon_url())
            requireView().findViewById<BoldTextView>(R.id.text_title).text = shopBean.getTitle()
            // The same score is shown as text with a "分" suffix and as stars; setIsIndicator(true)
            // makes the rating bar display-only.
            requireView().findViewById<RegularTextView>(R.id.text_score).text = shopBean.getComment_score().toString() + "分"
            requireView().findViewById<AndRatingBar>(R.id.ratingBar).setRating(shopBean.getComment_score().toFloat())
            requireView().findViewById<AndRatingBar>(R.id.ratingBar).setIsIndicator(true)
            requireView().findViewById<RegularTextView>(R.id.text_shop_tag).text = shopBean.getCate_title()
            requireView().findViewById<BoldTextView>(R.id.text_review_num).text = shopBean.getComment_count().toString()
        } else {
            requireView().findViewById<CardView>(R.id.shop_layout).visibility = View.GONE
            requireView().findViewById<View>(R.id.shop_line).visibility = View.GONE
            requireView().findViewById<BoldTextView>(R.id.text_shop_msg).visibility = View.GONE
        }

        // click_status 1 means the user already liked the post, so the selected icon is shown.
        if (mTieDetails!!.getClick_status() == 1) {
            requireView().findViewById<ImageView>(R.id.img_fabulous).setImageResource(R.mipmap.pic_fabulous_select)
        } else {
            requireView().findViewById<ImageView>(R.id.img_fabulous).setImageResource(R.mipmap.pic_fabulous_normal)
        }
        requireView().findViewById<MediumTextView>(R.id.text_fabulous_num).text = mTieDetails!!.getClick_num().toString()
        // The one comment count is shown in three places: the bottom bar, the "all N comments"
        // link and the list header.
        requireView().findViewById<MediumTextView>(R.id.text_commnet_num).text = mTieDetails!!.getComment_num().toString()
        requireView().findViewById<MediumTextView>(R.id.text_comment_total).text = "全部" + mTieDetails!!.getComment_num().toString() + "条评论"
        requireView().findViewById<BoldTextView>(R.id.text_commnet_count).text = "共 " + mTieDetails!!.getComment_num().toString() + " 条评论"

        // On the user's own post the follow button is INVISIBLE, not GONE, so it keeps its space
        // in the header.
        if (mTieDetails!!.getIs_self() == 1) {
            requireView().findViewById<BoldTextView>(R.id.text_collection).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<BoldTextView>(R.id.text_collection).visibility = View.VISIBLE
            if (mTieDetails!!.getMember_follow_status() == 1) {
                requireView().findViewById<BoldTextView>(R.id.text_collection).text = "已关注"
            } else {
                requireView().findViewById<BoldTextView>(R.id.text_collection).text = "+ 关注"
            }
        }

        // With no comments, the empty view replaces both the list and the "all comments" row.
        if (mTieDetails!!.getComment().size == 0) {
            requireView().findViewById<View>(R.id.tie_comment_empty).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.comment_total_layout).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.tie_comment_empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.comment_total_layout).visibility = View.VISIBLE
            val list = ArrayList<CommentResp>()
            // The preview keeps at most three comments: with 5 comments, indices 0 to 2 are
            // copied; with 2, both are copied by addAll.
            if (mTieDetails!!.getComment().size > 3) {
                for (i in 0..2) {
                    list.add(mTieDetails!!.getComment().get(i))
                }
            } else {
                list.addAll(mTieDetails!!.getComment())
            }
            // mAdapter must already exist; otherwise this !! throws.
            mAdapter!!.setData(list)
        }

    }


    /**
     * Pull-to-refresh only: load-more is off, and a pull asks the host to reload. onRefreshDetails
     * later stops the animation.
     */
    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            (context as TieDetailsAct).onRefreshAction()
        }
    }

    /**
     * 初始化轮播图
     */
    private fun initBanner() {
        // Banner setup: 1000 ms page transitions and a 3000 ms auto-play interval, with user
        // swiping and indicator dots on.
        requireView().findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default)
        requireView().findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000)
        requireView().findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(3000)
        requireView().findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)
        requireView().findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true)
        requireView().findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true)
        requireView().findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true)
        requireView().findViewById<XBanner>(R.id.xbanner).setPointPosition(1)
        // Each banner model must be a BannerResp; its image fills the page with center crop.
        requireView().findViewById<XBanner>(R.id.xbanner).loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner?, model: Any?, view: View?, position: Int) {
                view as ImageView
                view.scaleType = ImageView.ScaleType.CENTER_CROP
                val resp = model as BannerResp
                ImageUtil.getInstance().loadImage(context, view, resp.getImgurl())
            }
        })
        // A tap opens the photo preview for all the post's images. One image is previewed alone;
        // with several, the preview opens at the tapped position. With none, only the save folder
        // is set on the intent.
        requireView().findViewById<XBanner>(R.id.xbanner).setOnItemClickListener(object : XBanner.OnItemClickListener {
            override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
                val photos = ArrayList<String>()
                for (bean in mTieDetails!!.getImgarr_url()) {
                    photos.add(bean.getImgurl())
                }
                // 保存图片的目录
                val saveImgDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                val intentBuilder = BGAPhotoPreviewActivity.IntentBuilder(context)
                    .saveImgDir(saveImgDir)
                if (photos.size == 1) {
                    intentBuilder.previewPhoto(photos[0]) // 当前预览的图片路径
                } else if (photos.size > 1) {
                    intentBuilder.previewPhotos(photos) // 所有要预览的图片路径集合
                        .currentPosition(position) // 当前预览图片的索引
                }
                startActivity(intentBuilder.build())
            }
        })
    }

    /**
     * The list sits inside the NestedScrollView, so its own nested scrolling is off and the outer
     * view does all scrolling; it also cannot take focus in touch mode.
     */
    private fun initCommentRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setFocusableInTouchMode(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(context))
        mAdapter = CommentAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                // The tapped row's comment is read from the adapter's current data by position.
                val model = mAdapter!!.getData()[position] as CommentResp
                if (childView.getId() == R.id.fabulous_layout) {
                    (context as TieDetailsAct).onPraiseAction(2, model.getId(), model.getUid())
                } else if (childView.getId() == R.id.text_reply_num) {
                    // The reply count and the reply button open the same reply dialog for this
                    // comment; taps outside do not close it, and the content is cleared after
                    // show().
                    val reply_Dialog = CommentReplyDialog(requireContext())
                    reply_Dialog.setCanceledOnTouchOutside(false)
                    reply_Dialog.show()
                    reply_Dialog.setInitContent("")
                    reply_Dialog.setSelectCommentInfo(model)
                }else if (childView.getId() == R.id.text_reply_btn) {
                    val reply_Dialog = CommentReplyDialog(requireContext())
                    reply_Dialog.setCanceledOnTouchOutside(false)
                    reply_Dialog.show()
                    reply_Dialog.setInitContent("")
                    reply_Dialog.setSelectCommentInfo(model)
                } else if (childView.getId() == R.id.img_delete) {
                    (context as TieDetailsAct).showDeleteCommentDialog(model.getId(), mAdapter!!, position)
                } else if (childView.getId() == R.id.img_head || childView.getId() == R.id.text_username) {
                    // Opens the commenter's profile; like the other child screens, it uses request
                    // code 9999.
                    val bundle = Bundle()
                    bundle.putInt("userId", model.getUid())
                    onIntentForResult(TiePersonalAct::class.java, bundle, 9999)
                }
            }
        })
    }

    /**
     * Created once by initEditView and reused each time a comment is added.
     */
    var mInputDialog: InputDialog? = null
    private fun initEditView() {
        if (mInputDialog == null) {
            mInputDialog = InputDialog(context, object : InputDialog.OnClick {
                override fun click(content: String?) {
                    // A null result leaves the dialog open; any other text, even empty, closes it
                    // and sends the comment to the host with type 3, the post id and the author's
                    // uid.
                    if (content != null) {
                        mInputDialog!!.dismiss()
                        (context as TieDetailsAct).onAddCommentAction(3, mTieDetails!!.getId(), content, mTieDetails!!.getUid())
                    }
                }
            })
        }
        // Runs on every call, so the keyboard opens whenever the dialog is shown.
        mInputDialog!!.setCanceledOnTouchOutside(true)
        val window = mInputDialog!!.window
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only screens started with 9999 are handled: result 8888 closes the host activity, and
        // any other result, including a cancel, reloads the post.
        if (requestCode == 9999) {
            if (resultCode == 8888) {
                (context as TieDetailsAct).finish()
            } else {
                (context as TieDetailsAct).onRefreshAction()
            }
        }
    }

}
