/*
 * Shows the user's collected stores and goods on two swipeable tabs, each backed by its own
 * fragment. initView builds the fragment list first and only then the pager that reads it, so the
 * two init calls must keep that order. cancelCollectionAction sends the removal to the server. On
 * success it tells the matching fragment to drop the item by id, which is why both fragments are
 * also kept in their own fields.
 */
package com.wt.meihekou.ui.act.user

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.androidkun.xtablayout.XTabLayout
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.fragment.user.UserCollectionShopFragment
import com.wt.meihekou.ui.fragment.user.UserCollectionStoreFragment
import kotlinx.android.synthetic.main.act_user_collection.*

class UserCollectionAct : ProAct() {

    var mFragmentList   : ArrayList<ProFragment>    ?   =   null
    // Titles by position: index 0 names the store page and index 1 the goods page, matching the
    // order the fragments are added below.
    var mTitles         =   arrayOf("商家","商品")

    var mShopFragment   :   UserCollectionShopFragment? =   null
    var mStoreFragment  :   UserCollectionStoreFragment? =   null

    override fun initView() {
        setTitle("我的收藏")

        initTabLayout()
        initViewPager()
    }

    override fun initData() {
    }

    private fun initTabLayout() {
        if (mFragmentList   ==  null){
            mFragmentList   =   ArrayList()
        }
        mStoreFragment    =   UserCollectionStoreFragment()
        mShopFragment =   UserCollectionShopFragment()
        // Add order sets page order, so it has to stay aligned with mTitles.
        mFragmentList?.add(mStoreFragment!!)
        mFragmentList?.add(mShopFragment!!)

        for (mTitle in mTitles) {
            xTabLayout.addTab(xTabLayout.newTab().setText(mTitle))
        }
        xTabLayout.tabMode  =   XTabLayout.MODE_FIXED
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: XTabLayout.Tab) {}
            override fun onTabUnselected(tab: XTabLayout.Tab?) {}
            override fun onTabSelected(tab: XTabLayout.Tab?) {
            }
        })
    }

    private fun initViewPager() {
        // A limit equal to the page count keeps both fragments alive while swiping, so neither is
        // torn down by the pager while off screen.
        viewPager.offscreenPageLimit =   mFragmentList!!.size
        viewPager.adapter   =   object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(i: Int): Fragment {
                return mFragmentList!![i] as Fragment
            }
            override fun getCount(): Int {
                return mFragmentList!!.size
            }
            override fun destroyItem(container: ViewGroup, i: Int, obj: Any) {
                super.destroyItem(container, i, obj)
            }
            override fun getPageTitle(i: Int): CharSequence? {
                return mTitles[i]
            }
        }
        xTabLayout.setupWithViewPager(viewPager)
    }

    fun cancelCollectionAction(id:Int,type:Int){
        showLoading("")
        var paramsMap   =   mutableMapOf<String,String>()
        paramsMap.put("uid",getUId().toString())
        // return_id is the collected item's id, and collect_type chooses between goods and store,
        // as the success branch below reads it.
        paramsMap.put("return_id",id.toString())
        paramsMap.put("collect_type",type.toString())
        onRequestAction(HttpUrls.SHOP_COLLECT_URL,HttpUrls.getRequestBody(paramsMap),object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // type 1 is a goods collection, anything else a store collection
                if (type==1){
                    // Removes the row in place by the same id sent to the server, with no reload.
                    mShopFragment!!.onRemoveItem(id)
                }else{
                    mStoreFragment!!.onRemoveItem(id)
                }
            }
            override fun onRequestFinish() {
                hideLoading()
            }
            override fun onRequestError(response: String) {
            }
        })

    }

    override fun initListener() {
    }

    override fun getLayoutId(): Int {
       return R.layout.act_user_collection
    }
}
