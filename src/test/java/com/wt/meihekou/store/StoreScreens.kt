package com.wt.meihekou.store

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.ui.act.store.StoreAct
import com.wt.meihekou.ui.act.store.StoreBookingAct
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.act.WelcomeAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** What the tests of the home, stores and booking screens share: the way in and a tap on a text. */
abstract class StoreScreens : ScreenTest() {

    /** The app's start: WelcomeAct, its 3 s countdown, then the home screen. */
    fun openHome(): HomeTabAct {
        val welcome = start(WelcomeAct::class.java).get()
        // Idles four seconds, one more than the countdown, so the timer has fired and the home
        // screen has been started before it is followed.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        return follow(welcome, HomeTabAct::class.java).get()
    }

    /** A store's details as a person reaches them: home, the store's category, the store in the list. */
    fun openStore(store: String): StoreDetailsAct {
        val home = openHome()
        // Each store is reached through its category's entry on the home screen. Every store not
        // named here goes through the homestay entry.
        when (store) {
            "山城老味道饭庄", "河畔烧烤小馆" -> tap(home, "特色美食")
            "欢乐时光KTV" -> tap(home, "休闲娱乐")
            "鸡冠山景区", "海龙湖景区" -> click(home.view(R.id.img_zhoubian))
            "梅河假日酒店" -> click(home.view(R.id.img_hotel))
            else -> click(home.view(R.id.img_homestay))
        }
        val list = follow(home, StoreAct::class.java).get()
        tap(list, store)
        return follow(list, StoreDetailsAct::class.java).get()
    }

    /** A food store's menu (StoreBookingAct), reached from its details with the book button. */
    fun openMenu(store: String): StoreBookingAct {
        val details = openStore(store)
        click(details.view(R.id.text_buy))
        return follow(details, StoreBookingAct::class.java).get()
    }

    fun RecyclerView.tapIn(position: Int, id: Int) = click(row(position).findViewById(id))

    fun Activity.text(id: Int): String = view<TextView>(id).text.toString()

    /** The contact fields, then the offline payment chosen in the pay type dialog. */
    fun contactAndPayOffline(submit: Activity) {
        submit.view<EditText>(R.id.edit_username).setText("河畔旅人")
        submit.view<EditText>(R.id.edit_moblie).setText("13800000000")
        click(submit.view(R.id.text_submit))
        val pay = lastDialog()!!
        click(pay.findViewById(R.id.offline_layout))
        click(pay.findViewById(R.id.text_yes))
    }

    /** Tomorrow's first time of the booking time dialog; gives the time shown. */
    fun pickTime(submit: Activity): String {
        click(submit.view(R.id.text_time))
        val dialog = lastDialog()!!
        click(dialog.findViewById(R.id.text_tomorrow))
        dialog.findViewById<RecyclerView>(R.id.recyclerView).tapIn(0, R.id.itemLayout)
        click(dialog.findViewById(R.id.img_close))
        return submit.text(R.id.text_time)
    }

    /** The screen this one started last (null if none), the system's permission requests passed over. */
    fun Activity.next(): Intent? {
        var intent = shadowOf(this).nextStartedActivity
        // Robolectric records a permission request as a started activity with this action.
        // Skipping those finds the screen that was really opened.
        while (intent != null && intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") {
            intent = shadowOf(this).nextStartedActivity
        }
        return intent
    }

    fun Intent?.opens(type: Class<*>): Intent {
        assertNotNull("no screen was started", this)
        // Throws a NullPointerException, not an assertion error, when the intent names no explicit
        // component.
        assertEquals(type.name, this!!.component!!.className)
        return this
    }

    /** Taps the view showing [text] (or its nearest clickable parent) under [root]. */
    fun tap(root: View, text: String) {
        val found = find(root) { it is TextView && it.visibility == View.VISIBLE && it.text.toString() == text }
        assertNotNull("no \"$text\" shown", found)
        var v: View = found!!
        // Climbs to the first clickable ancestor. If there is none, the topmost view is clicked.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        click(v)
    }

    fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    /**
     * Confirms the date picker shown last, its year moved [yearsLater] on first (as a person turns the wheel).
     */
    fun pickDate(yearsLater: Int = 0) {
        val root = lastDialog()!!.window!!.decorView
        if (yearsLater != 0) {
            // The first NumberPicker in the tree is taken as the year wheel.
            val year = find(root) { it is NumberPicker } as NumberPicker
            val old = year.value
            year.value = old + yearsLater
            // Setting the value in code does not call the listener, so the change a turned wheel
            // would report is delivered here by hand.
            shadowOf(year).onValueChangeListener.onValueChange(year, old, old + yearsLater)
        }
        tap(root, "确定")
    }

    fun find(root: View, test: (View) -> Boolean): View? {
        if (test(root)) return root
        // Children of a hidden group are never searched, so text inside it cannot match. The root
        // itself is still tested.
        if (root is ViewGroup && root.visibility == View.VISIBLE) {
            for (k in 0 until root.childCount) {
                find(root.getChildAt(k), test)?.let { return it }
            }
        }
        return null
    }
}
