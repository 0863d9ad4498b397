/*
 * Reads the current display width in pixels from a Context's display metrics.
 */
package com.wt.meihekou.step.utils

import android.content.Context

class ScreenUtil {

    companion object {

        fun getScreenWidth(mContext: Context): Int {
            val resources = mContext.resources
            val dm = resources.displayMetrics
            return dm.widthPixels
        }

    }

}
