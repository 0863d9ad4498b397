/*
 * Tests for a person's page, their follows and fans lists, and one's own drafts, each driving real
 * screens from the home tabs or a started page. Each test first calls login with a user id, except
 * the logged-out case. It then reads results through a few shared helpers: page opens a person's
 * screen, list finds its RecyclerView, and rows turns every bound row into its texts. The myDrafts
 * helper walks from the Mine tab to the drafts screen, starting a fresh home screen on each call,
 * so a second call re-reads the drafts after a change.
 */
package com.wt.meihekou.tie

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.androidkun.xtablayout.XTabLayout
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.act.tie.TieDetailsAct
import com.wt.meihekou.ui.act.tie.TieDraftsAct
import com.wt.meihekou.ui.act.tie.TieDraftsReleaseAct
import com.wt.meihekou.ui.act.tie.TieFansAct
import com.wt.meihekou.ui.act.tie.TiePersonalAct
import com.wt.meihekou.ui.act.tie.TieReleaseSuccessAct
import com.wt.meihekou.ui.fragment.tab.TabFoundFragment
import com.wt.meihekou.ui.fragment.tab.TabUserFragment
import com.wt.meihekou.utils.dialog.TipsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A person's page, the follows and fans lists, and the drafts of one's own page. */
class PersonalPageTest : ScreenTest() {

    /**
     * The user id travels as the "userId" extra, and get() hands back the started activity, so a
     * later call for another id opens a separate screen.
     */
    private fun page(userId: Int) = start(TiePersonalAct::class.java, Bundle().apply { putInt("userId", userId) }).get()

    private fun list(screen: Activity) = screen.view<RecyclerView>(R.id.recyclerView)

    /**
     * Builds one list of texts for each adapter position from 0 to itemCount, so an empty adapter
     * gives an empty list, and a missing adapter fails the test at the non-null assertion.
     */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { texts(list.row(it)) }

    private fun followButton(page: Activity) = page.view<TextView>(R.id.text_collection)

    /** Mine tab → my homepage → drafts. */
    private fun myDrafts(): TieDraftsAct {
        val home = start(HomeTabAct::class.java).get()
        click(home.view(R.id.tab_mine))
        // The fragment lookup only succeeds after the tab click has attached TabUserFragment;
        // first throws if no such fragment is attached.
        val mine = home.supportFragmentManager.fragments.first { it is TabUserFragment }.requireView()
        click(mine.findViewById(R.id.homepage_layout))
        val myPage = follow(home, TiePersonalAct::class.java).get()
        // One's own page hides the follow button, and the drafts entry is reached only from that
        // page.
        assertEquals(View.GONE, followButton(myPage).visibility)
        click(myPage.view(R.id.text_drafts))
        return follow(myPage, TieDraftsAct::class.java).get()
    }

    @Test
    fun aPersonsPostsAndLikedPosts() {
        login(1)
        val home = start(HomeTabAct::class.java).get()
        click(home.view(R.id.tab_found))
        val found = home.supportFragmentManager.fragments.first { it is TabFoundFragment }.requireView()
        // Row 1 is the second post in the Found list; its personal_layout opens that post author's
        // page.
        click(found.findViewById<RecyclerView>(R.id.recyclerView).row(1).findViewById(R.id.personal_layout))
        val page = follow(home, TiePersonalAct::class.java).get()
        // The first six texts in view-tree order are the name and the two counts with their
        // labels, followed by the follow-button text.
        assertEquals(listOf("山野小鹿", "1", "关注", "2", "粉丝", "互相关注"), texts(page.window.decorView).take(6))
        // it[0] is each row's first text, the post title, so this checks the order of posts.
        assertEquals(listOf("老街饭庄的锅包肉", "鸡冠山日出"), rows(list(page)).map { it[0] })

        page.view<XTabLayout>(R.id.xTabLayout).getTabAt(1)!!.select()
        // Selecting the second tab reloads the list, so settle must run before the rows are read
        // again.
        settle()
        assertEquals(listOf(listOf("山居小院一晚", "河畔旅人", "1")), rows(list(page)))
    }

    @Test
    fun followsAndFansLists() {
        login(1)
        val page = page(2)
        click(page.view(R.id.fans_layout))
        val fans = follow(page, TieFansAct::class.java).get()
        assertTrue(fans.shows("粉丝"))
        assertEquals(listOf(listOf("河畔旅人"), listOf("老街食客", "关注")), rows(list(fans)))
        // After the follow tap, the same row is read again, and only its second text is expected
        // to change.
        click(list(fans).row(1).findViewById(R.id.follow_layout))
        assertEquals(listOf("老街食客", "已关注"), rows(list(fans))[1])

        click(page.view(R.id.collection_layout))
        val follows = follow(page, TieFansAct::class.java).get()
        assertTrue(follows.shows("关注"))
        assertEquals(listOf(listOf("河畔旅人")), rows(list(follows)))
        // Starting user 3's page shows that the follow made on the fans list raised that user's
        // fans count to "1".
        assertEquals("1", page(3).view<TextView>(R.id.text_fans_num).text.toString())
    }

    @Test
    fun draftsListAndDelete() {
        login(1)
        val drafts = myDrafts()
        assertEquals(listOf(listOf("草稿：河边烧烤")), rows(list(drafts)))
        click(list(drafts).row(0).findViewById(R.id.img_delete))
        // The cast fails the test if the last dialog is not the confirm dialog.
        click((lastDialog() as TipsDialog).findViewById(R.id.tv_confirm))
        assertEquals("删除成功", lastToast())
        assertEquals(0, list(drafts).adapter!!.itemCount)
        // A fresh drafts screen shows emptyLayout once the only draft is gone.
        assertEquals(View.VISIBLE, myDrafts().view<View>(R.id.emptyLayout).visibility)
    }

    @Test
    fun aDraftRebuiltByTheSystemStillShowsIt() {
        login(1)
        val drafts = myDrafts()
        click(list(drafts).row(0).findViewById(R.id.itemLayout))
        // recreate() swaps the drafts-release activity for a rebuilt instance, so draft.get()
        // below reads the new one and the draft text has to be restored.
        val draft = follow(drafts, TieDraftsReleaseAct::class.java).recreate()
        settle()
        assertTrue(draft.get().shows("还没写完。"))
    }

    @Test
    fun publishADraft() {
        login(1)
        val drafts = myDrafts()
        click(list(drafts).row(0).findViewById(R.id.itemLayout))
        val draft = follow(drafts, TieDraftsReleaseAct::class.java).get()
        assertTrue(draft.shows("还没写完。") && draft.shows("河畔烧烤小馆"))
        click(draft.view(R.id.btn_release))
        assertEquals("发布成功", lastToast())
        val done = follow(draft, TieReleaseSuccessAct::class.java).get()
        click(done.view(R.id.text_details))
        val post = follow(done, TieDetailsAct::class.java).get()
        assertTrue(post.shows("还没写完。") && post.shows("河畔烧烤小馆"))
        // The published draft's title leads user 1's posts, ahead of the earlier post.
        assertEquals(listOf("草稿：河边烧烤", "山居小院一晚"), rows(list(page(1))).map { it[0] })
        assertEquals(0, list(myDrafts()).adapter!!.itemCount)
    }

    @Test
    fun theFollowButtonShowsHowWeFollowEachOther() {
        login(3)
        // Each page's button text reflects how user 3 and that page's owner follow each other;
        // logging in as 2 changes what page(1) shows.
        assertEquals("已关注", followButton(page(2)).text.toString())
        assertEquals("+ 关注", followButton(page(1)).text.toString())
        val mine = page(3)
        assertEquals(View.GONE, followButton(mine).visibility)
        assertEquals(View.VISIBLE, mine.view<View>(R.id.text_drafts).visibility)
        login(2)
        assertEquals("互相关注", followButton(page(1)).text.toString())
    }

    @Test
    fun followingWhenLoggedOutIsRefused() {
        // With no login call, the follow tap is expected to be refused, and the fans count stays
        // at "2".
        val page = page(2)
        assertEquals("+ 关注", followButton(page).text.toString())
        click(followButton(page))
        assertEquals("请先登录", lastToast())
        assertEquals("2", page.view<TextView>(R.id.text_fans_num).text.toString())
    }
}
