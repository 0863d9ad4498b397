/*
 * Loads banners for a view: reads the type and count from the IBannerInterface delegate, sends
 * them through the hosting ProAct's request method, and returns the parsed list and its autoplay
 * interval to the delegate. The delegate's context must be a ProAct, or the constructor's cast
 * throws. The error and finish callbacks do nothing.
 */
package com.wt.meihekou.presenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.interface_.IBannerInterface
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.pro.ProPresenter
import org.json.JSONObject

class BannerPresenter(d: IBannerInterface) : ProPresenter() {

    private var mDelegate: IBannerInterface? = d
    private var mAct: ProAct? = d.context as ProAct

    /**
     * 加载banner列表
     */
    fun onLoadBannerListAction() {
        val requestParams = HashMap<String, String>()
        requestParams["type"] = mDelegate!!.getBannerType().toString()
        requestParams["many"] = mDelegate!!.getBannerMany().toString()
        mAct!!.onRequestAction(HttpUrls.BANNER_LIST_URL, HttpUrls.getRequestBody(requestParams), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObj = JSONObject(response)
                val autoPlayTime = jsonObj.optInt("timeout")
                val jsonArray = jsonObj.optString("data")
                // If "data" is missing, optString gives an empty string and Gson returns null for
                // it, so the fallback below turns that into an empty list; a missing "timeout"
                // gives 0.
                var bannerList = Gson().fromJson<Any>(jsonArray, object : TypeToken<List<BannerResp>>() {}.type) as ArrayList<BannerResp>?
                if (bannerList == null) {
                    bannerList = ArrayList()
                }
                mDelegate!!.setCourseBrandList(autoPlayTime, bannerList)
            }

            override fun onRequestError(response: String) {}

            override fun onRequestFinish() {}

        })
    }

}
