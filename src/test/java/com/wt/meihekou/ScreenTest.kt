package com.wt.meihekou

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.weight.loading.LoadingDialog
import com.wt.meihekou.config.Configs
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer

/**
 * Base of the tests that drive the app's screens against the stand-in server of stubs/server: a clean server
 * and a clean session before each test, and the helpers that a person's actions need.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
abstract class ScreenTest {
    protected lateinit var server: StandInServer

    @Before
    fun cleanStart() {
        server = StandInServer.start()
        server.reset()
        SPUtils.clear()
        SPUtils.put(Configs.BaseKey.isFirstInstall, false)
    }

    /** Lets what a test's screens still had running end, so that nothing it left (a loading dialog) reaches the next test. */
    @After
    fun letTheScreensFinish() = settle()

    /** Logs the seeded user in as the login screens leave the session (uid and token kept). */
    fun login(uid: Int = 1) {
        SPUtils.put(Configs.BaseKey.isLogin, true)
        SPUtils.put(Configs.BaseKey.UID, uid)
        SPUtils.put(Configs.BaseKey.TOKEN, server.login(uid))
    }

    /** Waits until no request is on its way and the main looper has run what the answers posted. */
    fun settle() {
        val dispatcher = OkGo.getInstance().okHttpClient.dispatcher()
        var quiet = 0
        val deadline = System.currentTimeMillis() + 10_000
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) {
                quiet++
            } else {
                quiet = 0
            }
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <T : Activity> start(type: Class<T>, extras: Bundle? = null): ActivityController<T> {
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), type)
        if (extras != null) intent.putExtras(extras)
        val controller = Robolectric.buildActivity(type, intent).setup()
        settle()
        return controller
    }

    /** Opens the screen that [from] started last, as the system would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        org.junit.Assert.assertNotNull("no screen was started", intent)
        org.junit.Assert.assertEquals(type.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(type, intent).setup()
        settle()
        return controller
    }

    fun click(view: View) {
        view.performClick()
        settle()
    }

    fun <V : View> Activity.view(id: Int): V = findViewById<V>(id)!!

    /** Every text shown in [root] and below. */
    fun texts(root: View): List<String> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun Activity.shows(text: String) = texts(window.decorView).any { it.contains(text) }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun lastDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Whether a screen's loading dialog is showing. */
    fun loadingShown() = ShadowDialog.getShownDialogs().any { it is LoadingDialog && it.isShowing }

    /** Lays out a list so that its rows exist, then gives the row at [position]. */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }
}
