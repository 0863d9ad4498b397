/*
 * Starts StoreAct directly with a brandId and a title, then checks its two pages. The first is a
 * list of recommended stores that open their details. The second is a list of culture activities
 * for a chosen day, which can be unfollowed, filtered to followed ones and opened.
 */
package com.wt.meihekou.store

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.wt.meihekou.R
import com.wt.meihekou.ui.act.park.exercise.ExerciseDetailsAct
import com.wt.meihekou.ui.act.store.StoreAct
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** StoreAct's pages that only the old home fragment opens: recommended stores (1001) and culture activities (1002). */
class StoreActPagesTest : StoreScreens() {

    /**
     * Builds the extras StoreAct reads, then starts it.
     */
    private fun storeAct(brandId: Int, title: String): StoreAct =
        start(StoreAct::class.java, Bundle().apply { putInt("brandId", brandId); putString("title", title) }).get()

    @Test
    fun recommendedStoresAreListedAndOpened() {
        val page = storeAct(1001, "精品推荐")
        val list = page.view<RecyclerView>(R.id.recyclerView)
        // Each row's first text is its store name.
        assertEquals(listOf("山城老味道饭庄", "鸡冠山景区", "梅河假日酒店"), (0 until list.adapter!!.itemCount).map { texts(list.row(it))[0] })
        click(list.row(2).findViewById(R.id.itemLayout))
        // Row 2, 梅河假日酒店, opens details with storeId 6.
        assertEquals(6, page.next().opens(StoreDetailsAct::class.java).getIntExtra("storeId", 0))
    }

    @Test
    fun cultureActivitiesAreShownByDateFollowedAndOpened() {
        login()
        val page = storeAct(1002, "文化活动")
        val today = LocalDate.now()
        // The header shows the day as yyyy/MM/dd; for example, 2024-04-01 becomes 2024/04/01.
        assertTrue(page.shows(today.toString().replace("-", "/")))
        val days = page.view<RecyclerView>(R.id.dateRecyclerView)
        // Seven days are offered; row 2 is the day after tomorrow, and choosing it changes the
        // header and the list.
        assertEquals(7, days.adapter!!.itemCount)
        click(days.row(2).findViewById(R.id.itemLayout))
        assertTrue(page.shows(today.plusDays(2).toString().replace("-", "/")))
        assertTrue(page.shows("山城美食节"))

        val list = page.view<RecyclerView>(R.id.recyclerView)
        val star = list.row(0).findViewById<ImageView>(R.id.img_favorite)
        // The activity starts out followed; createdFromResId tells which image the star shows.
        assertEquals(R.mipmap.pic_collection_select, shadowOf(star.drawable).createdFromResId)
        click(star)
        assertEquals("取消关注成功", lastToast())
        assertEquals(R.mipmap.pic_collection_normal, shadowOf(list.row(0).findViewById<ImageView>(R.id.img_favorite).drawable).createdFromResId)
        // After the unfollow, the followed-only view is empty; the second tap returns to the full
        // list.
        click(page.view(R.id.text_collection))
        assertEquals(View.VISIBLE, page.view<View>(R.id.collection_empty_layout).visibility)
        click(page.view(R.id.text_collection))

        click(list.row(0).findViewById(R.id.itemLayout))
        val details = follow(page, ExerciseDetailsAct::class.java).get()
        assertTrue(details.shows("山城美食节"))
        assertTrue(details.shows("活动地点：中心广场"))
    }
}
