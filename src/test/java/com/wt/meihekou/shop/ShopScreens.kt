package com.wt.meihekou.shop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.androidkun.xtablayout.XTabLayout
import androidx.recyclerview.widget.RecyclerView
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.ui.act.shop.ShopDetailsAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.fragment.tab.TabShopFragment
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.io.File

/** What the shop's tests share: the shop tab as the program opens it, and a few ways to reach into views. */
abstract class ShopScreens : ScreenTest() {

    /**
     * Fails with a NullPointerException when [id] is not in this view's tree, rather than
     * returning null.
     */
    fun <V : View> View.find(id: Int): V = findViewById<V>(id)!!

    /** The home screen with the Shop tab tapped, and the tab's view. */
    fun shopTab(): Pair<HomeTabAct, View> {
        val home = start(HomeTabAct::class.java).get()
        click(home.view(R.id.tab_shop))
        // The tab's content is the first TabShopFragment the manager holds. It must already have a
        // view.
        return home to home.supportFragmentManager.fragments.first { it is TabShopFragment }.requireView()
    }

    /** A product's details, opened by tapping row [row] of the shop tab's list [list] (rvSales, rvGroup, recyclerView). */
    fun details(list: Int, row: Int = 0, tab: Pair<HomeTabAct, View> = shopTab()): ShopDetailsAct {
        click(tab.second.find<RecyclerView>(list).row(row).find(R.id.itemLayout))
        return follow(tab.first, ShopDetailsAct::class.java).get()
    }

    /** The view a person taps for tab [i]. */
    fun XTabLayout.tab(i: Int): View = (getChildAt(0) as ViewGroup).getChildAt(i)

    /** The view [id] of the dialog shown last. */
    fun <V : View> inDialog(id: Int): V = lastDialog()!!.findViewById<V>(id)!!

    /** Hands [caller] the result that [callee] finished with, as the system would. */
    fun returnTo(caller: Activity, callee: Activity) {
        // callee's own intent is passed as the request, as receiveResult matches a result to the
        // intent that started it.
        val s = shadowOf(callee)
        shadowOf(caller).receiveResult(callee.intent, s.resultCode, s.resultIntent)
        // Lets the caller's result handling, and anything it posts, run before the test goes on.
        settle()
    }

    /** Names of the screens [from] has started since last asked (permission requests, which name none, left out). */
    fun started(from: Activity): List<String> =
        generateSequence { shadowOf(from).nextStartedActivity }.mapNotNull { it.component?.className }.toList()

    /** Runs the main looper until [done] holds (for answers that come back on another thread), at most 10 s. */
    fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Each pass runs what the answer posted to the main thread. On timeout it simply
            // returns, and the caller's assertions report the failure.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    fun assertStarted(from: Activity, type: Class<*>, extra: String, value: Int) {
        // Takes the next started intent off the queue. A missing int extra reads as -1, so a value
        // of -1 can't tell absent from -1.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        assertEquals(value, intent.getIntExtra(extra, -1))
    }

    /** Picks one picture for [photos] as a person would: the add cell, 相册, and the picker's answer with one photo. */
    fun addPhoto(act: Activity, photos: RecyclerView) {
        // Granted before the tap so the flow does not stop at a permission request.
        shadowOf(act.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The add cell is always the last row; the tap goes to its first child.
        click((photos.row(photos.adapter!!.itemCount - 1) as ViewGroup).getChildAt(0))
        click(inDialog(R.id.text_photo))
        // The picker's intent is kept as the request key that its result is matched to.
        val picker = shadowOf(act).nextStartedActivity
        val file = File.createTempFile("photo", ".png")
        // Flag 0 is Base64.DEFAULT. The file only has to exist with image bytes for the form to
        // take it.
        file.writeBytes(android.util.Base64.decode(PNG, 0))
        // The picker answers with a list of file paths under EXTRA_SELECTED_PHOTOS, here one path.
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, Intent().putStringArrayListExtra("EXTRA_SELECTED_PHOTOS", arrayListOf(file.path)))
        settle()
    }

    companion object {
        /**
         * Base64 text of the picture that addPhoto writes to its file.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR4nGM4QyJgGNUwqmH4agAAWfdkH59x6WsAAAAASUVORK5CYII="
    }
}
