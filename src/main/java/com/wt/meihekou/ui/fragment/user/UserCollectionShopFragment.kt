/*
 * Shows the user's collected products in a two-column grid, filled page by page from the
 * collection endpoint. Pull-to-refresh sets mPage to 1 and reloads. Load-more raises mPage first,
 * and onRequestFinish lowers it again if no success arrived. The success callback replaces the
 * adapter data for page 1 and appends it for later pages. Tapping a row opens the product details.
 * Tapping the collect icon asks the host UserCollectionAct to cancel with type 1, and onRemoveItem
 * then drops the row. The empty layout is shown or hidden after every load and removal.
 */
package com.wt.meihekou.ui.fragment.user

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.user.UserCollectionShopAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.shop.ShopDetailsAct
import com.wt.meihekou.ui.act.user.UserCollectionAct

import kotlinx.android.synthetic.main.layout_recyclerview.*

import org.json.JSONObject

/**
 * 商品收藏
 */
class UserCollectionShopFragment: ProFragment() {

    /**
     * Page sent to the server. The value 1 means the response replaces the list instead of
     * extending it.
     */
    var mPage = 1

    var mAdapter: UserCollectionShopAdapter? = null

    override fun getRootLayoutResID(): Int {
        return R.layout.layout_recyclerview
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        hideToolbar()
        initRefreshLayout()
        initShopRecyclerView()
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        // The adapter is only built in initView, so earlier calls do nothing.
        if (null == mAdapter) {
            return
        }
        // Fetches only while the list is empty, so returning to a tab that already has rows does
        // not reload it.
        if (mAdapter!!.data.size == 0) {
            showLoading("")
            mPage = 1
            onLoadShopListAction()
        }
    }

    fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                mPage = 1
                onLoadShopListAction()
            }
        })
        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // Raised before the request. If success never runs, onRequestFinish rolls it back,
                // for example 3 back to 2.
                mPage++
                onLoadShopListAction()
            }
        })
    }

    fun initShopRecyclerView() {
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        mAdapter = UserCollectionShopAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener{
            override fun onItemChildClick(
                group: ViewGroup?,
                view: View?,
                position: Int
            ) {
                // Assumes every adapter item is a ShopResp, or the cast throws.
                val item = mAdapter!!.data[position] as ShopResp
                when(view!!.id) {
                    R.id.itemLayout -> {
                        // 跳转商品详情
                        val bundle = Bundle()
                        bundle.putInt("pId", item.id)
                        // Passes the product id under "pId" and starts the screen with request
                        // code 9999.
                        onIntentForResult(ShopDetailsAct::class.java, bundle, 9999)
                    }
                    R.id.img_collect -> {
                        // 取消收藏
                        (context as UserCollectionAct).cancelCollectionAction(item.id, 1)
                    }
                }
            }
        })

        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text)
            .text = "您还没有关注商品哦"
    }

    /**
     * Removes only the first row whose id equals pId. The break stops the loop before shifted
     * indexes are read. An empty list gives the empty range 0..-1, so nothing runs.
     */
    fun onRemoveItem(pId: Int) {
        for (i in 0..(mAdapter!!.data.size - 1)) {
            val item = mAdapter!!.data[i] as ShopResp
            if (item.id == pId) {
                mAdapter!!.removeItem(i)
                break
            }
        }
        if (mAdapter!!.data.size == 0) {
            collection_empty_layout.visibility = View.VISIBLE
        } else {
            collection_empty_layout.visibility = View.GONE
        }
    }

    /**
     * 加载收藏的商品列表
     * */
    private fun onLoadShopListAction() {
        val params = HashMap<String, String>()
        params["uid"] = uId.toString()
        params["token"] = token
        params["page"] = mPage.toString()
        // Type 1 asks for collected products. The store fragment sends 2 to the same URL.
        params["collect_type"] = 1.toString()
        onRequestAction(HttpUrls.SHOP_PRODUCT_COLLECTION_URL, HttpUrls.getRequestBody(params), object : IRequestCallback{
            // Records whether onRequestSuccess ran, so onRequestFinish can tell a failed page.
            var loaded = false
            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                val jsonObj = JSONObject(response)
                val dataStr = jsonObj.getString("data")
                var respList = Gson()
                    .fromJson<List<ShopResp>?>(dataStr, object : TypeToken<List<ShopResp>>(){}.type)
                // Gson yields null for a JSON null, so it becomes an empty list.
                if (respList==null) {
                    respList = mutableListOf()
                }
                // An empty page tells the refresh layout that no more data exists.
                if (respList!!.size == 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                // Page 1 comes from the first load or a refresh, so it overwrites the rows. Later
                // pages append.
                if (mPage == 1) {
                    mAdapter!!.setData(respList)
                } else {
                    mAdapter!!.addMoreData(respList)
                }
                if (mAdapter!!.data.size == 0) {
                    collection_empty_layout.visibility = View.VISIBLE
                } else {
                    collection_empty_layout.visibility = View.GONE
                }
            }

            override fun onRequestFinish() {
                // Page 1 is never lowered, so mPage stays at 1 or more.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Both indicators are closed, because either a refresh or a load-more may have
                // started this request.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

            override fun onRequestError(msg: String) {
            }

        })
    }
}
