/*
 * Shows a brand-filtered, two-column feed of posts loaded page by page from the server, with entry
 * points to post, search, post details and user profiles. initData starts onLoadBrandAction, whose
 * success fills mTabList and rebuilds the tabs through setTabDataList. Selecting a tab stores
 * mSelectTab, resets mPage and calls onLoadTieListAction, which replaces or extends the adapter's
 * data. mPage, mSelectTab and mTabList are shared by the refresh, load-more and tab listeners and
 * the request callbacks. mTabList is created in initTabLayout, so the brand callback's mTabList!!
 * needs initView to have run first.
 */
package com.wt.meihekou.ui.fragment.tab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGAOnItemChildLongClickListener
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.wt.meihekou.R
import com.wt.meihekou.adapter.tie.TieAdapter
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.tie.TieDetailsAct
import com.wt.meihekou.ui.act.tie.TiePersonalAct
import com.wt.meihekou.ui.act.tie.TieReleaseImageAct
import com.wt.meihekou.ui.act.tie.TieReleaseVideoAct
import com.wt.meihekou.ui.act.tie.TieSearchAct
import com.wt.meihekou.utils.dialog.TieReleaseDialog
import com.wt.meihekou.utils.dialog.TipsDialog

import kotlinx.android.synthetic.main.fragment_tab_found.*

import org.json.JSONObject

/**
 * 发现界面
 */
class TabFoundFragment : ProFragment() {

    /**
     * Created in initRecyclerView; the click listeners and the post callback dereference it with
     * !!.
     */
    var mAdapter:TieAdapter? = null
    /**
     * Filled in place, in the same order as the tabs are added, so a tab's position is its index
     * here.
     */
    var mTabList:ArrayList<BrandResp>? = null //品牌列表
    /**
     * Stays null until a tab is selected; load-more stops early while it is null.
     */
    var mSelectTab:BrandResp? = null //当前选中品牌
    /**
     * One-based page sent as "page"; 1 replaces the adapter data and any larger value appends to
     * it.
     */
    var mPage = 1
    override fun initView() {
        // Top padding is the status bar height plus 20, so the title bar sits below the status
        // bar.
        title_bar.setPadding(0, getStatusBarHeight() + 20, 0, Apps.dp2px(10f))
        // Hidden until the brand request succeeds and shows it.
        parent_layout.visibility = View.GONE
        initRefreshLayout()
        initTabLayout()
        initRecyclerView()
    }

    override fun initListener() {
        img_release.setOnClickListener {
            // Posting needs a logged-in user; otherwise the click does nothing further.
            if (!isValidaLogin()){return@setOnClickListener}
            TieReleaseDialog(context,object : TieReleaseDialog.OnClick{
                override fun click(v: View?) {
                    if (v!!.id == R.id.img_layout){
                        onIntentForResult(TieReleaseImageAct::class.java,null,9999)
                    }else{
                        onIntentForResult(TieReleaseVideoAct::class.java,null,9999)
                    }
                }

            }).show()
        }
        search_layout.setOnClickListener {
            onIntentForResult(TieSearchAct::class.java,null,9999)
        }
    }

    override fun initData() {
        showLoading("拼命加载中...")
        onLoadBrandAction()
    }

    fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener({
            // Resetting to 1 makes the next post load replace the list instead of appending to it.
            mPage = 1
            // Refresh reloads the brand list rather than the current page of posts.
            onLoadBrandAction()
        })
        smartRefreshLayout.setOnLoadMoreListener({
            // The page is advanced before the request, so onLoadTieListAction sends the next page
            // number, e.g. 1 becomes 2. Without a selected tab there is nothing to load.
            val tab = mSelectTab
            if (tab == null) {
                smartRefreshLayout.finishLoadMore()
                return@setOnLoadMoreListener
            }
            mPage++
            onLoadTieListAction(tab.id)
        })
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tab_found
    }

    private fun initTabLayout(){
        mTabList = ArrayList()
        xTabLayout.tabMode = XTabLayout.MODE_SCROLLABLE
        xTabLayout.setxTabDisplayNum(6)
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: XTabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {
            }

            override fun onTabSelected(tab: XTabLayout.Tab?) {
                // Position maps straight into mTabList because setTabDataList adds one tab per
                // entry, in list order.
                mSelectTab = mTabList!![tab!!.position]
                mPage = 1
                // Clears any no-more-data state left by the previously selected brand, so
                // load-more works again.
                smartRefreshLayout.resetNoMoreData()
                showLoading("拼命加载中...")
                onLoadTieListAction(mSelectTab!!.id)
            }

        })
    }

    private fun initRecyclerView(){
        // Two columns with vertical scrolling; cells of different heights are packed into the
        // columns.
        val manager = StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = manager
        mAdapter = TieAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener{
            override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int) {
                // The position indexes the adapter's data. The item layout opens details with
                // "tieId", the avatar area opens the profile with "userId", and other child views
                // are ignored.
                val resp = mAdapter!!.data[position]
                if (childView.id == R.id.itemLayout){
                    val bundle = Bundle()
                    bundle.putInt("tieId",resp.id)
                    onIntentForResult(TieDetailsAct::class.java,bundle,8888)
                }else if (childView.id == R.id.personal_layout){
                    val bundle = Bundle()
                    bundle.putInt("userId",resp.uid)
                    onIntentForResult(TiePersonalAct::class.java,bundle,8888)
                }
            }

        })
        mAdapter!!.setOnItemChildLongClickListener(object : BGAOnItemChildLongClickListener{
            override fun onItemChildLongClick(parent: ViewGroup, childView: View, position: Int): Boolean {
                val resp = mAdapter!!.data[position]
                val dialog = TipsDialog(context,object : TipsDialog.OnClick{
                    override fun click(view: View?) {
                        when(view!!.id){
                            //保存到相册
                            R.id.tips_sure->{}
                        }
                    }

                })
                dialog.show()
                dialog.setTipsTitle("保存")
                dialog.setTips("保存到相册")
                // Returning true consumes the long press, so no plain click follows it.
                return true
            }

        })
    }

    /**
     * 设置Tab的dataList
     */
    private fun setTabDataList(list:ArrayList<BrandResp>?){
        // Old tabs are removed first so repeated refreshes do not stack duplicates; a null list
        // leaves the bar empty.
        xTabLayout.removeAllTabs()
        list?.let {
            for (i in it){
                val tab = xTabLayout.newTab()
                val v = LayoutInflater.from(context).inflate(R.layout.item_shop_brand,null)
                val imgBrand = v.findViewById<BGAImageView>(R.id.img_brand)
                ImageUtil.getInstance().loadImage(context,imgBrand,i.imgurl)
                val textTitle = v.findViewById<BoldTextView>(R.id.text_title)
                textTitle.text = i.title
                val vCursor = v.findViewById<View>(R.id.v_cursor)
                val layoutPrams = vCursor.layoutParams
                // The cursor width follows the title length: a three-character title gets 40dp and
                // a two-character title gets 20dp.
                if (i.title.length > 2){
                    layoutPrams.width = Apps.dp2px(40f)
                }else{
                    layoutPrams.width = Apps.dp2px(20f)
                }
                vCursor.layoutParams = layoutPrams
                tab.customView = v
                xTabLayout.addTab(tab)

            }
        }

    }

    /**
     * 加载品牌数据
     */
    private fun onLoadBrandAction(){
        val map = HashMap<String,String>()
        map.put("type","1")
        // "uid" is sent only when uId is not -1; "type" is always "1".
        if (uId != -1){
            map.put("uid",uId.toString())  //用户id
        }
        onRequestAction(HttpUrls.TIE_BRAND_URL, HttpUrls.getRequestBody(map),object : IRequestCallback{
            // Per-request flag read in onRequestFinish to decide who closes the indicators.
            var tabLoaded = false
            override fun onRequestSuccess(msg: String, response: String) {
               val j = JSONObject(response)
                val listStr = j.getString("data")
                val gson = Gson()
                val type = object :TypeToken<List<BrandResp>>(){}.type
                // A null result, such as a JSON null in "data", is replaced by an empty list
                // below, so the later code never sees null.
                var list = gson.fromJson(listStr,type) as ArrayList<BrandResp>?
                if (list == null){
                    list = ArrayList()
                }
                // The same list instance is cleared and refilled, so the reference used by the tab
                // listener stays valid.
                if (mTabList!!.size > 0 ){
                    mTabList!!.clear()
                }
                mTabList!!.addAll(list)
                setTabDataList(mTabList)
                // True only when at least one brand arrived, meaning a tab selection is expected
                // to start a post request.
                tabLoaded = mTabList!!.isNotEmpty()
                parent_layout.visibility = View.VISIBLE
            }

            override fun onRequestFinish() {
                // Without a selected tab no post request follows to close the indicators.
                if (!tabLoaded){
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                }
            }

            override fun onRequestError(response: String) {
            }

        })
    }

    private fun onLoadTieListAction(brandId:Int){
        val map = HashMap<String,String>()
        // "uid" is added only for category ids -1 and -3; every request carries "category_id" and
        // "page".
        if (brandId == -1 || brandId == -3){
            map.put("uid",uId.toString())
        }
        map.put("category_id",brandId.toString())
        if ("".isNotEmpty()){
            map.put("keywords","")   //搜索关键字
        }
        map.put("page",mPage.toString())  //页数
        onRequestAction(HttpUrls.TIE_LIST_URL, HttpUrls.getRequestBody(map),object : IRequestCallback{
            var loaded = false
            override fun onRequestSuccess(msg: String, response: String) {
                // Set first so that onRequestFinish can tell a successful request from a failed
                // one.
                loaded = true
                val j = JSONObject(response)
                val listStr = j.getString("data")
                val gson = Gson()
                val type = object :TypeToken<List<TieResp>>(){}.type
                var list = gson.fromJson(listStr,type) as List<TieResp>?
                if (list == null){
                    list = ArrayList()
                }
                // An empty page switches the footer to no-more-data; for example, page 3 returning
                // [] ends load-more until a tab selection resets it.
                if(list.isEmpty()){
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                // Page 1 swaps the whole data set, while later pages are appended below the
                // existing items.
                if (mPage == 1){
                    mAdapter!!.data = list
                }else{
                    mAdapter!!.addMoreData(list)
                }

            }

            override fun onRequestFinish() {
                // Undoes load-more's increment when no success arrived. For example, 2 becomes 3,
                // the request fails, and mPage returns to 2 so the next pull asks for 3 again.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

            override fun onRequestError(response: String) {
            }
        })
    }



    override fun processLogic(savedInstanceState: Bundle?) {
    }



}
