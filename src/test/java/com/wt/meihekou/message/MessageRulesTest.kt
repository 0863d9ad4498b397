/*
 * Covers the message tab's guards and error paths: the login prompt for a guest, the empty state
 * of a user with no messages, the check on an empty reply, and the refusal of another user's
 * order. Each test logs in or not, drives the real screens and checks toasts, dialogs and
 * visibility.
 */
package com.wt.meihekou.message

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.ui.act.message.MessageCommentAct
import com.wt.meihekou.ui.act.message.MessageReplyListAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.act.user.UserLoginAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The rules and error paths that the message jobs rest on. */
class MessageRulesTest : ScreenTest() {

    @Test
    fun theTabAsksToLogInFirst() {
        val home = start(HomeTabAct::class.java).get()
        click(home.view(R.id.tab_msg))
        // Without a login the tab fragment is never added; instead a dialog asks to log in, and
        // its confirm button starts UserLoginAct.
        assertNull(home.supportFragmentManager.findFragmentByTag("3"))
        assertTrue(texts(lastDialog()!!.window!!.decorView).contains("您尚未登录，请前往登录"))
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        assertEquals(UserLoginAct::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun nothingToShowAndAnEmptyReply() {
        // User 4 has no messages, so the tab shows its empty text, hides the comment count and the
        // comment screen shows its empty view.
        login(4)
        val home = start(HomeTabAct::class.java).get()
        click(home.view(R.id.tab_msg))
        val tab = home.supportFragmentManager.findFragmentByTag("3")!!.requireView()
        assertTrue(texts(tab).contains("暂无消息"))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.text_comment_num).visibility)
        click(tab.findViewById(R.id.comment_layout))
        val none = follow(home, MessageCommentAct::class.java).get()
        assertEquals(View.VISIBLE, none.view<View>(R.id.message_empty).visibility)

        // Switching to user 1 and starting MessageCommentAct directly; sending an empty reply only
        // toasts and keeps the dialog open for input.
        login(1)
        val comments = start(MessageCommentAct::class.java).get()
        click(comments.view<RecyclerView>(R.id.recyclerView).row(0).findViewById(R.id.btn_reply))
        click(lastDialog()!!.findViewById(R.id.tv_reply))
        assertEquals("请输入回复内容", lastToast())
        assertTrue(lastDialog()!!.isShowing)
    }

    @Test
    fun theRepliesToAnotherUsersOrderAreRefused() {
        login(2)
        // Order 5 is not user 2's, so the screen toasts the server's error and its list stays
        // empty.
        val replies = start(MessageReplyListAct::class.java, Bundle().apply { putInt("orderId", 5) }).get()
        assertEquals("订单不存在", lastToast())
        assertEquals(0, replies.view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
