/*
 * Shows one user's profile header and a paged two-column list of either their posts or the posts
 * they liked. Every load goes through onLoadPersonalDetailsAction, which sends the userId extra,
 * the tab's type, the current page and the signed-in uid. Its success callback fills the header
 * only while mPersonalInfo is null, then appends the page to mTieList. Refresh, tab change, a
 * follow and a return from a child screen all reset to page 1 before reloading. Load-more advances
 * the page first and rolls it back if the request does not succeed.
 */
package com.wt.meihekou.ui.act.tie

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.adapter.tie.TieAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.PersonalResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct

import kotlinx.android.synthetic.main.act_tie_personal.*

import org.json.JSONObject

class TiePersonalAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_tie_personal
    }

    override fun initView() {
        // Kept hidden until the first profile request ends, so no empty header shows while it
        // loads.
        smartRefreshLayout.visibility = View.INVISIBLE
        // Top padding equal to the status bar height keeps the bar's content clear of the status
        // bar.
        bar_layout.setPadding(0, getStatusBarHeight(), 0, 0)
        initRefreshLayout()
        initTabLayout()
        initRecyclerView()
    }

    override fun initListener() {
        img_back.setOnClickListener{
            finish()
        }

        text_drafts.setOnClickListener{
            // Request code 8888 is handled in onActivityResult, which reloads the list when this
            // screen regains control.
            onIntentForResult(TieDraftsAct::class.java,null,8888)
        }

        text_collection.setOnClickListener{
            // The target is the profile owner; the -1 reply id is not sent, because only types 2
            // and 4 add reply_uid.
            onFollowAction(1,getUserId_2(),-1)
        }

        collection_layout.setOnClickListener{
            val bundle = Bundle()
            // The follow-count block sends type 1 and the fans block below sends type 2, both with
            // the same profile userId.
            bundle.putInt("type",1)
            bundle.putInt("userId",getUserId_2())
            onIntent(TieFansAct::class.java,bundle)
        }

        fans_layout.setOnClickListener{
            val bundle = Bundle()
            bundle.putInt("type",2)
            bundle.putInt("userId",getUserId_2())
            onIntent(TieFansAct::class.java,bundle)
        }
    }

    override fun initData() {
        // mTieList must exist before any refresh, tab or result handler runs, since they
        // dereference it with !!.
        mTieList = ArrayList()
        mPage = 1
        onLoadPersonalDetailsAction()
    }

    /**
     * Accumulates every page loaded so far; the adapter is always given this whole list.
     */
    var mTieList: ArrayList<TieResp>? = null
    var mAdapter: TieAdapter? = null
    /**
     * 1-based page number sent with each request.
     */
    var mPage = 1
    /**
     * 1 for the first tab and 2 for the second, taken from the tab position.
     */
    var mType = 1
    /**
     * The header is drawn only while this is null, so clearing it forces the next load to redraw
     * the header.
     */
    var mPersonalInfo: PersonalResp? = null

    private fun initRefreshLayout() {
        // mPersonalInfo stays set here, so a pull-to-refresh reloads the list but not the header.
        smartRefreshLayout.setOnRefreshListener {
            mTieList!!.clear()
            mPage = 1
            onLoadPersonalDetailsAction()
        }

        smartRefreshLayout.setOnLoadMoreListener{
            // The page is advanced before the request; onRequestFinish steps it back if no success
            // arrived.
            mPage++
            onLoadPersonalDetailsAction()
        }
    }

    private fun initTabLayout() {
        xTabLayout.addTab(xTabLayout.newTab().setText("动态"))
        xTabLayout.addTab(xTabLayout.newTab().setText("赞过"))
        xTabLayout.tabMode = XTabLayout.MODE_FIXED
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                // Position 0 gives type 1 and position 1 gives type 2.
                mType = tab.position+1
                mTieList!!.clear()
                mPage = 1
                // Clears the end-of-data flag left by the other tab, so load-more works again on
                // the new list.
                smartRefreshLayout.setNoMoreData(false)
                onLoadPersonalDetailsAction()
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {
            }

        })
    }

    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        // Two columns of varying item heights.
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mAdapter = TieAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.onItemChildClickListener =
            BGAOnItemChildClickListener { _, childView, position ->
                val data = mAdapter!!.data[position] as TieResp
                when {
                    childView.id == R.id.itemLayout -> {
                        val bundle = Bundle()
                        bundle.putInt("tieId", data.id)
                        // Both the item and the avatar open with request code 8888, so returning
                        // from either reloads this list.
                        onIntentForResult(TieDetailsAct::class.java, bundle,8888)
                    }
                    childView.id == R.id.personal_layout -> {
                        val bundle = Bundle()
                        bundle.putInt("userId", data.uid)
                        onIntentForResult(TiePersonalAct::class.java,bundle,8888)
                    }
                }
            }
    }

    private fun getUserId_2(): Int {
        // Returns -1 when there are no extras or no userId; that -1 is then sent as m_uid.
        val extrasToIntent = intent.extras ?: return -1
        return extrasToIntent.getInt("userId", -1)
    }

    @SuppressLint("SetTextI18n")
    private fun setPersonalInfo(info: PersonalResp) {
        ImageUtil.getInstance()
            .loadBlurImage(context, img_header_bg, info.head_icon_path, R.mipmap.icon, 50)
        ImageUtil.getInstance().loadImage(context, img_header, info.head_icon_path)
        text_username.text = info.username
        // Any value other than "男", null included, gets the woman icon.
        if ("男" == info.sex) {
            img_sex.setImageResource(R.mipmap.pic_man_icon)
        } else {
            img_sex.setImageResource(R.mipmap.pic_woman_icon)
        }
        text_collection_num.text = info.follow_number.toString()
        text_fans_num.text = info.fans_number.toString()
        // The owner's own profile shows the drafts entry in place of the follow button.
        if (info.is_self == 1) {
            text_collection.visibility = View.GONE
            text_drafts.visibility = View.VISIBLE
        }else {
            text_collection.visibility = View.VISIBLE
            text_drafts.visibility = View.GONE

            when {
                // 1 shows the followed state, 2 shows the themed follow button, and every other
                // value shows the mutual-follow label.
                info.follow_status == 1 -> {
                    text_collection.setBackgroundResource(R.drawable.base_frame_white)
                    text_collection.text = "已关注"
                }
                info.follow_status == 2 -> {
                    text_collection.setBackgroundResource(R.drawable.base_radius_button_theme)
                    text_collection.text = "+ 关注"
                }
                else -> {
                    text_collection.setBackgroundResource(R.drawable.base_frame_white)
                    text_collection.text = "互相关注"
                }
            }
        }
        smartRefreshLayout.visibility = View.VISIBLE
    }

    private fun onLoadPersonalDetailsAction() {
        // Sets the empty-state text for the current tab before loading.
        if (mType == 1) {
            text_empty.text = "还没有发布动态哦"
        }else {
            text_empty.text = "还没有赞过动态哦"
        }
        showLoading("")
        val params = HashMap<String, String>()
        // m_uid is the profile being viewed and uid is the signed-in user.
        params["m_uid"] = getUserId_2().toString()
        params["type"] = mType.toString()
        params["page"] = mPage.toString()
        params["uid"] = getUId().toString()
        onRequestAction(HttpUrls.PERSONAL_HOME_URL, HttpUrls.getRequestBody(params), object :
            IRequestCallback {
            // Set only on success and read in onRequestFinish to decide whether to undo a page
            // advance.
            var loaded = false
            override fun onRequestSuccess(msg: String?, response: String?) {
                loaded = true
                val json = JSONObject(response)
                val data = json.getJSONObject("data")
                val personal = Gson().fromJson(data.getString("member"), PersonalResp::class.java)
                // The header is drawn from the first successful load after a reset; later pages
                // skip it.
                if (mPersonalInfo == null) {
                    mPersonalInfo = personal
                    setPersonalInfo(personal)
                }
                val list = Gson().fromJson<ArrayList<TieResp>>(
                    data.getString("list"),
                    object : TypeToken<List<TieResp>>() {}.type
                ) ?: ArrayList()
                // An empty page marks the end of data; on page 1 this also blocks load-more on an
                // empty profile.
                if (list.size == 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                mTieList!!.addAll(list)
                mAdapter!!.setData(mTieList)
                // The empty layout depends on the total list, not on this page, so an empty page 3
                // keeps earlier items visible.
                if (mTieList!!.size == 0) {
                    emptyLayout.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    emptyLayout.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            }

            override fun onRequestError(response: String?) {

            }

            override fun onRequestFinish() {
                // Example: load-more moves the page from 2 to 3 and the request fails; loaded
                // stays false, the page returns to 2, and the next load-more asks for page 3
                // again. Page 1 is never decremented.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Also shown on failure, so the screen does not stay hidden when the first load
                // fails.
                smartRefreshLayout.visibility = View.VISIBLE
                // Both indicators are ended whichever one started the request.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    fun onFollowAction(type: Int, targetId: Int, replyUid: Int) {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["type"] = type.toString()
        params["target_id"] = targetId.toString()
        // reply_uid is sent only for types 2 and 4.
        if (type == 2 || type == 4) {
            params["reply_uid"] = replyUid.toString()
        }
        onRequestAction(HttpUrls.FOLLOW_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                // Clearing the cached profile makes the reload redraw the header with the new
                // follow status and counts.
                mPersonalInfo = null
                mTieList?.clear()
                mPage = 1
                onLoadPersonalDetailsAction()
            }

            override fun onRequestError(response: String?) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 8888){
            // Result 1001 is passed on to the caller and closes this screen as well
            if (resultCode == 1001) {
                setResult(resultCode,data)
                finish()
            }
            // The reload runs for every result code, including 1001 after finish() has been
            // called.
            mTieList!!.clear()
            mPage = 1
            onLoadPersonalDetailsAction()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
