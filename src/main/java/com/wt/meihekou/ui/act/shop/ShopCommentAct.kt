/*
 * Shows a paged list of comments for one object whose id comes from the "pId" intent extra.
 * initView sets up the refresh layout and the list, then initData requests the first page.
 * Pull-to-refresh resets mPage to 1 and clears the shared mCommentList, load-more increments
 * mPage, and both call onLoadCommentDataAction. Each successful response appends its page to
 * mCommentList and hands the whole list to the adapter. onRequestFinish rolls back a load-more
 * that did not succeed and closes every loading indicator.
 */
package com.wt.meihekou.ui.act.shop

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.shop.ShopCommentAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import kotlinx.android.synthetic.main.act_shop_comment.*
import org.json.JSONObject

//评论
class ShopCommentAct : ProAct() {

    /**
     * Created in initRecyclerView and null until then; it receives the full accumulated list after
     * every response.
     */
    var mAdapter: ShopCommentAdapter? = null
    /**
     * One-based page number sent as "page"; refresh resets it to 1 and load-more advances it.
     */
    var mPage = 1
    /**
     * Holds every page loaded since the last refresh; it is created in initRecyclerView, so
     * refresh callbacks rely on initView having run first.
     */
    var mCommentList: ArrayList<CommentResp>? = null

    override fun getLayoutId(): Int {
        return R.layout.act_shop_comment
    }

    override fun initView() {
        setTitle("全部评价")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {

    }

    override fun initData() {
        onLoadCommentDataAction()
    }

    private fun initRefreshLayout() {
        smartRefreshLayout.apply {
            setEnableLoadMore(true)
            // Load-more fires only on an explicit pull, not automatically when the list end is
            // reached.
            setEnableAutoLoadMore(false)
            setOnRefreshListener {
                mPage = 1
                // Clearing before the request makes page 1 replace the earlier rows instead of
                // being appended to them.
                mCommentList!!.clear()
                onLoadCommentDataAction()
            }
            setOnLoadMoreListener {
                // Advanced before the request; if no success arrives, onRequestFinish decrements
                // it again.
                mPage++
                onLoadCommentDataAction()
            }
        }
    }

    private fun initRecyclerView() {
        mCommentList = arrayListOf()
        recyclerView.apply {
            //将固定好的尺寸设置为true
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            isFocusableInTouchMode = false
            layoutManager = LinearLayoutManager(this@ShopCommentAct.context)
            mAdapter = ShopCommentAdapter(recyclerView)
            recyclerView.adapter = mAdapter

            itemAnimator = DefaultItemAnimator()


        }
        //子项目的点击事件

        mAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val resp = mAdapter!!.data[position]

        }

    }

    private fun onLoadCommentDataAction() {
        // A missing extras bundle and a missing "pId" key both give -1, which closes the screen
        // before any request is sent.
        if (getPId() == -1) {
            showToast("对象id有误！")
            finish()
            return
        }
        showLoading("")
        val map = hashMapOf<String, String>()
        map["uid"] = getUId().toString()
        map["page"] = mPage.toString()
        map["type"] = "1"
        map["return_id"] = getPId().toString()
        map["see_type"] = "1"

        onRequestAction(
            HttpUrls.TIE_COMMENT_LIST_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                // Set only in onRequestSuccess; onRequestFinish reads it to tell whether the page
                // advance took effect.
                var loaded = false

                override fun onRequestSuccess(msg: String?, response: String?) {
                    loaded = true

                    // getJSONObject and getString throw JSONException when "data" or "list" is
                    // absent.
                    val optString = JSONObject(response).getJSONObject("data").getString("list")
                    var list: List<CommentResp>? = Gson().fromJson<List<CommentResp>>(
                        optString,
                        object : TypeToken<List<CommentResp>>() {}.type
                    )

                    // Gson can yield null, for example for a JSON null, so an empty list keeps the
                    // steps below uniform.
                    if (list == null) {
                        list = arrayListOf()
                    }

                    // An empty page marks the end of the data, so the footer stops offering
                    // load-more.
                    if (list.size == 0) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }

                    mCommentList!!.addAll(list)
                    mAdapter!!.setData(mCommentList)
                    // The check uses the accumulated list, so an empty later page keeps earlier
                    // rows visible; the empty view appears only when nothing has been loaded since
                    // the last refresh.
                    if (mCommentList!!.size == 0) {
                        findViewById<View>(R.id.comment_empty).visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    } else {
                        findViewById<View>(R.id.comment_empty).visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    }
                }

                override fun onRequestError(response: String?) {
                }

                override fun onRequestFinish() {
                    // Only load-more pages are rolled back: if page 3 fails, mPage returns to 2,
                    // so the next pull asks for page 3 again.
                    if (!loaded && mPage > 1) mPage--
                    hideLoading()
                    // Both finish calls run whichever gesture started the request.
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                }
            })
    }

    /**
     * 获取对象id
     */
    private fun getPId(): Int {
        val bundle = intent.extras ?: return -1
        return bundle.getInt("pId", -1)
    }

}
