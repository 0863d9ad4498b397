/*
 * Gives presenters the same stored user id (-1 when absent) and token ("" when absent) that
 * ProFragment reads.
 */
package com.wt.meihekou.pro

import com.valtavia.library.base.BasePresenter
import com.valtavia.library.utils.SPUtils
import com.wt.meihekou.config.Configs

abstract class ProPresenter : BasePresenter() {

    val uId: Int
        get() = SPUtils.get(Configs.BaseKey.UID, -1) as Int

    val token: String
        get() = SPUtils.get(Configs.BaseKey.TOKEN, "") as String
}
