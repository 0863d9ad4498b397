/*
 * Tests for publishing image and video posts and saving a draft, each reached from the Found tab's
 * release dialog. The @Before step logs in as user 1 and grants camera and storage permissions
 * before any screen opens. release opens the chosen form, pickCategory and addPhotos fill it as a
 * person would, and publish goes from the release tap through the success screen to the post
 * details. Results that a started screen would return, such as photo picker, shop, video list and
 * recorder results, are handed back by hand with receiveResult. deviceVideo sets up a MediaStore
 * provider, player info and a frame, so that the video list and the player see one video.
 */
package com.wt.meihekou.tie

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.stx.xhb.androidx.XBanner
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.ui.act.VideoAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.act.tie.TieDetailsAct
import com.wt.meihekou.ui.act.tie.TieDraftsAct
import com.wt.meihekou.ui.act.tie.TiePersonalAct
import com.wt.meihekou.ui.act.tie.TieReleaseImageAct
import com.wt.meihekou.ui.act.tie.TieReleaseSuccessAct
import com.wt.meihekou.ui.act.tie.TieReleaseVideoAct
import com.wt.meihekou.ui.act.tie.TieShopAct
import com.wt.meihekou.ui.act.tie.TieVideoListAct
import com.wt.meihekou.ui.fragment.tab.TabFoundFragment
import com.wt.meihekou.utils.bga.BGAPhotoPickerActivity
import com.wt.meihekou.utils.dialog.TipsDialog
import com.zhaoss.weixinrecorded.activity.VideoRecordedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Publishing posts from the Found tab: an image post, its draft, and a video post. */
class ReleasePostTest : ScreenTest() {

    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun loggedInWithPermissions() {
        // Runs before every test, so every form here is filled as user 1 and the permission
        // prompts are already granted.
        login(1)
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE")
    }

    /** Found tab → release → image or video. */
    private fun <T : Activity> release(choice: Int, type: Class<T>): T {
        // choice is the id of the dialog row, either img_layout or video_layout, and type is the
        // form screen that row is expected to open.
        val home = start(HomeTabAct::class.java).get()
        click(home.view(R.id.tab_found))
        click(home.supportFragmentManager.fragments.first { it is TabFoundFragment }.requireView().findViewById(R.id.img_release))
        click(lastDialog()!!.findViewById(choice))
        return follow(home, type).get()
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * text, or null when none matches.
     */
    private fun byText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { byText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Picks a row of the category picker that is showing, as a person turns the wheel and confirms. */
    private fun pickCategory(screen: Activity, title: String) {
        click(screen.view(R.id.brand_layout))
        // The picker is the most recent dialog, and its wheel is found by searching the dialog's
        // whole view tree.
        val picker = lastDialog()!!.window!!.decorView
        fun wheel(v: View): NumberPicker? =
            v as? NumberPicker ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { wheel(g.getChildAt(it)) } }
        // Sets the wheel to the position of title in its displayed values, the same state a
        // person's scroll would leave.
        wheel(picker)!!.apply { value = displayedValues.indexOf(title) }
        // Confirms by the button's label because it is found by text, not by id.
        click(byText(picker, "确定")!!)
    }

    /** A picture on the device, as the photo picker hands its path back. */
    private fun photo(name: String) = File(app.cacheDir, name).apply {
        // Each call rewrites the named file in the cache dir with the same small image and returns
        // its absolute path, which the picker result carries.
        writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR4nGM4QyJgGNUwqmH4agAAWfdkH59x6WsAAAAASUVORK5CYII=", 0))
    }.absolutePath

    /** Taps the add cell of the photo grid, chooses the album, and the picker returns [paths]. */
    private fun addPhotos(screen: Activity, vararg paths: String) {
        val grid = screen.view<RecyclerView>(R.id.snpl_photos)
        // The last grid cell is the add cell, so itemCount - 1 selects it; its first child takes
        // the tap.
        click((grid.row(grid.adapter!!.itemCount - 1) as ViewGroup).getChildAt(0))
        click(lastDialog()!!.findViewById(R.id.text_photo))
        // nextStartedActivity pops the queued intent, so this must be the first look after the
        // album choice.
        val picker = shadowOf(screen).nextStartedActivity
        assertEquals(BGAPhotoPickerActivity::class.java.name, picker.component!!.className)
        val picked = BGAPhotoPickerActivity.IntentBuilder(screen).selectedPhotos(arrayListOf(*paths)).build()
        // Delivers an OK result, built with the picker's own intent builder, to the form as though
        // the picker had returned paths, and settle lets the grid rebind.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked)
        settle()
    }

    private fun fillImagePost(screen: Activity) {
        screen.view<EditText>(R.id.edit_tie_title).setText("河边散步")
        screen.view<EditText>(R.id.edit_tie_content).setText("傍晚的河边很舒服")
        pickCategory(screen, "风景")
        // Photos are added last, after the category, so the grid count reflects exactly these two
        // paths.
        addPhotos(screen, photo("a.png"), photo("b.png"))
    }

    private fun publish(screen: Activity): Activity {
        // The right toolbar text is the publish button; the success toast must come before the
        // success screen is followed.
        click(screen.view(R.id.toolbar_right_text))
        assertEquals("发布成功", lastToast())
        val done = follow(screen, TieReleaseSuccessAct::class.java).get()
        click(done.view(R.id.text_details))
        return follow(done, TieDetailsAct::class.java).get()
    }

    /** The screens that [screen] started since the last look. */
    private fun started(screen: Activity) =
        generateSequence { shadowOf(screen).nextStartedActivity }.map { it.component?.className }.toList()

    /**
     * Counts the rows on user 1's own page, used to show that no post was added.
     */
    private fun myPosts() = start(TiePersonalAct::class.java, Bundle().apply { putInt("userId", 1) }).get()
        .view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount

    private fun drafts() = start(TieDraftsAct::class.java).get().view<RecyclerView>(R.id.recyclerView)

    @Test
    fun publishAnImagePost() {
        val screen = release(R.id.img_layout, TieReleaseImageAct::class.java)
        fillImagePost(screen)
        assertEquals("上传图片(2/9)", screen.view<TextView>(R.id.img_count).text.toString())
        click(screen.view(R.id.choose_product_layout))
        val shops = follow(screen, TieShopAct::class.java).get()
        click(shops.view<RecyclerView>(R.id.recyclerView).row(4).findViewById(R.id.itemLayout))
        // The shop screen does not return its result by itself, so its result code and intent are
        // passed to the form together with the intent that started it.
        shadowOf(screen).receiveResult(shops.intent, shadowOf(shops).resultCode, shadowOf(shops).resultIntent)
        assertTrue(screen.shows("海龙湖景区"))

        val post = publish(screen)
        for (text in listOf("河畔旅人", "傍晚的河边很舒服", "海龙湖景区", "景区", "共 0 条评论")) {
            assertTrue(text, post.shows(text))
        }
        // realCount 2 matches the two photos added in fillImagePost.
        assertEquals(2, post.view<XBanner>(R.id.xbanner).realCount)
    }

    @Test
    fun publishingAgainAfterAFailedReleaseSendsTheIdsOfThePhotosShown() {
        val screen = release(R.id.img_layout, TieReleaseImageAct::class.java)
        fillImagePost(screen)
        // The first release request to this path ends in the network-error toast, and the second
        // tap is expected to succeed.
        server.dropNext("/invitation/set_invitation")
        click(screen.view(R.id.toolbar_right_text))
        assertEquals("网络错误，请检查网络后重试", lastToast())
        click(screen.view(R.id.toolbar_right_text))
        assertEquals("发布成功", lastToast())
        // the photos are uploaded again, and the stand-in numbers the uploads in turn
        val sent = server.lastParams("/invitation/set_invitation")!!
        val cover = sent["icon"]!!
        // imgarr holds two consecutive ids starting at the cover id; for example, an icon of "5"
        // must come with "5,6".
        assertEquals("$cover,${cover.toInt() + 1}", sent["imgarr"])
    }

    @Test
    fun aPostOpenedByItsIdIsPublishedWithThePhotosItHad() {
        // Opening by "tieId" 1 loads that post's photos, which are counted as 2 of 9 before
        // anything is added.
        val screen = start(TieReleaseImageAct::class.java, Bundle().apply { putInt("tieId", 1) }).get()
        assertEquals("上传图片(2/9)", screen.view<TextView>(R.id.img_count).text.toString())
        click(screen.view(R.id.toolbar_right_text))
        assertEquals("发布成功", lastToast())
        val sent = server.lastParams("/invitation/set_invitation")!!
        // The loaded photos are sent as they are, with icon "1" and imgarr "1,2".
        assertEquals("1" to "1,2", sent["icon"] to sent["imgarr"])
    }

    @Test
    fun aPhotoTakenWhileThePickerIsRebuiltIsAdded() {
        val screen = release(R.id.img_layout, TieReleaseImageAct::class.java)
        val grid = screen.view<RecyclerView>(R.id.snpl_photos)
        click((grid.row(grid.adapter!!.itemCount - 1) as ViewGroup).getChildAt(0))
        click(lastDialog()!!.findViewById(R.id.text_camera))
        val pick = shadowOf(screen).nextStartedActivity
        // The picker is built from the intent the form started, so its result can later be
        // returned to the form.
        val picker = Robolectric.buildActivity(BGAPhotoPickerActivity::class.java, pick).setup()
        val camera = shadowOf(picker.get()).nextStartedActivityForResult
        // the camera app writes the photo where it was asked to, while the system rebuilds the picker
        val taken = app.contentResolver.query(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!,
            arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        File(taken).apply { parentFile!!.mkdirs() }.writeBytes(File(photo("c.png")).readBytes())
        picker.recreate()
        // The camera result is sent to the rebuilt picker instance with null data, so the photo
        // must be found through the output location.
        shadowOf(picker.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null)
        shadowOf(screen).receiveResult(pick, shadowOf(picker.get()).resultCode, shadowOf(picker.get()).resultIntent)
        settle()
        // One photo in the grid shows as 1 of 9.
        assertEquals("上传图片(1/9)", screen.view<TextView>(R.id.img_count).text.toString())
    }

    @Test
    fun saveAnImagePostAsADraft() {
        val screen = release(R.id.img_layout, TieReleaseImageAct::class.java)
        fillImagePost(screen)
        click(screen.view(R.id.toolbar_back))
        val ask = lastDialog() as TipsDialog
        // Leaving a filled form asks whether to save a draft; tv_confirm takes the save choice.
        assertTrue(texts(ask.window!!.decorView).containsAll(listOf("是否保存草稿", "不保存", "保存")))
        click(ask.findViewById(R.id.tv_confirm))
        assertEquals("已保存到草稿箱", lastToast())
        assertFalse(started(screen).contains(TieReleaseSuccessAct::class.java.name))
        val drafts = drafts()
        // The new draft is listed first, above the draft that already exists.
        assertEquals(listOf("河边散步", "草稿：河边烧烤"), (0..1).map { texts(drafts.row(it))[0] })
    }

    /** A video on the device: in MediaStore, readable by the player, with a first frame. */
    private fun deviceVideo(): String {
        // The file holds 64 bytes counting up from 0; only its path matters to the provider,
        // player and frame registrations.
        val path = File(app.cacheDir, "river.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }.absolutePath
        // Registers Videos under the "media" authority, so MediaStore queries in the video list
        // reach it.
        ShadowContentResolver.registerProviderInternal("media", Videos(path))
        // A 12000 ms duration, which the list shows as "00:12".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(12000, 0))
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(path), 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        return path
    }

    /**
     * Answers only queries whose uri contains "video/media", and returns null for the rest, with a
     * single row for the video at path.
     */
    class Videos(private val path: String) : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            if (uri.toString().contains("video/media")) MatrixCursor(projection).apply {
                val row = mapOf("_id" to 7, "_data" to path, "_display_name" to "river.mp4", "duration" to 12000)
                // Fills each requested column from row, leaving unknown columns null; a null
                // projection fails at the non-null assertion.
                addRow(projection!!.map { row[it] })
            } else null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /** Taps the video cell and takes [choice]: the recorder (text_camera) or the device's videos (text_photo). */
    private fun chooseVideo(screen: Activity, choice: Int) {
        click(screen.view(R.id.img_video))
        click(lastDialog()!!.findViewById(choice))
    }

    @Test
    fun publishAVideoPost() {
        val path = deviceVideo()
        val screen = release(R.id.video_layout, TieReleaseVideoAct::class.java)
        screen.view<EditText>(R.id.edit_tie_title).setText("湖边日落")
        pickCategory(screen, "风景")
        chooseVideo(screen, R.id.text_photo)
        val videos = follow(screen, TieVideoListAct::class.java).get()
        val list = videos.view<RecyclerView>(R.id.recyclerView)
        // The list fills after a delay, so this polls up to 101 times, sleeping 20 ms and settling
        // each round, and stops once any row exists; if none ever appears, row(0) fails.
        for (k in 0..100) {
            if (list.adapter!!.itemCount > 0) break
            Thread.sleep(20)
            settle()
        }
        assertEquals(listOf("00:12"), texts(list.row(0)))
        click(list.row(0).findViewById(R.id.itemLayout))
        click(videos.view(R.id.toolbar_right_text))
        // The video list's result is returned to the form by hand, after which the duration label
        // shows the chosen video's length.
        shadowOf(screen).receiveResult(videos.intent, shadowOf(videos).resultCode, shadowOf(videos).resultIntent)
        assertEquals("00:12", screen.view<TextView>(R.id.text_duration).text.toString())

        click(screen.view(R.id.img_video))
        // Tapping the chosen video opens the player with the device file's path as "videoUrl".
        assertEquals(path, follow(screen, VideoAct::class.java).intent.getStringExtra("videoUrl"))
        addPhotos(screen, photo("cover.png"))
        val post = publish(screen)
        assertTrue(post.shows("河畔旅人") && post.shows("湖边日落"))
    }

    @Test
    fun anImagePostNeedsEveryFieldBeforeAnythingIsSent() {
        val screen = release(R.id.img_layout, TieReleaseImageAct::class.java)
        val title = screen.view<EditText>(R.id.edit_tie_title)
        // Each step fills one more field, and the following publish tap must show the message for
        // the next field that is missing, in this order. Picking the 关注 row still counts as no
        // category, and a path to a file that does not exist gives its own message.
        val steps = listOf<Pair<() -> Unit, String>>(
            { } to "请输入标题",
            { title.setText("河边散步") } to "请输入正文",
            { screen.view<EditText>(R.id.edit_tie_content).setText("很舒服") } to "请选择分类",
            { pickCategory(screen, "关注") } to "请选择分类",
            { pickCategory(screen, "风景") } to "最少上传一张图片",
            { addPhotos(screen, File(app.cacheDir, "gone.png").absolutePath) } to "文件地址有误")
        for ((step, message) in steps) {
            step()
            click(screen.view(R.id.toolbar_right_text))
            assertEquals(message, lastToast())
        }
        // None of the refused taps started the success screen or added a post.
        assertFalse(started(screen).contains(TieReleaseSuccessAct::class.java.name))
        assertEquals(1, myPosts())

        // With the title emptied again, back finishes the form.
        title.setText("")
        click(screen.view(R.id.toolbar_back))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aVideoPostNeedsTitleCategoryCoverAndVideo() {
        val screen = release(R.id.video_layout, TieReleaseVideoAct::class.java)
        chooseVideo(screen, R.id.text_camera)
        val recorder = shadowOf(screen).nextStartedActivity
        assertEquals(VideoRecordedActivity::class.java.name, recorder.component!!.className)
        // A cancelled recording leaves video_duration hidden.
        shadowOf(screen).receiveResult(recorder, Activity.RESULT_CANCELED, null)
        assertEquals(View.GONE, screen.view<View>(R.id.video_duration).visibility)

        // The video form checks in order title, category, cover, then the video itself, and each
        // step below adds just the previously missing one.
        val steps = listOf<Pair<() -> Unit, String>>(
            { } to "请输入标题",
            { screen.view<EditText>(R.id.edit_tie_title).setText("湖边日落") } to "请选择分类",
            { pickCategory(screen, "风景") } to "请上传封面图片",
            { addPhotos(screen, photo("cover.png")) } to "请上传视频")
        for ((step, message) in steps) {
            step()
            click(screen.view(R.id.toolbar_right_text))
            assertEquals(message, lastToast())
        }
        assertFalse(started(screen).contains(TieReleaseSuccessAct::class.java.name))
        click(screen.view(R.id.toolbar_back))
        assertTrue(screen.isFinishing)
        // Leaving finishes the form without adding a post for user 1.
        assertEquals(1, myPosts())
    }
}
