/*
 * Checks that AliPayResult reads resultStatus, result and memo from the map it is given. A key
 * missing from the map reads as an empty string, as the cancelled case shows for result.
 */
package com.wt.meihekou.utils.pay.alipay

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AliPayResultTest {

    @Test
    fun readsStatusResultAndMemoFromTheSdkAnswer() {
        val paid = AliPayResult(mapOf("resultStatus" to "9000", "result" to "{\"code\":\"10000\"}", "memo" to ""))
        assertEquals("9000", paid.resultStatus)
        assertEquals("{\"code\":\"10000\"}", paid.result)
        assertEquals("", paid.memo)

        val cancelled = AliPayResult(mapOf("resultStatus" to "6001", "memo" to "用户取消"))
        assertEquals("6001", cancelled.resultStatus)
        assertEquals("用户取消", cancelled.memo)
        assertEquals("", cancelled.result)
    }
}
