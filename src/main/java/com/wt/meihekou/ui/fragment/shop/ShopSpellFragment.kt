/*
 * Shows a paged single-column list of products requested with product_types "spell", topped by a
 * header with a banner and an empty-state message. Its flow matches the sales list:
 * initRecyclerView must build mAdapter and shopEmptyLayout before initData triggers the first page
 * load. The refresh and load-more listeners set mPage before each request. The callback uses mPage
 * to replace or append, and onRequestFinish undoes the increment when the page never arrived.
 */
package com.wt.meihekou.ui.fragment.shop

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.shop.ShopSpellListAdapter
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.shop.ShopDetailsAct
import org.json.JSONObject

class ShopSpellFragment : ProFragment() {

    /**
     * Built in initRecyclerView; the click listener and the request callback both use it with !!,
     * relying on that setup.
     */
    var mAdapter: ShopSpellListAdapter? = null

    /**
     * Current page sent to the server; a value of 1 makes the response replace the list, larger
     * values make it append.
     */
    var mPage = 1
    /**
     * Lives inside the header, so the empty message appears under the banner and is shown only
     * when no items are held.
     */
    var shopEmptyLayout: LinearLayout? = null

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_shop_list
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initListener() {
    }

    override fun initView() {
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initData() {
        showLoading("拼命加载中...")
        onLoadShopListAction()
    }

    fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 1 means the coming response overwrites rather than extends the
                // list.
                mPage = 1
                onLoadShopListAction()
            }
        })
        // Example: after pages 1 to 3, a load-more request for page 4 that fails leaves mPage at 3
        // again.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number goes up before the request; onRequestFinish steps it back if
                // the page does not load.
                mPage++
                onLoadShopListAction()
            }
        })
    }

    private fun initRecyclerView() {
        // One item per row, unlike the two-column grid used for spike products.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)

        mAdapter = ShopSpellListAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        // The wrapper adapter is what displays the header added below, so it is the one attached
        // to the RecyclerView.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter!!.headerAndFooterAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                // The clicked position is read from mAdapter.data, and its id reaches
                // ShopDetailsAct as "pId".
                val shopResp = mAdapter!!.data[position]
                val bundle = Bundle()
                bundle.putInt("pId", shopResp.id)
                onIntent(ShopDetailsAct::class.java, bundle)
            }
        })

        val headerView = View.inflate(context, R.layout.fragment_shop_header, null)

        val imgSpell = headerView.findViewById<ImageView>(R.id.imgBanner)
        // Width is multiplied before the integer divide: 720 pixels gives 98640 / 374 = 263.
        val bannerHeight = Apps.getPhoneWidth() * 137 / 374
        val spellParams = imgSpell.layoutParams
        spellParams.width = Apps.getPhoneWidth()
        spellParams.height = bannerHeight
        imgSpell.layoutParams = spellParams
        imgSpell.setImageResource(R.mipmap.pic_shop_spell_banner)

        shopEmptyLayout = headerView.findViewById(R.id.shop_empty_layout)
        // The empty message text is set once here, and the view stays GONE until a load leaves the
        // list empty.
        shopEmptyLayout!!.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无拼团商品"
        shopEmptyLayout!!.visibility = View.GONE

        mAdapter!!.addHeaderView(headerView)
    }

    private fun onLoadShopListAction() {
        val map = HashMap<String, String>()
        map["page"] = mPage.toString()
        map["product_types"] = "spell"
        onRequestAction(HttpUrls.SHOP_PRODUCT_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            // Flipped to true only by onRequestSuccess, so onRequestFinish can tell a loaded page
            // from a failed one.
            var loaded = false
            override fun onRequestError(response: String?) {

            }

            override fun onRequestSuccess(msg: String?, response: String) {
                loaded = true
                val dataObj = JSONObject(response)
                val data = dataObj.optJSONObject("data")
                // A missing product_list gives an empty string, which Gson parses to null, so the
                // result falls back to an empty list.
                val listShop = Gson().fromJson<MutableList<ShopResp>>(data.optString("product_list"), ShopSpellListTypeToken().type)
                        ?: arrayListOf()
                // No items in this page means no further pages, so load-more is switched off.
                if (listShop.size == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }
                if (mPage == 1) {
                    mAdapter!!.setData(listShop)
                } else {
                    mAdapter!!.addMoreData(listShop)
                }
                // Visibility follows the adapter's total item count, so the empty view appears
                // only when nothing at all is listed.
                if (mAdapter!!.data.size == 0) {
                    shopEmptyLayout!!.visibility = View.VISIBLE
                } else {
                    shopEmptyLayout!!.visibility = View.GONE
                }
            }

            override fun onRequestFinish() {
                // The rollback happens only above page 1, so mPage never drops below 1.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Closes whichever indicator is running, since finishing one that is idle is also
                // called here.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }

        })
    }

}
