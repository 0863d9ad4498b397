package com.wt.meihekou.start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.server.StandInServer
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The start: runs the app under Robolectric, its host here, against the stand-in server of stubs/server.
 * It launches the manifest's launcher activity and, as a person would on a first launch, agrees to the
 * dialog and lets the countdown run to the home screen. For each screen it prints the activity and the
 * texts shown, and saves a picture under target/start/. Not part of the test run: the README's start
 * command runs it alone.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {
    /**
     * Relative to the working directory the run starts in.
     */
    private val out = File("target/start").apply { mkdirs() }
    private var shot = 0

    @Test
    fun start() {
        StandInServer.start()
        val context = RuntimeEnvironment.getApplication()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The class comes from the manifest's launch intent, so this runs whichever activity is
        // the launcher.
        val welcome = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher)
            .setup().get()
        settle()
        val agreement = ShadowDialog.getLatestDialog()
        show(welcome, agreement)
        // If there is no dialog or no tv_agree in it, the click is skipped and the run goes on.
        agreement?.findViewById<View>(id(welcome, "tv_agree"))?.performClick()
        settle()
        // Moves the main looper clock on by 4 seconds so that delayed work posted on it, such as a
        // countdown, can fire.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        settle()
        // Robolectric only records the started intent and creates no activity, hence the
        // buildActivity below.
        val next: Intent? = shadowOf(welcome).nextStartedActivity
        if (next == null) {
            println("The launcher opened no other screen.")
            return
        }
        val home = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        settle()
        show(home, null)
    }

    /**
     * Gives 0 for a name the app does not define.
     */
    private fun id(activity: Activity, name: String) = activity.resources.getIdentifier(name, "id", activity.packageName)

    /** Lets the requests to the stand-in server come back and the main looper run what they posted. */
    fun settle() {
        // 20 rounds of 50 ms, about a second of real time, let answers from other threads get
        // posted; the last idle runs what arrived during the final sleep.
        repeat(20) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    fun show(activity: Activity, dialog: Dialog?) {
        val root = (dialog?.window ?: activity.window).decorView
        println("== ${activity.javaClass.name}" + if (dialog != null) " with ${dialog.javaClass.simpleName}" else "")
        texts(root).forEach { println("   $it") }
        // A view that was never laid out has size 0, and createBitmap throws for a side of 0, so
        // each side is at least 1 px.
        val width = root.width.coerceAtLeast(1)
        val height = root.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // White first, so transparent areas come out white in the PNG.
        bitmap.eraseColor(Color.WHITE)
        root.draw(Canvas(bitmap))
        // The counter keeps the pictures in the order shown and stops a second picture of the same
        // activity from overwriting the first.
        val file = File(out, "${++shot}-${activity.javaClass.simpleName}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: ${file.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views are skipped along with all their children, for GONE and INVISIBLE alike.
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are left out.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
