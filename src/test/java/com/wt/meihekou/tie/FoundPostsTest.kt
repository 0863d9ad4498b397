/*
 * Tests the Found tab's posts from end to end under Robolectric. It covers the list and its
 * category tabs, paging, the post search with its history, and a post's details screen. On that
 * screen it checks the follow, like, comment, reply, delete and share actions. Small helpers reach
 * the tab's fragment view, read each row's first text as its title, open a post by id and send
 * text through an input dialog. Actions are checked on the screen that ran them and again on a
 * freshly opened post, so the change must also reach the server. Users are chosen with login
 * before a screen opens.
 */
package com.wt.meihekou.tie

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.androidkun.xtablayout.XTabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.act.tie.CommentAct
import com.wt.meihekou.ui.act.tie.TieDetailsAct
import com.wt.meihekou.ui.act.tie.TieListAct
import com.wt.meihekou.ui.act.tie.TiePersonalAct
import com.wt.meihekou.ui.act.tie.TieSearchAct
import com.wt.meihekou.ui.act.user.UserLoginAct
import com.wt.meihekou.ui.fragment.tab.TabFoundFragment
import com.wt.meihekou.utils.dialog.CommentReplyDialog
import com.wt.meihekou.utils.dialog.InputDialog
import com.wt.meihekou.utils.dialog.TieShareDialog
import com.wt.meihekou.utils.dialog.TipsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Posts from the Found tab: the lists, search, a post's details and what a person does there. */
class FoundPostsTest : ScreenTest() {

    /**
     * Opens the Found tab and returns the root view of its TabFoundFragment; first throws if that
     * fragment is not attached.
     */
    private fun foundTab(home: HomeTabAct): View {
        click(home.view(R.id.tab_found))
        return home.supportFragmentManager.fragments.first { it is TabFoundFragment }.requireView()
    }

    /**
     * Each row's first text is taken as its title, in adapter order.
     */
    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { texts(list.row(it))[0] }

    /**
     * Returns the first row whose title matches; first throws if none does, which fails the test.
     */
    private fun rowOf(found: View, title: String): View {
        val list = found.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.adapter!!.itemCount).map { list.row(it) }.first { texts(it)[0] == title }
    }

    /**
     * Opens a post's details screen directly by its id, without going through the list.
     */
    private fun details(tieId: Int) = start(TieDetailsAct::class.java, Bundle().apply { putInt("tieId", tieId) }).get()

    private fun comments(details: Activity) = details.view<RecyclerView>(R.id.recyclerView)

    /** The post's like button (a comment row has a like button of the same id). */
    private fun likeButton(details: Activity) = details.view<View>(R.id.text_fabulous_num).parent as View

    private fun send(dialog: InputDialog, text: String) {
        dialog.findViewById<EditText>(R.id.et_send_content).setText(text)
        click(dialog.findViewById(R.id.img_send))
    }

    /**
     * Clicks the confirm button of the latest dialog; the cast fails the test if that dialog is
     * missing or is not a TipsDialog.
     */
    private fun confirm() = click((lastDialog() as TipsDialog).findViewById(R.id.tv_confirm))

    @Test
    fun browsePostsByCategory() {
        val found = foundTab(start(HomeTabAct::class.java).get())
        val list = found.findViewById<RecyclerView>(R.id.recyclerView)
        // The first page holds ten posts, in this order.
        assertEquals(listOf("山居小院一晚", "老街饭庄的锅包肉", "鸡冠山日出", "海龙湖划船", "饭庄新菜上线",
            "湖畔垂钓", "秋日稻田", "雪后山林", "古镇夜景", "荷塘月色"), titles(list))

        // Tab index 2 is the third tab, 美食 in the order checked below, which keeps only its two
        // posts.
        found.findViewById<XTabLayout>(R.id.xTabLayout).getTabAt(2)!!.select()
        settle()
        assertTrue(texts(found).containsAll(listOf("推荐", "关注", "美食", "风景", "住宿")))
        assertEquals(listOf("老街饭庄的锅包肉", "饭庄新菜上线"), titles(list))
    }

    @Test
    fun loadMoreAppendsTheNextPageAndPullingDownReloadsTheFirst() {
        val found = foundTab(start(HomeTabAct::class.java).get())
        val list = found.findViewById<RecyclerView>(R.id.recyclerView)
        val refresh = found.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        assertEquals(10, list.adapter!!.itemCount)

        // each pull runs the footer's or header's animation before its listener
        refresh.autoLoadMore()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        settle()
        // page is sent as a string; "2" means the list asked for the page after the first.
        assertEquals("2", server.lastParams("/Invitation/get_invitation")!!["page"])
        assertEquals(11, list.adapter!!.itemCount)
        // A second page of one post is appended at the end while the first post stays in place: 10
        // rows become 11.
        assertEquals(listOf("山居小院一晚", "林间小路"), listOf(titles(list).first(), titles(list).last()))

        // Lets the footer finish before the header pull starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        refresh.autoRefresh()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        settle()
        assertEquals("1", server.lastParams("/Invitation/get_invitation")!!["page"])
        // Pulling down asks for page 1 and replaces the list, dropping the appended post: 11 rows
        // back to 10.
        assertEquals(10, list.adapter!!.itemCount)
    }

    @Test
    fun theCategoryNamesShowInTheTabRow() {
        val found = foundTab(start(HomeTabAct::class.java).get())
        val row = found.findViewById<XTabLayout>(R.id.xTabLayout)
        val name = row.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.text_title)
        assertEquals("推荐", name.text.toString())
        val rowTop = IntArray(2).also { row.getLocationInWindow(it) }[1]
        val nameTop = IntArray(2).also { name.getLocationInWindow(it) }[1]
        // Window coordinates are compared, so the name's bottom edge must fall inside the row; a
        // zero height or a name pushed below the row fails.
        assertTrue(name.height > 0 && nameTop + name.height <= rowTop + row.height)
    }

    @Test
    fun searchWithHotWordsAndHistory() {
        val home = start(HomeTabAct::class.java).get()
        click(foundTab(home).findViewById(R.id.search_layout))
        val search = follow(home, TieSearchAct::class.java).get()
        val hot = search.view<ViewGroup>(R.id.hot_flexbox)
        assertEquals(listOf("锅包肉", "日出"), texts(hot))

        // The first hot word is clicked directly as the flexbox's first child.
        click(hot.getChildAt(0))
        val byHotWord = follow(search, TieListAct::class.java).get()
        assertEquals(listOf("老街饭庄的锅包肉"), titles(byHotWord.view(R.id.recyclerView)))
        val words = search.view<EditText>(R.id.text_search_words)
        // Two typed searches follow. The history must then hold 锅包肉 only once, moved ahead of 日出,
        // even though 锅包肉 was first searched through the hot word.
        for (word in listOf("日出", "锅包肉")) {
            words.setText(word)
            words.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            settle()
        }
        val byTyping = follow(search, TieListAct::class.java).get()
        assertEquals(listOf("老街饭庄的锅包肉"), titles(byTyping.view(R.id.recyclerView)))
        // Delivering the cancelled result brings the search screen back, and it redraws its
        // history.
        shadowOf(search).receiveResult(byTyping.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("锅包肉", "日出"), texts(search.view(R.id.record_flexbox)))

        click(search.view(R.id.text_clear))
        assertEquals(emptyList<String>(), texts(search.view(R.id.record_flexbox)))
    }

    @Test
    fun imageAndVideoPostDetails() {
        val home = start(HomeTabAct::class.java).get()
        val found = foundTab(home)
        click(rowOf(found, "老街饭庄的锅包肉").findViewById(R.id.itemLayout))
        val image = follow(home, TieDetailsAct::class.java).get()
        // Checks the author, the content, the linked store, the comment count, a comment and the
        // link to its reply.
        for (text in listOf("山野小鹿", "外酥里嫩，酸甜刚好，推荐给大家。", "山城老味道饭庄", "共 1 条评论", "看着就好吃，周末去试试", "查看1条回复")) {
            assertTrue(text, image.shows(text))
        }

        click(rowOf(found, "鸡冠山日出").findViewById(R.id.itemLayout))
        val video = follow(home, TieDetailsAct::class.java).get()
        assertTrue(video.shows("山野小鹿") && video.shows("鸡冠山日出") && video.shows("鸡冠山景区"))
        // Opening the video post raises this toast about the network, read as the latest toast.
        assertEquals("当前为非Wi-Fi环境，请注意流量消耗", lastToast())
    }

    @Test
    fun aPostRebuiltByTheSystemStillShowsIt() {
        for ((tieId, text) in listOf(1 to "外酥里嫩，酸甜刚好，推荐给大家。", 2 to "鸡冠山日出")) {
            // Posts 1 and 2 are the image and video posts; each is rebuilt and must still show its
            // text.
            val screen = start(TieDetailsAct::class.java, Bundle().apply { putInt("tieId", tieId) }).recreate()
            settle()
            assertTrue(text, screen.get().shows(text))
        }
    }

    @Test
    fun leavingAVideoPostReleasesThePlayerWithoutACrash() {
        val screen = start(TieDetailsAct::class.java, Bundle().apply { putInt("tieId", 2) })
        assertTrue(screen.get().shows("鸡冠山日出"))
        // pause, stop and destroy run in lifecycle order, so the player is released on the way
        // out; any exception thrown there fails the test.
        screen.pause().stop().destroy()
        settle()
        assertTrue(screen.get().isDestroyed)
    }

    @Test
    fun followTheAuthor() {
        login(1)
        val post = details(6)
        val followButton = post.view<TextView>(R.id.text_collection)
        assertEquals("+ 关注", followButton.text.toString())
        click(followButton)
        // The label switches once the follow succeeds.
        assertEquals("已关注", followButton.text.toString())

        click(post.view(R.id.img_header))
        val author = follow(post, TiePersonalAct::class.java).get()
        assertEquals("已关注", author.view<TextView>(R.id.text_collection).text.toString())
        // The author page must agree, and its follower count of 1 comes from the follow just made.
        assertEquals("1", author.view<TextView>(R.id.text_fans_num).text.toString())
    }

    @Test
    fun likeAPostAndAComment() {
        login(3)
        val post = details(4)
        assertEquals("1", post.view<TextView>(R.id.text_fabulous_num).text.toString())
        click(likeButton(post))
        // The like count rises from 1 to 2 on the same screen.
        assertEquals("2", post.view<TextView>(R.id.text_fabulous_num).text.toString())

        assertTrue(texts(comments(post).row(0)).contains("赞"))
        click(comments(post).row(0).findViewById(R.id.fabulous_layout))
        // Once liked, the comment's 赞 label is replaced by its count, giving author, 1, content.
        assertEquals(listOf("山野小鹿", "1", "拍得真好看"), texts(comments(post).row(0)).take(3))
    }

    @Test
    fun commentOnAPost() {
        login(3)
        val post = details(4)
        click(post.view(R.id.text_add_comment))
        send(lastDialog() as InputDialog, "院子真安静")
        assertEquals("评论成功", lastToast())
        assertTrue(post.shows("共 2 条评论"))
        // The new comment goes on top, so row 0 holds it under the logged-in user's name.
        assertEquals(listOf("老街食客", "赞", "院子真安静"), texts(comments(post).row(0)).take(3))

        click(post.view(R.id.text_comment_total))
        val all = follow(post, CommentAct::class.java).get()
        // The comment list shows the same two comments, newest first; the third text of each row
        // is its content.
        assertEquals(listOf("院子真安静", "拍得真好看"), (0..1).map { texts(all.view<RecyclerView>(R.id.recyclerView).row(it))[2] })
    }

    @Test
    fun aCommentsRepliesAndReplying() {
        login(1)
        val post = details(1)
        click(comments(post).row(0).findViewById(R.id.text_reply_num))
        val thread = lastDialog() as CommentReplyDialog
        val replies = thread.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(texts(thread.window!!.decorView).contains("看着就好吃，周末去试试"))
        // A reply's third text names the user it answers; this one answers 河畔旅人.
        assertEquals("回复 河畔旅人：推荐锅包肉！", texts(replies.row(0))[2])

        click(replies.row(0).findViewById(R.id.text_reply_btn))
        send(lastDialog() as InputDialog, "谢谢推荐")
        assertEquals("回复成功", lastToast())
        assertEquals(2, replies.adapter!!.itemCount)
        // The new reply is added below the first one and answers the author of the reply it was
        // sent from.
        assertEquals(listOf("河畔旅人", "赞", "回复 山野小鹿：谢谢推荐"), texts(replies.row(1)).take(3))

        click(replies.row(1).findViewById(R.id.img_delete))
        confirm()
        assertEquals("删除成功", lastToast())
        // Deleting asks for confirmation first; then the thread drops back to one reply.
        assertEquals(1, replies.adapter!!.itemCount)
    }

    @Test
    fun theCommentRowsOfTheDetailsAndOfTheCommentListAct() {
        login(1)
        val post = details(4)
        click(comments(post).row(0).findViewById(R.id.text_reply_btn))
        assertTrue(texts((lastDialog() as CommentReplyDialog).window!!.decorView).contains("拍得真好看"))
        click(comments(post).row(0).findViewById(R.id.img_head))
        // The comment author's avatar opens their profile with userId 2.
        assertEquals(2, follow(post, TiePersonalAct::class.java).intent.getIntExtra("userId", -1))

        click(post.view(R.id.text_comment_total))
        val all = follow(post, CommentAct::class.java).get()
        val rows = all.view<RecyclerView>(R.id.recyclerView)
        click(rows.row(0).findViewById(R.id.fabulous_layout))
        assertEquals(listOf("山野小鹿", "1", "拍得真好看"), texts(rows.row(0)).take(3))
        click(rows.row(0).findViewById(R.id.text_reply_btn))
        assertTrue(texts((lastDialog() as CommentReplyDialog).window!!.decorView).contains("拍得真好看"))
        click(rows.row(0).findViewById(R.id.text_username))
        assertEquals(2, follow(all, TiePersonalAct::class.java).intent.getIntExtra("userId", -1))

        click(all.view(R.id.text_send_content))
        send(lastDialog() as InputDialog, "谢谢")
        // After sending, the new comment is row 0, giving [谢谢, 拍得真好看]; deleting row 0 leaves only
        // 拍得真好看.
        click(rows.row(0).findViewById(R.id.img_delete))
        confirm()
        assertEquals("删除成功", lastToast())
        assertEquals(listOf("拍得真好看"), (0 until rows.adapter!!.itemCount).map { texts(rows.row(it))[2] })
    }

    @Test
    fun deleteMyComment() {
        login(1)
        val post = details(1)
        click(comments(post).row(0).findViewById(R.id.img_delete))
        confirm()
        assertEquals("删除成功", lastToast())
        assertTrue(post.shows("共 0 条评论") && post.shows("暂无评论，快来抢沙发吧~"))
        // A freshly opened screen confirms that the deletion reached the server.
        assertTrue(details(1).shows("共 0 条评论"))
    }

    @Test
    fun deleteMyPost() {
        login(1)
        val post = details(4)
        click(post.view<View>(R.id.titlebar).findViewById(R.id.img_delete))
        confirm()
        assertEquals("删除成功", lastToast())
        // The screen sets result code 9999 for the screen that started it.
        assertEquals(9999, shadowOf(post).resultCode)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Finishing happens after a delay, so the looper is first idled for a second.
        assertTrue(post.isFinishing)

        val list = foundTab(start(HomeTabAct::class.java).get()).findViewById<RecyclerView>(R.id.recyclerView)
        // A fresh Found tab no longer lists the deleted post's title.
        assertFalse(titles(list).contains("山居小院一晚"))
    }

    @Test
    fun openTheStoreOfAPost() {
        val post = details(4)
        click(post.view(R.id.shop_layout))
        val store = follow(post, StoreDetailsAct::class.java)
        // The post's linked store is passed as storeId 7.
        assertEquals(7, store.intent.getIntExtra("storeId", -1))
        assertTrue(store.get().shows("山居小院民宿"))
    }

    @Test
    fun shareAPostGoesNowhereWithoutWeChatOrQQ() {
        val post = details(4)
        for (target in listOf(R.id.wx_layout, R.id.circle_layout, R.id.qq_layout)) {
            click(post.view(R.id.img_share))
            val share = lastDialog() as TieShareDialog
            click(share.findViewById(target))
            // Each of the three targets closes the share dialog.
            assertFalse(share.isShowing)
        }
        // Nothing was started, no toast was shown, and the post screen stays open.
        assertNull(shadowOf(post).nextStartedActivity)
        assertNull(lastToast())
        assertFalse(post.isFinishing)
    }

    @Test
    fun withoutLoginTheActionsAskToLogInAndSendNothing() {
        val home = start(HomeTabAct::class.java).get()
        click(foundTab(home).findViewById(R.id.img_release))
        val ask = lastDialog() as TipsDialog
        // The release button asks a logged-out user to log in, and confirming opens the login
        // screen.
        assertEquals("您尚未登录，请前往登录", ask.findViewById<TextView>(R.id.tv_tips).text.toString())
        assertEquals("去登录", ask.findViewById<TextView>(R.id.tv_confirm).text.toString())
        click(ask.findViewById(R.id.tv_confirm))
        assertEquals(UserLoginAct::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        val post = details(4)
        // Follow, like, add comment and the comment list each ask the user to log in; each prompt
        // is cancelled.
        for (action in listOf(post.view(R.id.text_collection), likeButton(post), post.view(R.id.text_add_comment), post.view(R.id.text_comment_total))) {
            click(action)
            val dialog = lastDialog() as TipsDialog
            assertEquals("您尚未登录，请前往登录", dialog.findViewById<TextView>(R.id.tv_tips).text.toString())
            click(dialog.findViewById(R.id.tv_cancel))
        }
        // generateSequence drains the started intents until null, so none of the cancelled actions
        // may have opened the comment list.
        assertFalse(generateSequence { shadowOf(post).nextStartedActivity }.any { it.component?.className == CommentAct::class.java.name })
        // A new screen still shows one comment, and the original screen still shows one like, so
        // nothing was sent.
        assertTrue(details(4).shows("共 1 条评论") && post.view<TextView>(R.id.text_fabulous_num).text.toString() == "1")
    }

    @Test
    fun blankCommentsAndRepliesAreNotSent() {
        login(1)
        val post = details(1)
        click(post.view(R.id.text_add_comment))
        val input = lastDialog() as InputDialog
        send(input, "   ")
        assertEquals("请输入内容", lastToast())
        // A comment made only of spaces is refused, and the input dialog stays open.
        assertTrue(input.isShowing)

        click(comments(post).row(0).findViewById(R.id.text_reply_num))
        val thread = lastDialog() as CommentReplyDialog
        // Reset so that the next toast check cannot pass on the identical earlier message.
        ShadowToast.reset()
        click(thread.findViewById(R.id.btn_comment_reply))
        assertEquals("请输入内容", lastToast())
        // The thread still holds its one reply.
        assertEquals(1, thread.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        click(post.view(R.id.text_comment_total))
        val all = follow(post, CommentAct::class.java).get()
        ShadowToast.reset()
        click(all.view(R.id.img_send))
        assertEquals("请输入内容", lastToast())
        // Reopening the post still shows one comment, so none of the blank sends reached the
        // server.
        assertTrue(details(1).shows("共 1 条评论"))
    }

    @Test
    fun refusedAnswersShowTheirMessage() {
        val loggedOut = details(4)
        click(comments(loggedOut).row(0).findViewById(R.id.fabulous_layout))
        // Liking a comment while logged out ends in this message and leaves the row unchanged.
        assertEquals("请先登录", lastToast())
        assertTrue(texts(comments(loggedOut).row(0)).contains("赞"))

        login(1)
        val open = details(4)
        val other = details(4)
        // A second screen deletes the post while the first stays open, so the first then comments
        // on a post that no longer exists.
        click(other.view<View>(R.id.titlebar).findViewById(R.id.img_delete))
        click((lastDialog() as TipsDialog).findViewById(R.id.tv_confirm))
        click(open.view(R.id.text_add_comment))
        send(lastDialog() as InputDialog, "还在吗")
        assertEquals("帖子不存在或已删除", lastToast())

        ShadowToast.reset()
        val gone = details(4)
        // Opening the deleted post shows the same message and neither its title nor its content.
        assertEquals("帖子不存在或已删除", lastToast())
        assertFalse(gone.shows("山居小院一晚") || gone.shows("安静的小院"))
    }

    @Test
    fun searchIgnoresBlankWordsAndShowsTheTenNewestRecords() {
        val search = start(TieSearchAct::class.java).get()
        val words = search.view<EditText>(R.id.text_search_words)
        words.setText("   ")
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle()
        // A blank search starts no results screen.
        assertNull(shadowOf(search).nextStartedActivity)
        for (n in 1..12) {
            words.setText("词$n")
            // Twelve searches run back to back, without settling in between.
            words.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        val again = start(TieSearchAct::class.java).get()
        // Only the ten newest remain, newest first: 词12 down to 词3, with 词1 and 词2 dropped.
        assertEquals((12 downTo 3).map { "词$it" }, texts(again.view(R.id.record_flexbox)))
    }
}
