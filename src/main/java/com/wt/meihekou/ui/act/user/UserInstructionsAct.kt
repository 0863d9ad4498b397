/*
 * Shows the instruction categories as swipeable tabs. initView creates the two lists and sets up
 * the tab strip, then initData shows the loading view and requests the categories with type "5".
 * The success callback adds one UserInstructionsFragment and one tab for each CultureResp, then
 * builds the ViewPager adapter over those fragments. mBrandList and mFragmentList are filled in
 * the same loop, so a position in one always matches a position in the other.
 */
package com.wt.meihekou.ui.act.user

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CultureResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.fragment.user.UserInstructionsFragment
import kotlinx.android.synthetic.main.act_user_collection.*
import org.json.JSONObject

/**
 * 使用须知
 */
class UserInstructionsAct : ProAct() {

    /**
     * Categories in server order; getPageTitle reads each page title from here by position.
     */
    var mBrandList: ArrayList<CultureResp>? = null
    /**
     * One page for each entry of mBrandList, in the same order; this list backs the pager adapter.
     */
    var mFragmentList: ArrayList<ProFragment>? = null

    override fun getLayoutId() = R.layout.act_user_collection

    override fun initView() {
        setTitle("须知")
        // Both lists must exist before the request returns, because the success callback
        // dereferences them with !!.
        mBrandList = ArrayList()
        mFragmentList = ArrayList()
        initTabLayout()
    }

    override fun initData() {
        showLoading("")
        onLoadDataAction()
    }

    override fun initListener() {

    }

    private fun initTabLayout() {
        xTabLayout.setxTabDisplayNum(4)
        xTabLayout.tabMode = 0
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: XTabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {

            }

            override fun onTabSelected(tab: XTabLayout.Tab?) {

            }

        })
    }

    private fun initViewPager() {
        // The limit equals the page count, so every category page stays alive once it is created,
        // e.g. 3 categories give a limit of 3.
        viewPager.offscreenPageLimit = mFragmentList!!.size
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // The stored ProFragment instance is handed to the adapter as a Fragment.
                return mFragmentList!![position] as Fragment
            }

            override fun getCount(): Int {
                return mFragmentList!!.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }

            // Uses the same index as getItem, which is valid because both lists grow together in
            // the load loop.
            override fun getPageTitle(position: Int) = mBrandList!![position].title

        }
        xTabLayout.setupWithViewPager(viewPager)
    }


    /**
     * 获取须知分类，每个分类对应一个标签页
     */
    private fun onLoadDataAction() {
        val hashMap = HashMap<String, String>()
        // The fixed value "5" is sent unchanged as the only request parameter.
        hashMap["type"] = "5"
        onRequestAction(HttpUrls.TIE_BRAND_URL, HttpUrls.getRequestBody(hashMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                val jsonObject = JSONObject(response)
                // optString yields an empty string when "data" is absent; Gson then returns null
                // and the ?: fallback gives an empty list.
                val jsonData = jsonObject.optString("data")
                val data: List<CultureResp> =
                    Gson().fromJson(jsonData, object : TypeToken<List<CultureResp>>() {}.type) ?: ArrayList()
                // Each call appends to the lists rather than replacing them, so running this load
                // twice would add every tab twice.
                mBrandList!!.addAll(data)
                mBrandList!!.forEach {
                    mFragmentList!!.add(UserInstructionsFragment(it))
                    xTabLayout.addTab(xTabLayout.newTab().setText(it.title))
                }
                // The adapter is built only after the fragments exist, so getCount matches the
                // loaded list; no categories means zero pages.
                initViewPager()
            }

            override fun onRequestError(response: String?) {

            }

            override fun onRequestFinish() {
                // Clears the loading view that initData showed.
                hideLoading()
            }
        })
    }

}
