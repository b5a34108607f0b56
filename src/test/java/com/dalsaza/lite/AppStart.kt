/*
 * A Robolectric test used as a start command. It starts the API replacement, launches the main
 * activity, lays out the window at 1080x1920, prints the visible texts and draws the window into
 * target/screen.png. The server is stopped even when a step fails.
 */
package com.dalsaza.lite

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start command (see README): runs the app against the API replacement, prints its screen and saves a picture. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val server = TestApi.start()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The condition always holds, so this idles the main looper once, running work already
            // posted during startup.
            TestApi.await { true }
            val root = activity.window.decorView
            // Measuring and laying out at a fixed phone size gives every view a size before the
            // texts are printed and the window is drawn.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            println("Screen of ${activity.javaClass.simpleName}:")
            printTexts(root, "  ")
            val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture saved to target/screen.png")
        } finally {
            server.stop()
        }
    }

    private fun printTexts(view: View, indent: String) {
        // A hidden view ends the walk for its whole branch, so texts inside a GONE or INVISIBLE
        // parent are not printed, and empty TextViews are skipped as well.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(indent + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }
}
