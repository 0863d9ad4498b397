package com.wt.meihekou.utils.step.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimeUtil {
    companion object {
        /**
         * Today as yyyy-MM-dd: the key under which a day's steps are stored.
         */
        fun getCurrentDate(): String {
            // A fixed locale keeps the key's digits the same whatever the device's language is.
            return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        }
    }
}
