package com.elmedor.korelauncher

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: starts MainActivity as Android starts a home app, prints the texts
 * on the screen and writes target/start.png. `-Dkore.nav=settings` adds the kore_nav extra.
 * Left out of the test run; run it alone with -Dtest=StartRunner.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartRunner {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_HOME)
            .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        System.getProperty("kore.nav")?.takeIf { it.isNotBlank() }?.let { intent.putExtra(MainActivity.EXTRA_NAV, it) }
        org.robolectric.Robolectric.buildActivity(MainActivity::class.java, intent).setup().let { controller ->
            // Settings load from disk off the main thread; the root draws once they arrive.
            compose.waitUntil(10_000) { compose.onRoot().printToString().contains("Text") }
            compose.waitForIdle()
            println(compose.onRoot().printToString())
            controller.get().let { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: target/start.png")
            }
        }
    }
}
