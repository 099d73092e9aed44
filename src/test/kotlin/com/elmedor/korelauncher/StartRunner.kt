package com.elmedor.korelauncher

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: starts MainActivity as Android starts a home app, prints the texts
 * on the screen and writes target/start.png; on a first start it then skips onboarding and does the
 * same for the home (target/home.png), with a few sample apps installed as a device has them.
 * `-Dkore.nav=settings` adds the kore_nav extra.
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
        // A device comes with apps; the first run's shelf and clock wait for a non-empty app list.
        listOf("Phone", "Messages", "Camera", "Mail", "Maps", "Music").forEach {
            installLauncherApp(ApplicationProvider.getApplicationContext(), "com.example.${it.lowercase()}", it)
        }
        System.getProperty("kore.nav")?.takeIf { it.isNotBlank() }?.let { intent.putExtra(MainActivity.EXTRA_NAV, it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Settings load from disk off the main thread; the root draws once they arrive.
        compose.waitUntil(10_000) { compose.onRoot().printToString().contains("Text") }
        show(activity, "start")
        if (runCatching { compose.onNodeWithText("Skip").assertExists() }.isSuccess) {
            compose.onNodeWithText("Skip").performClick()
            compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("Skip").assertDoesNotExist() }.isSuccess }
            show(activity, "home")
        }
    }

    private fun show(activity: Activity, name: String) {
        compose.waitForIdle()
        println(compose.onRoot().printToString())
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/$name.png")
    }
}
