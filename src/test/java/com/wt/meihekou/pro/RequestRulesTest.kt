/*
 * checkRules runs one fixed sequence of requests against whichever onRequestAction it is handed,
 * so the activity test and the fragment test assert identical outcomes. Each step makes a request
 * with a fresh Seen, calls settle so the answer is delivered, then checks what the callback got,
 * the last toast and how many times onRequestFinish ran. The steps share the server and SPUtils,
 * and the session-ending step must come last, since it logs out and clears the stored uid and
 * token.
 */
package com.wt.meihekou.pro

import android.os.Bundle
import com.valtavia.library.utils.SPUtils
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.ui.act.WebViewAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.act.user.UserLoginAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The request rules of ProAct and ProFragment that every screen rests on: an answer reaches the callback
 * (200 and the other codes), 201 only shows msg, 501 ends the session and opens login, a failed request
 * shows the network error; onRequestFinish runs each time.
 */
class RequestRulesTest : ScreenTest() {

    /**
     * Records the last success response and counts finish calls; errors are not recorded, since
     * the rules are checked through toasts.
     */
    private class Seen : IRequestCallback {
        var success: String? = null
        var finished = 0
        override fun onRequestSuccess(msg: String?, response: String?) {
            success = response
        }

        override fun onRequestError(response: String?) {
        }

        override fun onRequestFinish() {
            finished++
        }
    }

    /**
     * Bodies are built by getRequestBody, so each also carries the version and platform keys.
     */
    private fun body(vararg pairs: Pair<String, String>) = HttpUrls.getRequestBody(mapOf(*pairs))

    /** Runs the four rules through [request], the onRequestAction of an activity or a fragment. */
    private fun checkRules(request: (String, okhttp3.RequestBody, IRequestCallback) -> Unit, opener: () -> android.app.Activity) {
        val ok = Seen()
        // A 200 answer reaches onRequestSuccess with the full response text, and finish runs once.
        request(HttpUrls.AUTH_INFO_URL, body("type" to "1"), ok)
        settle()
        assertTrue(ok.success!!.contains("用户服务协议"))
        assertEquals(1, ok.finished)

        val other = Seen()
        // A code is first requested for the number, then used to log in; that answer's code is 202
        // and it still reaches onRequestSuccess.
        request(HttpUrls.CODE_URL, body("mobile" to "13900000009", "type" to "1"), Seen())
        settle()
        request(HttpUrls.LOGIN_CODE_URL, body("mobile" to "13900000009", "yzm" to server.issuedCode("13900000009")!!), other)
        settle()
        assertEquals(202, org.json.JSONObject(other.success!!).getInt("code"))

        val refused = Seen()
        // A wrong password gets a 201: success is not called, only msg is toasted, and finish
        // still runs once.
        request(HttpUrls.LOGIN_PWD_URL, body("mobile" to "13800000000", "password" to "wrong"), refused)
        settle()
        assertNull(refused.success)
        assertEquals("密码错误", lastToast())
        assertEquals(1, refused.finished)

        // dropNext makes the server fail the next auth_info call, so the request errors, the
        // network message is shown and finish still runs once.
        server.dropNext("/Account/auth_info")
        val failed = Seen()
        request(HttpUrls.AUTH_INFO_URL, body("type" to "1"), failed)
        settle()
        assertNull(failed.success)
        assertEquals("网络错误，请检查网络后重试", lastToast())
        assertEquals(1, failed.finished)

        // A stale token gets a 501: the stored uid and token are cleared, isFirstInstall reads
        // false, and only after 600 ms on the main looper is the login screen started from the
        // activity the opener returns.
        login(1)
        val ended = Seen()
        request(HttpUrls.USER_INFO_URL, body("uid" to "1", "token" to "stale"), ended)
        settle()
        assertNull(ended.success)
        assertEquals("登录已失效，请重新登录", lastToast())
        assertEquals(-1, SPUtils.get(Configs.BaseKey.UID, -1))
        assertEquals("", SPUtils.get(Configs.BaseKey.TOKEN, ""))
        assertFalse(SPUtils.get(Configs.BaseKey.isFirstInstall, true) as Boolean)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertEquals(UserLoginAct::class.java.name, shadowOf(opener()).nextStartedActivity.component!!.className)
    }

    @Test
    fun activityRequests() {
        val extras = Bundle().apply { putString("content", "<p>x</p>"); putString("title", "t") }
        val screen = start(WebViewAct::class.java, extras).get()
        checkRules({ url, body, callback -> screen.onRequestAction(url, body, callback) }, { screen })
    }

    @Test
    fun fragmentRequests() {
        val home = start(HomeTabAct::class.java).get()
        // The fragment is the first ProFragment attached to the home screen, so the login screen
        // it opens is started from home.
        val fragment = home.supportFragmentManager.fragments.first { it is ProFragment } as ProFragment
        checkRules({ url, body, callback -> fragment.onRequestAction(url, body, callback) }, { home })
    }
}
