/*
 * Checks BaseCallback against the test server. A successful post reaches the overriding onSuccess
 * with the raw JSON body while a LoadingDialog was shown, and a dropped answer shows the network
 * error toast. post sends through OkGo, tagged with the test, then waits in settle until no call
 * is running and the main looper is idle, so each assertion sees the finished state.
 */
package com.valtavia.library.base

import android.os.Bundle
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.valtavia.library.weight.loading.LoadingDialog
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.ui.act.WebViewAct
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** BaseCallback's handling of an answer, through the OkGo replacement against the stand-in server. */
class BaseCallbackTest : ScreenTest() {

    private fun post(type: String, callback: BaseCallback) {
        OkGo.post<String>(HttpUrls.AUTH_INFO_URL).tag(this)
            .upRequestBody(HttpUrls.getRequestBody(mapOf("type" to type))).execute(callback)
        settle()
    }

    @Test
    fun answersReachTheCallerAndFailuresShowTheNetworkError() {
        val extras = Bundle().apply { putString("content", "<p>x</p>"); putString("title", "t") }
        val screen = start(WebViewAct::class.java, extras).get()
        var body: String? = null
        post("2", object : BaseCallback(screen) {
            override fun onSuccess(response: Response<String>) {
                body = response.body()
            }
        })
        assertTrue(lastDialog() is LoadingDialog)
        assertTrue(JSONObject(body!!).getJSONObject("data").getString("content").contains("隐私政策"))

        // The next answer on this path is dropped, so the toast asserted below comes from
        // BaseCallback's error handling.
        server.dropNext("/Account/auth_info")
        post("1", BaseCallback(screen))
        assertEquals("网络错误，请检查网络后重试", lastToast())

        // without a context, neither a loading dialog nor a message
        org.robolectric.shadows.ShadowDialog.reset()
        org.robolectric.shadows.ShadowToast.reset()
        server.dropNext("/Account/auth_info")
        post("1", BaseCallback())
        assertNull(lastDialog())
        assertNull(lastToast())
    }
}
