package com.wt.meihekou.user

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.valtavia.library.utils.SPUtils
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.config.Configs
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.fragment.tab.TabUserFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The account area's screen tests: a few helpers over ScreenTest for the Mine tab, forms, dialogs and pickers. */
abstract class AccountTest : ScreenTest() {

    /**
     * This is set only by mine(). mineView and backToMine reach this same controller and throw if
     * mine() has not run first.
     */
    private lateinit var home: ActivityController<HomeTabAct>

    /** The home screen with the Mine tab shown. */
    fun mine(): HomeTabAct {
        home = start(HomeTabAct::class.java)
        click(home.get().view(R.id.tab_mine))
        return home.get()
    }

    /** A view of the Mine tab (the other tabs use some of the same ids). */
    fun <V : View> mineView(id: Int): V = home.get().supportFragmentManager.fragments
        .filterIsInstance<TabUserFragment>().single().requireView().findViewById<V>(id)!!

    /** Back on the home screen from a screen that Mine opened: it comes to the front again. */
    fun backToMine() {
        // Drives home through the lifecycle as if an opened screen had covered it and then closed,
        // so its restart and resume work runs.
        home.pause().stop().restart().start().resume()
        settle()
    }

    fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

    fun Activity.text(id: Int) = view<TextView>(id).text.toString()

    fun Dialog.shows(text: String) = texts(window!!.decorView).any { it.contains(text) }

    /** Sets the shown wheels of the last picker dialog in order, as a person turns them, and taps "确定". */
    fun pick(vararg values: Int) {
        val root = lastDialog()!!.window!!.decorView
        // Hidden wheels are skipped, so the values map onto the shown wheels left to right: a
        // picker with one shown wheel takes one value.
        val wheels = all(root).filterIsInstance<NumberPicker>().filter { it.visibility == View.VISIBLE }
        values.forEachIndexed { i, value ->
            val old = wheels[i].value
            wheels[i].value = value
            // Setting NumberPicker.value in code does not notify the listener, so it is called by
            // hand with the old and new values, as a turn would.
            shadowOf(wheels[i]).onValueChangeListener?.onValueChange(wheels[i], old, value)
        }
        click(all(root).filterIsInstance<TextView>().first { it.text == "确定" })
    }

    /** Taps the shown text [text] in [root], where the nearest clickable view around it takes the tap. */
    fun tap(root: View, text: String) {
        var v: View = all(root).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == text }
        // Climbs to the nearest clickable ancestor. If no view up to the decor view is clickable,
        // the cast of its parent fails.
        while (!v.isClickable) {
            v = v.parent as View
        }
        click(v)
    }

    fun Activity.tap(text: String) = tap(window.decorView, text)

    /**
     * Depth-first with the parent before its children, so first { } finds the earliest match in
     * layout order.
     */
    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /**
     * Logged in needs both the flag and a stored UID other than -1; either alone counts as logged
     * out.
     */
    fun loggedIn() = SPUtils.get(Configs.BaseKey.isLogin, false) as Boolean && SPUtils.get(Configs.BaseKey.UID, -1) != -1
}
