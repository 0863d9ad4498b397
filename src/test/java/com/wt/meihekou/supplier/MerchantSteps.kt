/*
 * Holds steps shared by the merchant tests, written as ScreenTest extensions so they can use its
 * click, lastDialog and settle. tap finds the first visible TextView whose text matches exactly,
 * searching depth first, and taps its nearest clickable ancestor. pickPhoto carries out a whole
 * album pick: it adds an image to MediaStore, writes the bytes to the file the provider names,
 * runs the picker on the intent the form started, and gives the picker's result back to the form.
 */
package com.wt.meihekou.supplier

import android.app.Activity
import android.content.ContentValues
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.utils.bga.BGAPhotoPickerActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Base64

/** A 1x1 PNG. */
val PNG: ByteArray = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")

/** Taps the first shown text [text] under [root] (or the tappable view around it). */
fun ScreenTest.tap(root: View, text: String) {
    // A view inside a hidden parent is never found, because shown stops at any view that isn't
    // VISIBLE.
    var v: View = shown(root, text) ?: throw AssertionError("no \"$text\" shown")
    // If no ancestor is clickable, the climb ends at the root, and the root is clicked.
    while (!v.isClickable && v.parent is View) v = v.parent as View
    click(v)
}

/** A spend record's 消费总额, 折后金额 and 实付金额. */
fun amounts(row: View) =
    listOf(R.id.text_total_price, R.id.text_after_price, R.id.text_pay_price).map { row.findViewById<TextView>(it).text.toString() }

private fun shown(root: View, text: String): View? = when {
    root.visibility != View.VISIBLE -> null
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { shown(root.getChildAt(it), text) }.firstOrNull()
    else -> null
}

private fun grid(v: View): RecyclerView? = when (v) {
    is RecyclerView -> v
    is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { grid(v.getChildAt(it)) }.firstOrNull()
    else -> null
}

/** Taps the picture [slot] of [form], chooses the album, puts a photo of [bytes] there, picks it and taps 完成. */
fun ScreenTest.pickPhoto(form: Activity, slot: Int, bytes: ByteArray = PNG) {
    click(form.findViewById(slot))
    click(lastDialog()!!.findViewById(R.id.text_photo))
    // The picker is not started for the test. The intent the form sent is taken here and used to
    // build the picker below.
    val pick = shadowOf(form).nextStartedActivity
    val photo = form.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    })!!
    val path = form.contentResolver.query(photo, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!
        .use { it.moveToFirst(); it.getString(0) }
    // The insert only adds a row, so the file at its DATA path is written here for the picker to
    // list. ByteArray(0) leaves a zero-byte photo.
    File(path).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
    val picker = Robolectric.buildActivity(BGAPhotoPickerActivity::class.java, pick).setup().get()
    // The one photo written is the first row of the picker's grid.
    click(grid(picker.window.decorView)!!.row(0))
    tap(picker.window.decorView, "完成(1/1)")
    shadowOf(form).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    settle()
}
