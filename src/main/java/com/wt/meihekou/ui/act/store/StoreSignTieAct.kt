/*
 * Lists the posts tied to one store, passed in as storeId, in a two-column staggered grid with
 * pull-to-refresh and load-more. initData, refresh and load-more all go through
 * onLoadTieListAction, which posts the store id and the current mPage to the post list endpoint.
 * Page 1 replaces the adapter data and later pages append. A request that never succeeds steps
 * mPage back in onRequestFinish, so the same page is asked for again. Tapping a post or its author
 * opens the matching screen for a result.
 */
package com.wt.meihekou.ui.act.store

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.tie.TieAdapterNew
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.tie.TieDetailsAct
import com.wt.meihekou.ui.act.tie.TiePersonalAct
import com.wt.meihekou.utils.recyclerview.GridSpacingItemDecoration

import java.util.HashMap

import org.json.JSONObject

class StoreSignTieAct : ProAct() {

    var mTieAdapter: TieAdapterNew? = null
    /**
     * A 1-based page number. initData and refresh set it to 1, and load-more raises it.
     */
    var mPage = 1


    override fun getLayoutId(): Int {
        return R.layout.layout_recyclerview_line
    }

    override fun initView() {
        setTitle("打卡动态")
        initRefreshLayout()
        initTieRecyclerView()
    }

    override fun initData() {
        showLoading("")
        mPage = 1
        onLoadTieListAction()
    }

    override fun initListener() {
    }


    fun initRefreshLayout() {
        // Gives the refresh layout a white background behind the grid.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setBackgroundColor(
                ContextCompat.getColor(context, R.color.white))
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        mPage = 1
                        onLoadTieListAction()
                    }
                })
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        // Raised before the request is sent. If the request fails, onRequestFinish
                        // undoes this so the same page is fetched again.
                        mPage++
                        onLoadTieListAction()
                    }
                })
    }

    private fun initTieRecyclerView() {
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        // Adds spacing for the same two columns that the layout manager uses.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(GridSpacingItemDecoration(2, 20, true))
        mTieAdapter = TieAdapterNew(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mTieAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mTieAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            // The child id picks the target. The item body opens the post details with tieId, and
            // the author area opens that user's page with userId. Both use request code 8888, and
            // any other child id does nothing.
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                val resp = mTieAdapter!!.data.get(position)
                if (childView.id == R.id.itemLayout) {
                    val bundle = Bundle()
                    bundle.putInt("tieId", resp.id)
                    onIntentForResult(TieDetailsAct::class.java, bundle, 8888)
                } else if (childView.id == R.id.personal_layout) {
                    val bundle = Bundle()
                    bundle.putInt("userId", resp.uid)
                    onIntentForResult(TiePersonalAct::class.java, bundle, 8888)
                }
            }
        })
    }

    fun getStoreId(): Int {
        // Requires the launching intent to carry extras, because !! throws otherwise. A value of
        // -1 means the storeId entry is missing.
        return intent.extras!!.getInt("storeId", -1)
    }


    private fun onLoadTieListAction() {
        val storeId = getStoreId()
        // Without a valid store id no request is sent and only a toast is shown.
        if (storeId == -1) {
            showToast("商家id有误")
            return
        }
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["category_id"] = "0"
        map["page"] = mPage.toString()
        map["shop_id"] = storeId.toString()
        onRequestAction(HttpUrls.TIE_LIST_URL, HttpUrls.getRequestBody(map),
                object : IRequestCallback {
                    // Becomes true only in onRequestSuccess. The flag is per request because each
                    // call builds a new callback.
                    var loaded = false
                    override fun onRequestSuccess(msg: String?, response: String) {
                        loaded = true
                        val json = JSONObject(response)
                        var arrayList: MutableList<TieResp>? = Gson()
                                .fromJson(json.getString("data"), TieListTypeToken().type)
                        if (arrayList == null) {
                            arrayList = mutableListOf()
                        }
                        // An empty page stops further load-more, including when the first page is
                        // empty.
                        if (arrayList.size == 0) {
                            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                        }
                        if (mPage == 1) {
                            mTieAdapter!!.setData(arrayList)
                        } else {
                            mTieAdapter!!.addMoreData(arrayList)
                        }

                        // Only the empty view is toggled here, based on the adapter's total size.
                        // The grid itself stays visible.
                        if (mTieAdapter!!.data.size == 0) {
                            findViewById<View>(R.id.collection_empty_layout).visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.collection_empty_layout).visibility = View.GONE
                        }

                    }

                    override fun onRequestError(response: String?) {
                    }


                    override fun onRequestFinish() {
                        // For example, load-more from page 2 moves to page 3, and a failure brings
                        // it back to 2. Page 1 is never lowered.
                        if (!loaded && mPage > 1) mPage--
                        hideLoading()
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                    }
                })
    }


}
