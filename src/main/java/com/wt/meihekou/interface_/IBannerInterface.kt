/*
 * The view contract BannerPresenter relies on: it supplies the banner type and count, then
 * receives the parsed list.
 */
package com.wt.meihekou.interface_

import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.pro.IProView

interface IBannerInterface : IProView {

    fun getBannerType(): Int

    fun getBannerMany(): Int

    fun setCourseBrandList(autoPlayTime: Int, bannerList: ArrayList<BannerResp>)

}
