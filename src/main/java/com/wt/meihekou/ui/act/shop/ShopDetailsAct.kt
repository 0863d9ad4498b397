/*
 * Shows one product's detail page, with its image banner, price, stock, sales, collect state,
 * group-buy list, comments and detail images, all filled from a single details request keyed by
 * the "pId" extra. initView wires the views, initListener the buttons, and initData hides the page
 * and starts onLoadProductDetailsAction, whose success callback fills mDetails through
 * setProductDetails and the list setters before making the page visible. Most buttons read
 * mDetails, so they rely on that first load having succeeded. Buy, cart and join actions go
 * through showBuyDialog, which sends the chosen quantity to the cart request or to OrderSubmitAct.
 * For flash-sale products (type_pro 3), a TimingThread with this activity as its listener drives
 * the countdown in onLoading.
 */
package com.wt.meihekou.ui.act.shop

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.adapter.shop.ProductCommentAdapter
import com.wt.meihekou.adapter.shop.ShopDetailsImgAdapter
import com.wt.meihekou.adapter.shop.ShopSpellAdapter
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.http.resp.ProductDetailsBean
import com.wt.meihekou.http.resp.ShopSpellResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.shop.order.OrderSubmitAct
import com.wt.meihekou.utils.dialog.ShopDetailsBuyDialog
import com.wt.meihekou.utils.dialog.TieShareDialog
import com.wt.meihekou.utils.share.ShareUtils

import java.io.File
import java.util.HashMap

import org.json.JSONObject

/**
 * 商品详情
 */
class ShopDetailsAct : ProAct(), TimingThread.ITimingThreadListener {
    /**
     * Created lazily the first time a type 3 product is shown and reused on later reloads;
     * onDestroy stops it and sets it back to null.
     */
    private var mTimingThread: TimingThread? = null
    lateinit var mSpellAdapter: ShopSpellAdapter
    lateinit var mImgAdapter: ShopDetailsImgAdapter
    lateinit var mCommentAdapter: ProductCommentAdapter
    /**
     * Set only by setProductDetails after a successful details request. The button handlers, the
     * dialogs, the collect toggle and the countdown dereference it with !!, so they assume that
     * load has already finished.
     */
    var mDetails: ProductDetailsBean? = null
    /**
     * Set only when the user taps text_join on a row of the group list. showBuyDialog clears it
     * for every showType except 2, so onBuyAction sends order_spell_id only when an existing group
     * is being joined.
     */
    var mSelectSpell: ShopSpellResp? = null


    /**
     * Order matters here: the adapters are created in these init calls and must exist before the
     * first response reaches setSpellList, setCommentList or mImgAdapter.setData.
     */
    override fun initView() {
        setTitle("商品详情")
        initRefreshLayout()
        initBanner()
        initGroupRecyclerView()
        initCommentRecyclerView()
        initImgRecyclerView()
    }

    override fun initListener() {
        // For group-buy products (type_pro 2) this button is labelled "发起拼团" and opens the dialog
        // with (2, 1). For other products it opens it with (1, 3). It is hidden for type 3 in
        // setProductDetails.
        findViewById<MediumTextView>(R.id.text_add_car).setOnClickListener {
            if (!isValidaLogin()) {
                return@setOnClickListener
            }
            if (mDetails!!.type_pro == 2) {
                showBuyDialog(2, 1)
            } else {
                showBuyDialog(1, 3)
            }
        }
        findViewById<MediumTextView>(R.id.text_buy).setOnClickListener {
            if (!isValidaLogin()) {
                return@setOnClickListener
            }
            // Sold-out check only: stock of 0 or below stops here with a toast, and the dialog is
            // never opened.
            if (mDetails!!.stock<=0){
                showToast("该商品已卖完！")
                return@setOnClickListener
            } else {
                showBuyDialog(2, 3)
            }
        }
        // The flash-sale counterpart of text_buy. It is visible only for type_pro 3 and applies
        // the same stock check and dialog arguments.
        findViewById<MediumTextView>(R.id.text_spike_buy).setOnClickListener {
            if (!isValidaLogin()) {
                return@setOnClickListener
            }
            if (mDetails!!.stock<=0){
                showToast("该商品已卖完！")
                return@setOnClickListener
            } else {
                showBuyDialog(2, 3)
            }
        }
        findViewById<MediumTextView>(R.id.text_more_comment).setOnClickListener {
            if (!isValidaLogin()) {
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putInt("pId", getPId())
            onIntent(ShopCommentAct::class.java, bundle)
        }
        // Sharing does not require a login, unlike the cart, buy, comment and collect actions.
        findViewById<LinearLayout>(R.id.share_layout).setOnClickListener {
            showShare()
        }
        findViewById<LinearLayout>(R.id.collect_layout).setOnClickListener {
            if (!isValidaLogin()) {
                return@setOnClickListener
            }
            onCollectAction()
        }
    }

    /**
     * The whole page stays hidden from now until the success callback of
     * onLoadProductDetailsAction makes parent_layout visible again. If the request fails, the page
     * stays hidden.
     */
    override fun initData() {
        // 先把整体布局给隐藏
        val findViewById = findViewById<RelativeLayout>(R.id.parent_layout)
        findViewById.setVisibility(View.GONE)
        showLoading("")
        onLoadProductDetailsAction()
    }

    /**
     * 设置刷新控件的属性
     */
    private fun initRefreshLayout() {
        // Only pull-to-refresh is used. Load-more is off, and each refresh reruns the full details
        // request, whose onRequestFinish ends the refresh animation.
        val reLayout = findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        reLayout.setEnableLoadMore(false)
        reLayout.setOnRefreshListener {
            onLoadProductDetailsAction()
        }
    }

    /**
     * 设置banner
     */
    private fun initBanner() {
        // The banner is made square, with its width and height both set to the phone width, so a
        // 1080 px wide screen gets a 1080×1080 banner.
        val phoneWidth = Apps.getPhoneWidth()
        val layoutParams = findViewById<XBanner>(R.id.xbanner).layoutParams
        layoutParams.width = phoneWidth
        layoutParams.height = phoneWidth
        findViewById<XBanner>(R.id.xbanner).layoutParams = layoutParams
        findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default)
        findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000)
        findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(3000)
        findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)
        findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true)
        findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true)
        findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true)
        findViewById<XBanner>(R.id.xbanner).setPointPosition(1)
        // Each banner page is an ImageView whose model is one of the BannerResp objects built in
        // setProductDetails. It is cropped to fill the square.
        findViewById<XBanner>(R.id.xbanner).loadImage { banner, model, view, position ->
            val bean: BannerResp? = model as BannerResp?
            val img: ImageView = view as ImageView
            img.scaleType = ImageView.ScaleType.CENTER_CROP // 设置填充方式
            ImageUtil.getInstance().loadImage(context, img, bean!!.imgurl)
        }
        // 设置点击事件
        findViewById<XBanner>(R.id.xbanner).setOnItemClickListener { banner, model, view, position ->
            val listDatas = ArrayList<String>()
            for (bean in mDetails!!.imgarr) {
                listDatas.add(bean.imgurl)
            }
            showPreviewImg(listDatas, position)
        }
    }


    /**
     * 初始化RecyclerView控件
     */
    private fun initGroupRecyclerView() {
        // Nested scrolling is switched off on this list and on the other two, so each list scrolls
        // with the outer page rather than on its own.
        findViewById<RecyclerView>(R.id.rvGroup).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvGroup).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvGroup).isFocusableInTouchMode = false
        val layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvGroup).layoutManager = layoutManager
        mSpellAdapter = ShopSpellAdapter(findViewById<RecyclerView>(R.id.rvGroup))
        findViewById<RecyclerView>(R.id.rvGroup).adapter = mSpellAdapter
        findViewById<RecyclerView>(R.id.rvGroup).itemAnimator = DefaultItemAnimator()
        // Only text_join reacts on a row. It stores that row's group before opening the dialog
        // with showType 2, so showBuyDialog keeps the selection and onBuyAction sends its id.
        mSpellAdapter.setOnItemChildClickListener { parent: ViewGroup, childView: View, position: Int ->
            if (!isValidaLogin()) {
                return@setOnItemChildClickListener
            }
            val model = mSpellAdapter.data[position]
            when (childView.id) {
                R.id.text_join -> {
                    this.mSelectSpell = model
                    showBuyDialog(2, 2)
                }
            }
        }
    }

    private fun initCommentRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        val layoutManager = LinearLayoutManager(context)
        // Comments scroll horizontally, unlike the vertical detail-image list.
        layoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        mCommentAdapter = ProductCommentAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mCommentAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mCommentAdapter.setOnItemChildClickListener { parent: ViewGroup, childView: View, position: Int ->
            val model = mCommentAdapter.data[position]
            when (childView.id) {
                R.id.img_layout -> {
                    // A comment with no images does nothing when tapped. Otherwise only its first
                    // image is previewed, even when it has several.
                    if (model.imgarr.size <= 0) {
                        return@setOnItemChildClickListener
                    }
                    val listDatas = ArrayList<String>()
                    listDatas.add(model.imgarr[0].imgurl)
                    showPreviewImg(listDatas, 0)
                }
            }
        }
    }

    /**
     * 初始化RecyclerView控件
     */
    private fun initImgRecyclerView() {
        findViewById<RecyclerView>(R.id.rvImg).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvImg).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvImg).isFocusableInTouchMode = false
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rvImg).layoutManager = layoutManager
        mImgAdapter = ShopDetailsImgAdapter(findViewById<RecyclerView>(R.id.rvImg))
        findViewById<RecyclerView>(R.id.rvImg).adapter = mImgAdapter
        findViewById<RecyclerView>(R.id.rvImg).itemAnimator = DefaultItemAnimator()
        // The tapped position is passed together with every image URL in the adapter, so the
        // preview opens on the tapped image and can swipe through the others.
        mImgAdapter.setOnItemChildClickListener { parent: ViewGroup, childView: View, position: Int ->
            val model = mImgAdapter.data[position]
            when (childView.id) {
                R.id.imgItem -> {
                    val listDatas = ArrayList<String>()
                    for (bean in mImgAdapter.data) {
                        listDatas.add(bean.imgurl)
                    }
                    showPreviewImg(listDatas, position)
                }
            }
        }
    }


    /**
     * Any result returned under request code 9999 triggers a full reload with the loading
     * indicator, so stock, collect state and the lists are fetched again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            9999 -> {
                showLoading("")
                onLoadProductDetailsAction()
            }
        }
    }

    /**
     * @param banners 把json获取到的数据传给banner
     */
    private fun setBannerDatas(banners: MutableList<BannerResp>) {
        findViewById<XBanner>(R.id.xbanner).setBannerData(banners)
    }


    /**
     * When details is non-null, it becomes mDetails before any view is filled, because
     * setCollectInfo and the countdown read mDetails rather than the parameter.
     */
    private fun setProductDetails(details: ProductDetailsBean?) {
        if (details == null) {
            showToast("商品详情有误")
            return
        }
        mDetails = details
        // 加载图片
        val listDatas = ArrayList<BannerResp>()
        for (bean in details.imgarr) {
            val resp = BannerResp()
            resp.id = bean.img_id
            resp.imgurl = bean.imgurl
            listDatas.add(resp)
        }
        setBannerDatas(listDatas)
        // 标题
        findViewById<MediumTextView>(R.id.text_title).setText(details.title)
        // 标签
        findViewById<LinearLayout>(R.id.end_time_layout).visibility = View.GONE
        var price = ""
        // The shown price depends on type_pro: 2 uses spell_price, 3 uses spike_price, and any
        // other value uses new_price with no tag and no struck-through price. The button set is
        // also chosen here.
        when (details.type_pro) {
            2 -> {
                findViewById<BoldTextView>(R.id.text_tag).visibility = View.VISIBLE
                findViewById<BoldTextView>(R.id.text_tag).text = "拼团价"
                findViewById<MediumTextView>(R.id.text_old_price).visibility = View.VISIBLE
                price = details.stringToFormat(details.spell_price.toString())
                findViewById<MediumTextView>(R.id.text_add_car).visibility = View.VISIBLE
                findViewById<MediumTextView>(R.id.text_add_car).text = "发起拼团"
                findViewById<MediumTextView>(R.id.text_buy).visibility = View.VISIBLE
                findViewById<MediumTextView>(R.id.text_spike_buy).visibility = View.GONE
            }
            3 -> {
                findViewById<BoldTextView>(R.id.text_tag).visibility = View.VISIBLE
                findViewById<BoldTextView>(R.id.text_tag).text = "抢购价"
                findViewById<MediumTextView>(R.id.text_old_price).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.end_time_layout).visibility = View.VISIBLE
                price = details.stringToFormat(details.spike_price.toString())
                findViewById<MediumTextView>(R.id.text_add_car).visibility = View.GONE
                findViewById<MediumTextView>(R.id.text_buy).visibility = View.GONE
                findViewById<MediumTextView>(R.id.text_spike_buy).visibility = View.VISIBLE
                // 设置倒计时文字，并开启倒计时
                onLoading()
                if (mTimingThread == null) {
                    mTimingThread = TimingThread()
                    mTimingThread!!.setLoadListener(this)
                    mTimingThread!!.setThreadDelayMillis(1000)
                }
                mTimingThread!!.startThread()
            }
            else -> {
                findViewById<BoldTextView>(R.id.text_tag).visibility = View.GONE
                findViewById<MediumTextView>(R.id.text_old_price).visibility = View.GONE
                price = details.stringToFormat(details.new_price.toString())
                findViewById<MediumTextView>(R.id.text_add_car).visibility = View.VISIBLE
                findViewById<MediumTextView>(R.id.text_add_car).text = "加入购物车"
                findViewById<MediumTextView>(R.id.text_buy).visibility = View.VISIBLE
                findViewById<MediumTextView>(R.id.text_spike_buy).visibility = View.GONE
            }
        }
        // 价格
        findViewById<MediumTextView>(R.id.text_price).text = "￥" + price
        // 原价
        findViewById<MediumTextView>(R.id.text_old_price).text = "￥" + details.stringToFormat(details.new_price.toString())
        // 原价的横线
        findViewById<MediumTextView>(R.id.text_old_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // 库存
        val stock = if (details.stock < 1000) details.stock.toString() else "1000+"
        // 销量
        val sale_num = details.sale_num
        // Sales above 10000 are shown in units of 万 with one truncated decimal. For 12345: 12345 /
        // 10000 = 1 and 12345 % 10000 / 1000 = 2, giving "1.2万". Exactly 10000 is not above the
        // limit, so it shows as "10000".
        val sale = if (sale_num > 10000)
            (sale_num / 10000).toString() + "." + (sale_num % 10000 / 1000).toString() + "万"
        else
            sale_num.toString()
        findViewById<MediumTextView>(R.id.text_introduce).text = "库存：" + stock + "  |  销量：" + sale
        // 收藏状态
        setCollectInfo()
        val imgList = details.content_imgarr
        // With no content images, details_layout is hidden and the image adapter is not updated.
        if (imgList.isEmpty()) {
            findViewById<MediumTextView>(R.id.details_layout).visibility = View.GONE
        } else {
            findViewById<MediumTextView>(R.id.details_layout).visibility = View.VISIBLE
            mImgAdapter.setData(imgList)
        }
    }

    private fun setCollectInfo() {
        // Only is_collect == 1 counts as collected. Any other value shows the normal icon.
        if (mDetails!!.is_collect == 1) {
            findViewById<ImageView>(R.id.img_collect).setImageResource(R.mipmap.pic_shop_collect_select)
        } else {
            findViewById<ImageView>(R.id.img_collect).setImageResource(R.mipmap.pic_shop_collect_normal)
        }
    }

    /**
     * 设置拼团列表
     */
    private fun setSpellList(spelllList: MutableList<ShopSpellResp>) {
        // With an empty list, the empty view is shown with its text set to "暂无拼团信息", and the
        // adapter is not given new data.
        if (spelllList.size <= 0) {
            findViewById<View>(R.id.group_empty).visibility = View.VISIBLE
            findViewById<View>(R.id.group_empty).findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无拼团信息"
        } else {
            findViewById<View>(R.id.group_empty).visibility = View.GONE
            mSpellAdapter.setData(spelllList)
        }
    }

    /**
     * 设置评论列表
     */
    private fun setCommentList(count: Int, commentList: MutableList<CommentResp>) {
        // Whether the list is empty is decided by the server's count, not by the size of
        // commentList. The header shows that count, for example "商品评价（12）".
        if (count <= 0) {
            findViewById<View>(R.id.comment_empty).visibility = View.VISIBLE
            findViewById<View>(R.id.comment_empty).findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无评论"
        } else {
            findViewById<View>(R.id.comment_empty).visibility = View.GONE
            findViewById<MediumTextView>(R.id.text_comment_count).setText("商品评价（" + count.toString() + "）")
            mCommentAdapter.setData(commentList)
        }
    }

    /**
     * The preview screen gets a save directory from BaseSDPath. One URL is previewed as a single
     * photo, several are previewed as a list opened at position, and an empty list sets neither.
     */
    fun showPreviewImg(imgUrls: ArrayList<String>, position: Int) {
        val file = File(BaseSDPath.BASE_ALBUM_IMG_PATH!!)
        val builder = BGAPhotoPreviewActivity.IntentBuilder(context)
            .saveImgDir(file)
        if (imgUrls.size == 1) {
            builder.previewPhoto(imgUrls[0])
        } else if (imgUrls.size > 1) {
            builder.previewPhotos(imgUrls)
                .currentPosition(position)
        }
        startActivity(builder.build())
    }


    /**
     * Returns -1 when the activity has no extras or when "pId" is missing.
     * onLoadProductDetailsAction treats -1 as an invalid product.
     */
    private fun getPId(): Int {
        val bundle = intent.extras
        return if (null == bundle) {
            -1
        } else {
            bundle.getInt("pId", -1)
        }
    }

    /**
     * 选规格
     */
    private fun showBuyDialog(type: Int, showType: Int) {
        // The selected group survives only for showType 2, which is the join-from-list path. The
        // add-car, buy and spike-buy buttons clear it, so a stale group id is never sent.
        if (showType != 2) {
            mSelectSpell = null
        }
        val dialog = ShopDetailsBuyDialog(context, object : ShopDetailsBuyDialog.OnClick {
            override fun click(view: View, num: Int, buyType: Int) {
                // For group-buy products, the dialog's add-car button starts a new group through
                // onBuyAction. Otherwise it adds to the cart. The dialog's buy button always goes
                // to the order page.
                if (view.id == R.id.text_add_car) {
                    // 加入购物车 或者 发起拼团
                    if (mDetails!!.type_pro == 2) {
                        onBuyAction(num, buyType)
                    } else {
                        onAddCarAction(num)
                    }
                } else if (view.id == R.id.text_buy) {
                    onBuyAction(num, buyType)
                }
            }
        })
        dialog.show()
        // The dialog is shown before setShowType and setProductInfo are called on it.
        dialog.setShowType(type)
        dialog.setProductInfo(mDetails!!, showType)
    }

    /**
     * 分享
     */
    private fun showShare() {
        val dialog = TieShareDialog(context, object : TieShareDialog.OnClick {
            override fun click(v: View?) {
                // The shared title, text and link are fixed values: the app name, that name
                // followed by a greeting, and HttpUrls.SHARE_URL. The product itself is not
                // included. Any view other than wx_layout or qq_layout shares to the WeChat
                // timeline.
                val title = resources.getString(R.string.app_name)
                val content = title + "欢迎您的使用"
                val url: String = HttpUrls.SHARE_URL
                val shareUtils = ShareUtils(context)
                if (v!!.id == R.id.wx_layout) {
                    shareUtils.shareWXAction(title, content, url, BitmapFactory.decodeResource(resources, R.mipmap.logo))
                } else if (v.id == R.id.qq_layout) {
                    shareUtils.shareQQAction(context as ProAct, title, content, url)
                } else {
                    shareUtils.shareWXTimelineAction(title, content, url, BitmapFactory.decodeResource(resources, R.mipmap.logo))
                }
            }
        })
        dialog.show()
    }


    /**
     * 发起拼团 / 参团 / 立即购买时跳转到订单提交页面
     */
    private fun onBuyAction(num: Int, buyType: Int) {
        // Builds the extras read by OrderSubmitAct: buyType from the dialog, orderType 1, this
        // page's pId and the chosen num, plus order_spell_id only when a group row was selected.
        val bundle = Bundle()
        // 参团时带上所选拼团的id
        if (mSelectSpell != null) {
            bundle.putInt("order_spell_id", mSelectSpell!!.id)
        }
        bundle.putInt("buyType", buyType)
        bundle.putInt("orderType", 1)
        bundle.putInt("pId", getPId())
        bundle.putInt("num", num)
        onIntent(OrderSubmitAct::class.java, bundle)
    }


    private fun onLoadProductDetailsAction() {
        val pId = getPId()
        // An invalid id shows a toast and closes the page after a 1000 ms delay, and no request is
        // sent.
        if (pId == -1) {
            showToast("商品id有误")
            Handler().postDelayed({ finish() }, 1000)
            return
        }
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["product_id"] = pId.toString()
        onRequestAction(HttpUrls.SHOP_DETAILS_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                var response = response!!
                // An empty "user" array is rewritten as null before parsing. Gson then leaves that
                // field null whatever its declared type, where an array would only fit a list
                // field.
                if (response.contains("\"user\":[]")) {
                    response = response.replace("\"user\":[]", "\"user\":null")
                }
                HHLog.e(">>>>>>>>>>>$response")
                val dataObj = JSONObject(response)
                val obj = dataObj.optJSONObject("data")
                val objDetails = obj.optString("details")
                // "details" is read as a raw JSON string with optString and parsed by Gson into
                // the bean. It is rendered first, because the group-list branch below depends on
                // its type_pro.
                val details: ProductDetailsBean = Gson().fromJson(objDetails, ProductDetailsBean::class.java)
                setProductDetails(details)

                // 如果是拼团
                if (details.type_pro == 2) {
                    findViewById<LinearLayout>(R.id.group_layout).visibility = View.VISIBLE
                    // 拼团
                    val objGroup = obj.optString("spell")
                    // If "spell" is missing, optString yields an empty string and Gson returns
                    // null for it. The elvis operator then falls back to an empty list, so the
                    // empty-group view is shown.
                    val spellList: MutableList<ShopSpellResp>? = Gson().fromJson(objGroup, object : TypeToken<MutableList<ShopSpellResp?>?>() {}.type)
                    val temp = spellList ?: ArrayList()
                    setSpellList(temp)
                } else {
                    findViewById<LinearLayout>(R.id.group_layout).visibility = View.GONE
                }

                // 评论
                val objComment = obj.optJSONObject("comment")
                // The comment total comes from comment.count.counts, and optInt gives 0 when it is
                // missing, which selects the empty-comment view.
                val objCount = objComment.optJSONObject("count")
                val commentCount = objCount.optInt("counts")

                val objComList = objComment.optString("comment_list")
                val commentList: MutableList<CommentResp>? = Gson().fromJson(objComList, object : TypeToken<MutableList<CommentResp?>?>() {}.type)

                val tempComList = commentList ?: ArrayList()
                setCommentList(commentCount, tempComList)

                // The page becomes visible only after every section above has been filled
                // successfully.
                findViewById<RelativeLayout>(R.id.parent_layout).visibility = View.VISIBLE
            }

            override fun onRequestError(response: String?) {
            }

            // Runs after success or error alike, so the loading dialog and the pull-to-refresh
            // animation always end.
            override fun onRequestFinish() {
                hideLoading()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
        })
    }

    /**
     * 加入购物车
     */
    private fun onAddCarAction(num: Int) {
        // addtype is always sent as "1". On success the server message is shown and the whole
        // product is reloaded.
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["product_id"] = getPId().toString()
        map["addtype"] = "1"
        map["num"] = num.toString()
        onRequestAction(HttpUrls.CAR_ADD_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                onLoadProductDetailsAction()
            }

            override fun onRequestError(response: String?) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }


    /**
     * 收藏
     */
    fun onCollectAction() {
        // A single request toggles the collected state, and the server decides which way from its
        // own data.
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["collect_type"] = "1"
        map["return_id"] = getPId().toString()
        onRequestAction(HttpUrls.SHOP_COLLECT_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // Only the local flag is flipped after a successful response; the product is not
                // reloaded. The icon then follows the new value through setCollectInfo.
                if (mDetails!!.is_collect == 1) {
                    mDetails!!.is_collect = 0
                } else {
                    mDetails!!.is_collect = 1
                }
                setCollectInfo()
            }

            override fun onRequestError(response: String?) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }


    private fun getShareUrlAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        onRequestAction(HttpUrls.SHARE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                JSONObject(response)
                showShare()
            }

            override fun onRequestError(response: String?) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }


    /**
     * leave_time holds seconds remaining and is split into zero-padded fields. For 3725: 3725 /
     * 3600 = 1 → "01", 3725 % 3600 / 60 = 2 → "02", 125 % 60 = 5 → "05". Hours are never capped,
     * so 100 hours or more shows all digits.
     */
    override fun onLoading() {
        val spikeInfo = mDetails!!.spike_info
        var max = spikeInfo.leave_time
        // A remaining time of zero or less is shown as 00:00:00. leave_time is then stored as -1,
        // and the next call clamps it back to 0.
        if (max <= 0) {
            max = 0
        }
        val hour = max / 3600 // 时
        val hourMax = if (hour < 10) "0" + hour else hour
        findViewById<BoldTextView>(R.id.text_hour).text = hourMax.toString()
        val minutes = max % 3600 / 60 // 分
        val minutesMax = if (minutes < 10) "0" + minutes else minutes
        findViewById<BoldTextView>(R.id.text_minutes).text = minutesMax.toString()
        val seconds = max % 3600 % 60 // 秒
        val secondsMax = if (seconds < 10) "0" + seconds else seconds
        findViewById<BoldTextView>(R.id.text_seconds).text = secondsMax.toString()

        // leave_time is decremented in place on the shared spike_info, so each call counts down
        // one second from the previous one until a reload replaces mDetails.
        spikeInfo.leave_time = max - 1 // 减一才是下次的时间

    }


    override fun getLayoutId(): Int {
        return R.layout.act_product_details
    }

    /**
     * Stops the countdown thread when the page is destroyed, so it no longer calls onLoading on a
     * finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mTimingThread != null) {
            mTimingThread!!.stopThread()
            mTimingThread = null
        }
    }

}
