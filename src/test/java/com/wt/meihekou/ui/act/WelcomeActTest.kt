/*
 * Covers the first-launch agreement dialog. Preferences are cleared before each test, so every
 * test starts as a fresh install. The dialog's tips text has two clickable spans, which open
 * WebViewAct with the user agreement and the privacy policy. Cancel closes the screen and leaves
 * the first-install flag true; agree stores false, and the home screen opens after a delay. A
 * later launch with the flag false shows no dialog and goes home by itself.
 */
package com.wt.meihekou.ui.act

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.valtavia.library.utils.SPUtils
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.config.Configs
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.utils.dialog.AgreementDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The start: the first-launch agreement, its links, cancel and agree, and a later launch. */
class WelcomeActTest : ScreenTest() {

    @Before
    fun firstInstall() {
        // Without this, a flag stored by an earlier test would hide the dialog.
        SPUtils.clear()
    }

    private fun agreement(): AgreementDialog = lastDialog() as AgreementDialog

    @Test
    fun agreementLinksOpenTheTextsThatTheServerGives() {
        val welcome = start(WelcomeAct::class.java).get()
        val tips = agreement().findViewById<TextView>(R.id.tv_tips)
        // The spans are clicked directly, as a tap on the link would be: the first opens the
        // agreement, the second the privacy policy.
        val spans = (tips.text as Spanned).getSpans(0, tips.text.length, ClickableSpan::class.java)
        assertEquals(2, spans.size)

        spans[0].onClick(tips)
        settle()
        val user = shadowOf(welcome).nextStartedActivity
        assertEquals(WebViewAct::class.java.name, user.component!!.className)
        assertTrue(user.getStringExtra("content")!!.contains("用户服务协议"))

        spans[1].onClick(tips)
        settle()
        assertTrue(shadowOf(welcome).nextStartedActivity.getStringExtra("content")!!.contains("隐私政策"))
    }

    @Test
    fun theAgreementPageClosesWithoutACrash() {
        val welcome = start(WelcomeAct::class.java).get()
        val tips = agreement().findViewById<TextView>(R.id.tv_tips)
        (tips.text as Spanned).getSpans(0, tips.text.length, ClickableSpan::class.java)[0].onClick(tips)
        settle()
        val page = follow(welcome, WebViewAct::class.java)
        // The page is taken through pause, stop and destroy to check that it closes without a
        // crash.
        page.pause().stop().destroy()
        assertTrue(page.get().isDestroyed)
    }

    @Test
    fun cancelClosesTheApp() {
        val welcome = start(WelcomeAct::class.java).get()
        click(agreement().findViewById(R.id.tv_cancel))
        assertTrue(welcome.isFinishing)
        assertTrue(SPUtils.get(Configs.BaseKey.isFirstInstall, true) as Boolean)
    }

    @Test
    fun agreeLeadsToTheHomeScreenAndALaterLaunchAsksNoMore() {
        val welcome = start(WelcomeAct::class.java).get()
        click(agreement().findViewById(R.id.tv_agree))
        assertFalse(SPUtils.get(Configs.BaseKey.isFirstInstall, true) as Boolean)
        // The move to home is delayed, so 4 seconds of looper time are run.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        val home = follow(welcome, HomeTabAct::class.java).get()
        for (tab in listOf("首页", "商城", "发现", "消息", "我的")) {
            assertTrue(tab, home.shows(tab))
        }

        // Clearing the dialog record makes assertNull speak only for the second launch.
        ShadowDialog.reset()
        val again = start(WelcomeAct::class.java).get()
        assertNull(lastDialog())
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals(HomeTabAct::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
