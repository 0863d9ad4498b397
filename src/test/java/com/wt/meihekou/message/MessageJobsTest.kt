/*
 * Drives HomeTabAct's message tab and the screens it opens, logged in as fixed users whose system
 * messages, comment notifications, likes and order replies come from the server behind ScreenTest.
 * Most tests start from messageTab, which logs in, opens the home screen and taps the message tab,
 * then read rows through the texts and row helpers. Read marks and replies are kept across tab
 * switches and logins, so later assertions in a test rest on the taps before them.
 */
package com.wt.meihekou.message

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.ui.act.message.MessageCommentAct
import com.wt.meihekou.ui.act.message.MessageReplyListAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.act.tie.TieDetailsAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The message tab and the screens it leads to. */
class MessageJobsTest : ScreenTest() {

    /** The message tab (3) of the home screen, logged in as [uid]; gives the tab's view. */
    private fun messageTab(uid: Int): Pair<HomeTabAct, View> {
        login(uid)
        val home = start(HomeTabAct::class.java).get()
        click(home.view(R.id.tab_msg))
        // The tab's fragment is looked up by the tag "3"; the !! makes the test fail at once if
        // the tab was never added.
        return home to home.supportFragmentManager.findFragmentByTag("3")!!.requireView()
    }

    private fun View.list(): RecyclerView = findViewById(R.id.recyclerView)

    @Test
    fun systemMessagesOneMarkedReadAndTheUnseenCommentCount() {
        val (home, tab) = messageTab(1)
        // User 1 has three system messages: the first is unread and carries the 新 mark, the third
        // has none, and the comment entry shows a count of 2.
        assertEquals(3, tab.list().adapter!!.itemCount)
        val first = tab.list().row(0)
        assertTrue(texts(first).containsAll(listOf("优惠券到账", "2024-05-05 10:00:00", "新")))
        assertFalse(texts(tab.list().row(2)).contains("新"))
        assertTrue(texts(tab.findViewById(R.id.comment_layout)).contains("2"))

        // Opening the first message clears its mark at once, and leaving and coming back to the
        // tab reloads the list without bringing it back, while the second message is still marked.
        click(first)
        assertFalse(texts(tab.list().row(0)).contains("新"))
        click(home.view(R.id.tab_mine))
        click(home.view(R.id.tab_msg))
        assertFalse(texts(tab.list().row(0)).contains("新"))
        assertTrue(texts(tab.list().row(1)).contains("新"))
    }

    @Test
    fun commentNotificationsAReplyAndThePostOfOne() {
        val (home, tab) = messageTab(1)
        click(tab.findViewById(R.id.comment_layout))
        val comments = follow(home, MessageCommentAct::class.java).get()
        val list = comments.view<RecyclerView>(R.id.recyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue(texts(list.row(0)).containsAll(listOf("山野小鹿", "拍得真好看", "山居小院一晚")))
        assertTrue(texts(list.row(1)).contains("回复河畔旅人：推荐锅包肉！"))

        // The post area of a notification opens TieDetailsAct with that post's id as the int extra
        // tieId, 4 here.
        click(list.row(0).findViewById(R.id.tie_layout))
        val post = shadowOf(comments).nextStartedActivity
        assertEquals(TieDetailsAct::class.java.name, post.component!!.className)
        assertEquals(4, post.getIntExtra("tieId", 0))

        // Reply opens a dialog addressed to the commenter; sending text shows a success toast and
        // closes the dialog.
        click(list.row(0).findViewById(R.id.btn_reply))
        val dialog = lastDialog()!!
        assertTrue(texts(dialog.window!!.decorView).contains("回复：山野小鹿"))
        dialog.findViewById<EditText>(R.id.text_message).setText("谢谢喜欢")
        click(dialog.findViewById(R.id.tv_reply))
        assertEquals("回复成功", lastToast())
        assertFalse(dialog.isShowing)

        // back on the tab the notifications count as seen; the one replied to sees the reply
        click(home.view(R.id.tab_mine))
        click(home.view(R.id.tab_msg))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.text_comment_num).visibility)
        // Logging in as user 2, the commenter, shows the reply at the top of their own comment
        // notifications, so the reply was kept by the server.
        val (home2, tab2) = messageTab(2)
        click(tab2.findViewById(R.id.comment_layout))
        val theirs = follow(home2, MessageCommentAct::class.java).get()
        assertTrue(texts(theirs.view<RecyclerView>(R.id.recyclerView).row(0)).contains("回复山野小鹿：谢谢喜欢"))
    }

    @Test
    fun theLikesOfMyPostAndMyComment() {
        val (home, tab) = messageTab(1)
        click(tab.findViewById(R.id.like_layout))
        val likes = follow(home, MessageCommentAct::class.java).get()
        assertTrue(likes.shows("赞"))
        val list = likes.view<RecyclerView>(R.id.recyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        val rows = (0 until 2).map { texts(list.row(it)) }
        assertTrue(rows.all { "山野小鹿" in it } && rows.any { "赞了你的动态" in it })
        assertTrue(rows.any { "赞了你的评论" in it && "河畔旅人：看着就好吃，周末去试试" in it })
        // Like rows hide the reply button as INVISIBLE, which keeps its space in the row, not
        // GONE.
        assertEquals(View.INVISIBLE, list.row(0).findViewById<View>(R.id.btn_reply).visibility)
    }

    @Test
    fun theRepliesToAnOrder() {
        login(1)
        // The reply list takes the order id as the int extra orderId; order 5 is user 1's, as the
        // refusal for user 2 shows.
        val replies = start(MessageReplyListAct::class.java, Bundle().apply { putInt("orderId", 5) }).get()
        val row = replies.view<RecyclerView>(R.id.recyclerView).row(0)
        assertTrue(texts(row).containsAll(listOf("山城老味道饭庄", "感谢您的评价，欢迎再次光临！", "2024-05-11 09:00:00")))
    }
}
