/*
 * Shows one user's profile header and a paged two-column grid of that user's posts or liked posts,
 * plus shortcuts for follow, drafts, fans and the collection list. The profile user id comes from
 * the launching intent's "userId" extra and is sent as m_uid on every list request. A refresh, a
 * tab switch, or a return from any screen opened with request code 8888 clears mTieList, resets
 * mPage to 1 and reloads; load-more only advances mPage and appends. Each response carries both
 * the member header and one page of posts, but only the first response fills the header. After the
 * follow call succeeds, the follow button flips the cached follow_status locally.
 */
package com.wt.meihekou.tie.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.meihekou.R
import com.wt.meihekou.base.IRequestCallback
import com.wt.meihekou.base.ProAct
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.PersonalResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.tie.adapter.TieAdapter

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class TiePersonalAct : ProAct() {

    /**
     * 1动态 2赞过
     */
    var mType: Int = 1

    /**
     * Posts accumulated across pages. The adapter is always handed this same list, so clearing it
     * and reloading replaces what the grid shows.
     */
    var mTieList: ArrayList<TieResp>? = null

    /**
     * 1-based page sent as "page". Load-more increments it before the request, so the first
     * load-more sends 2.
     */
    var mPage: Int = 1

    var mAdapter: TieAdapter? = null

    /**
     * Set once, from the first successful response, so later reloads keep the header as first
     * drawn. onFollowAction mutates its follow_status and dereferences it with !!, so it must be
     * set before a follow succeeds.
     */
    var mPersonalInfo: PersonalResp? = null

    override fun init() {
        // Stays hidden until setPersonalInfo has filled the header from the first response.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.INVISIBLE

        // Pads the top bar by the status bar height so its content sits below the status bar.
        findViewById<LinearLayout>(R.id.bar_layout).setPadding(0, getStatusBarHeight(), 0, 0)

        initRefreshLayout()

        initTabLayout()

        initRecyclerView()
    }

    override fun initListener() {

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }

        findViewById<MediumTextView>(R.id.text_drafts).setOnClickListener {
            onIntentForResult(TieDraftsAct::class.java, null, 8888)
        }

        findViewById<MediumTextView>(R.id.text_collection).setOnClickListener {
            // Type 1 sends no reply_uid, so -1 is passed only to fill the parameter; the target is
            // the profile user.
            onFollowAction(1, getUserId_2(), -1)
        }

        // Both layouts open TieFansAct for the profile user: type 1 from the collection layout,
        // type 2 from the fans layout.
        findViewById<LinearLayout>(R.id.collection_layout).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 1)
            bundle.putInt("userId", getUserId_2())
            onIntent(TieFansAct::class.java, bundle)
        }

        findViewById<LinearLayout>(R.id.fans_layout).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 2)
            bundle.putInt("userId", getUserId_2())
            onIntent(TieFansAct::class.java, bundle)
        }
    }

    /**
     * The first load uses the first tab's type (mType 1) on page 1.
     */
    override fun initData() {
        mTieList = ArrayList()
        mPage = 1
        onLoadPersonalDetailsAction()
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            // The list is cleared before the request so the response rebuilds it from page 1
            // instead of appending duplicates.
            mTieList!!.clear()
            mPage = 1
            onLoadPersonalDetailsAction()
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // The page advances first so the request asks for the next page, and the response is
            // appended to mTieList.
            mPage++
            onLoadPersonalDetailsAction()
        }
    }

    private fun initTabLayout() {
        findViewById<XTabLayout>(R.id.xTabLayout).addTab(
            findViewById<XTabLayout>(R.id.xTabLayout).newTab().setText("动态")
        )
        findViewById<XTabLayout>(R.id.xTabLayout).addTab(
            findViewById<XTabLayout>(R.id.xTabLayout).newTab().setText("赞过")
        )

        findViewById<XTabLayout>(R.id.xTabLayout).setTabMode(XTabLayout.MODE_FIXED)

        findViewById<XTabLayout>(R.id.xTabLayout).addOnTabSelectedListener(object :
            XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                // Tab position 0 maps to type 1 and position 1 to type 2, matching mType. The list
                // and page reset so the other type's posts start fresh.
                mType = tab.position + 1
                mTieList!!.clear()
                mPage = 1
                onLoadPersonalDetailsAction()
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {
            }
        })
    }

    private fun initRecyclerView() {

        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)

        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false

        // Lays items out in two vertical columns whose items can differ in height.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        mAdapter = TieAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View?,
                position: Int
            ) {
                // Position indexes the adapter's data, which is the same list as mTieList.
                val resp = mAdapter!!.data[position] as TieResp
                when (childView!!.id) {

                    R.id.itemLayout -> {
                        val bundle = Bundle()
                        bundle.putInt("tieId", resp.id)
                        // Request code 8888 makes onActivityResult reload this list when the
                        // details screen returns.
                        onIntentForResult(TieDetailsAct::class.java, bundle,8888)
                    }
                    R.id.personal_layout -> {
                        val bundle = Bundle()
                        bundle.putInt("userId", resp.uid)
                        // Opens another instance of this screen for the post's author. Its return
                        // also triggers a reload here through request code 8888.
                        onIntentForResult(TiePersonalAct::class.java, bundle,8888)
                    }
                }
            }

        })
    }

    /**
     * Returns -1 when the intent has no extras or no "userId" key. This id is both the profile
     * shown and the follow target.
     */
    private fun getUserId_2(): Int {
        val intent = intent
        val bundle = intent.extras ?: return -1

        return bundle.getInt("userId", -1)
    }

    private fun setPersonalInfo(info: PersonalResp) {
        // The blurred avatar fills the header background, with R.mipmap.icon as the placeholder.
        ImageUtil.getInstance().loadBlurImage(
            getContext(),
            findViewById<ImageView>(R.id.img_header_bg),
            info.head_icon_path,
            R.mipmap.icon,
            50
        )
        ImageUtil.getInstance().loadCircleImage(
            getContext(),
            findViewById<ImageView>(R.id.img_header),
            info.head_icon_path,
            0
        )
        findViewById<BoldTextView>(R.id.text_username).text = info.username

        // Only an exact "男" gets the male icon. Any other value, including null, shows the female
        // icon.
        if ("男" == info.sex)
            findViewById<ImageView>(R.id.img_sex).setImageResource(R.mipmap.pic_man_icon)
        else
            findViewById<ImageView>(R.id.img_sex).setImageResource(R.mipmap.pic_woman_icon)

        findViewById<BoldTextView>(R.id.text_collection_num).text = info.follow_number.toString()
        findViewById<BoldTextView>(R.id.text_fans_num).text = info.fans_number.toString()

        // On the viewer's own profile, the drafts button replaces the follow button.
        if (info.is_self == 1) {
            findViewById<MediumTextView>(R.id.text_collection).visibility = View.GONE
            findViewById<MediumTextView>(R.id.text_drafts).visibility = View.VISIBLE
        } else {
            findViewById<MediumTextView>(R.id.text_collection).visibility = View.VISIBLE
            findViewById<MediumTextView>(R.id.text_drafts).visibility = View.GONE

            // follow_status 1 shows "已关注" and 2 shows the themed "+ 关注" button; any other value
            // shows "互相关注".
            if (info.follow_status == 1) {
                findViewById<MediumTextView>(R.id.text_collection).setBackgroundResource(R.drawable.base_frame_white)
                findViewById<MediumTextView>(R.id.text_collection).text = "已关注"
            } else if (info.follow_status == 2) {
                findViewById<MediumTextView>(R.id.text_collection).setBackgroundResource(R.drawable.base_button_theme)
                findViewById<MediumTextView>(R.id.text_collection).text = "+ 关注"
            } else {
                findViewById<MediumTextView>(R.id.text_collection).setBackgroundResource(R.drawable.base_frame_white)
                findViewById<MediumTextView>(R.id.text_collection).text = "互相关注"
            }
        }

        // Reveals the list area only after the header is filled.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
    }

    /**
     * http 加载列表数据
     */
    private fun onLoadPersonalDetailsAction() {
        // Sets the empty-state text for the current type before the request, so it already matches
        // if the result is empty.
        if (mType == 1)
            findViewById<MediumTextView>(R.id.text_empty).text = "还没有发布动态哦"
        else
            findViewById<MediumTextView>(R.id.text_empty).text = "还没有赞过动态哦"
        showLoading("")
        val maps = HashMap<String, String>()
        // m_uid is the profile user and uid comes from getUId(). type and page choose which list
        // and which page.
        maps["m_uid"] = getUserId_2().toString()
        maps["type"] = mType.toString()
        maps["page"] = mPage.toString()
        maps["uid"] = getUId().toString()
        onRequestAction(
            HttpUrls.PERSONAL_HOME_URL, HttpUrls.getRequestBody(maps),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // Reads data.member as the header and data.list as this page's posts.
                    // JSONObject.getJSONObject and getString throw JSONException when a key is
                    // absent.
                    val jsonObject_data = JSONObject(response).getJSONObject("data")

                    val personal_resp =
                        Gson().fromJson(jsonObject_data.getString("member"), PersonalResp::class.java)
                    // Only the first response fills the header; member data in later pages and
                    // refreshes is ignored.
                    if (mPersonalInfo == null) {
                        mPersonalInfo = personal_resp
                        setPersonalInfo(personal_resp)
                    }

                    val jsonArray1 = jsonObject_data.getString("list")
                    var list: List<TieResp>? =
                        Gson().fromJson(jsonArray1, TieListTypeToken().type)

                    // Gson returns null for a JSON null list, so that case is handled as an empty
                    // page.
                    if (list == null) {
                        list = ArrayList()
                    }
                    // An empty page tells the refresh layout there is no more data to load.
                    if (list.size == 0) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }
                    mTieList!!.addAll(list)

                    mAdapter!!.setData(mTieList)

                    // The empty state depends on the accumulated list, not on this page. An empty
                    // page 3 after two full pages still shows the grid.
                    if (mTieList!!.size == 0) {

                        findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    }
                }

                override fun onRequestError(response: String) {

                }

                // Once the request ends, stops the loading dialog and both the refresh and
                // load-more indicators.
                override fun onRequestFinish() {
                    hideLoading()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
            }
        )
    }

    /**
     * 关注
     * http
     */
    fun onFollowAction(type: Int, targetId: Int, replyUid: Int) {
        // Sends uid, the action type and target_id. reply_uid is added only for types 2 and 4, so
        // this screen's type-1 call omits it.
        showLoading("")
        val maps = HashMap<String, String>()
        maps["uid"] = getUId().toString()
        maps["type"] = type.toString()
        maps["target_id"] = targetId.toString()
        if (type == 2 || type == 4) {
            maps["reply_uid"] = replyUid.toString()
        }
        onRequestAction(
            HttpUrls.FOLLOW_URL, HttpUrls.getRequestBody(maps),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)

                    // Flips the cached status instead of reloading: 1 becomes 2 with the "+ 关注"
                    // button, and any other value becomes 1 with the "已关注" style.
                    if (mPersonalInfo!!.follow_status == 1) {
                        mPersonalInfo!!.follow_status = 2
                        findViewById<MediumTextView>(R.id.text_collection).setText("+ 关注")
                        findViewById<MediumTextView>(R.id.text_collection).setBackgroundResource(R.drawable.base_button_theme)
                    } else {
                        mPersonalInfo!!.follow_status = 1
                        findViewById<MediumTextView>(R.id.text_collection).setText("已关注")
                        findViewById<MediumTextView>(R.id.text_collection).setBackgroundResource(R.drawable.base_frame_white)
                    }
                }

                override fun onRequestError(response: String) {

                }

                override fun onRequestFinish() {
                    hideLoading()
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from a screen opened with 8888 reloads the list from page 1.
        if (requestCode == 8888) {
            mTieList!!.clear()
            mPage = 1
            onLoadPersonalDetailsAction()
        }
        // A 1001 result is also passed up to this screen's own caller and this screen closes. A
        // chain of profile screens opened from each other therefore closes together.
        if (requestCode == 8888 && resultCode == 1001) {
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_tie_personal
    }
}
