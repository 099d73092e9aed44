package com.elmedor.korelauncher.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.resetViewModelFactory
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Picked images from the app's start: the share screen's saved card, custom icons on home and in the
 * drawer, picked from Custom icons or an app's menu; and the screens over home, drawn on the app's background.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@OptIn(ExperimentalTestApi::class)
class ImagesTest {
    // A standard test dispatcher resumes the screens' coroutines on the main thread after their IO
    // work, as the app's main dispatcher does (the default unconfined one stays on the IO thread,
    // where Save's toast can't be shown).
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())
    private val context = ApplicationProvider.getApplicationContext<KoreApp>()
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun finish() {
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the launcher on the screen [nav] names, past the first-start prompts. */
    private fun start(nav: String): ActivityController<MainActivity> {
        resetViewModelFactory()
        io { context.settingsRepository.run { setOnboardingComplete(true); setA11yDisclosureShown(true) } }
        val intent = Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, nav)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller = it }
    }

    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Clicks [node], which opens the photo picker, and answers the picker with a red PNG of [w] x [h]. */
    private fun pickRedImage(node: SemanticsNodeInteraction, w: Int, h: Int) {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val uri = Uri.parse("content://media/picker/${System.nanoTime()}.png")
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { png.inputStream() }
        node.performClick()
        compose.waitForIdle()
        val activity = shadowOf(controller!!.get())
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun isRed(pixel: Int) = Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60

    /** The window as drawn now. */
    private fun screen(): Bitmap {
        compose.waitForIdle()
        val view = controller!!.get().window.decorView
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /** Whether the icon by [label]'s last node (the drawer's over home's), above or below it, shows red. */
    private fun iconIsRed(label: String): Boolean {
        val screen = screen()
        val box = compose.onAllNodesWithText(label).fetchSemanticsNodes().last().boundsInRoot
        val rows = (box.top.toInt() - 200).coerceAtLeast(0)..(box.bottom.toInt() + 200).coerceAtMost(screen.height - 1)
        return rows.step(10).any { y -> (box.left.toInt() until box.right.toInt()).any { x -> isRed(screen.getPixel(x, y)) } }
    }

    private fun nav(to: String) = controller!!.newIntent(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, to))

    @Test
    fun savedCardShowsThePickedScreenshotAndLandsInTheGallery() {
        start(NAV_SHARE_HOME)
        compose.waitUntil(10_000) { has(context.getString(R.string.share_home_add)) }
        pickRedImage(compose.onNodeWithText(context.getString(R.string.share_home_add)), 120, 260)
        compose.onNodeWithText(context.getString(R.string.share_home_save)).performClick()
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals(context.getString(R.string.share_home_saved), ShadowToast.getTextOfLatestToast())
        // The gallery row is published (no longer pending) and holds the card, the screenshot at its centre.
        val published = shadowOf(context.contentResolver).updateStatements.single()
        assertEquals(0, published.contentValues.getAsInteger(MediaStore.Images.Media.IS_PENDING))
        val card = context.contentResolver.openInputStream(published.uri)!!.use(BitmapFactory::decodeStream)
        assertTrue(isRed(card.getPixel(card.width / 2, card.height / 2)))
    }

    @Test
    fun savedCardBlursTheWallpaperAsThePreviewDoes() {
        // A wallpaper as big as the card, black above y = 810 and white below it.
        val file = File(context.filesDir, "wallpaper.png")
        val wallpaper = Bitmap.createBitmap(1080, 1620, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        Canvas(wallpaper).drawRect(0f, 0f, 1080f, 810f, Paint().apply { color = Color.BLACK })
        file.outputStream().use { wallpaper.compress(Bitmap.CompressFormat.PNG, 100, it) }
        io { context.settingsRepository.setImageBackground(Uri.fromFile(file).toString()) }
        start(NAV_SHARE_HOME)
        compose.waitUntil(10_000) { has(context.getString(R.string.share_home_use_wallpaper)) }
        compose.onNodeWithText(context.getString(R.string.share_home_use_wallpaper)).performClick()
        pickRedImage(compose.onNodeWithText(context.getString(R.string.share_home_add)), 120, 260)
        compose.onNodeWithText(context.getString(R.string.share_home_save)).performClick()
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        val published = shadowOf(context.contentResolver).updateStatements.single()
        val card = context.contentResolver.openInputStream(published.uri)!!.use(BitmapFactory::decodeStream)
        // Left of the phone, a blurred edge fades over many rows; a sharp one jumps within a row or two.
        val shades = (760..860).count { y -> Color.red(card.getPixel(100, y)) in 30..150 }
        assertTrue("in-between shades: $shades", shades >= 10)
    }

    @Test
    fun customIconPickedForTwoAppsIsDrawnOnHomeAndInTheDrawer() {
        installLauncherApp(context, "com.x.mail", "Mail")
        installLauncherApp(context, "com.x.camera", "Camera")
        io {
            context.homeRepository.resetLayout()
            context.homeRepository.pin("com.x.mail/com.x.mail.Main", 4, 6)
            context.homeRepository.pin("com.x.camera/com.x.camera.Main", 4, 6)
        }
        val controller = start(NAV_CUSTOM_ICONS)
        val pick = context.getString(R.string.custom_icon_pick)
        compose.waitUntil(30_000) { compose.onAllNodesWithText(pick).fetchSemanticsNodes().size == 2 }
        pickRedImage(compose.onAllNodesWithText(pick)[0], 96, 96)
        pickRedImage(compose.onAllNodesWithText(pick)[1], 96, 96)
        compose.waitUntil(10_000) { compose.onAllNodesWithText(context.getString(R.string.custom_icon_reset)).fetchSemanticsNodes().size == 2 }

        for (nav in listOf("home", NAV_DRAWER)) {
            controller.newIntent(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, nav))
            compose.waitUntil(10_000) { !has(pick) && has("Mail") && has("Camera") }
            compose.waitForIdle()
            val view = controller.get().window.decorView
            val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
            for (label in listOf("Mail", "Camera")) {
                // The icon stands above its label.
                val box = compose.onAllNodesWithText(label).fetchSemanticsNodes().last().boundsInRoot
                val above = (box.left.toInt() until box.right.toInt()).map { x -> screen.getPixel(x, (box.top - 30).toInt().coerceAtLeast(0)) }
                assertTrue("$nav $label", above.any(::isRed))
            }
        }
    }

    /** A long press on an app, on home and in the drawer, picks an image as its icon, then resets it. */
    @Test
    fun appMenusOnHomeAndInTheDrawerPickAndResetTheIcon() {
        installLauncherApp(context, "com.x.mail", "Mail")
        io {
            context.homeRepository.resetLayout()
            context.homeRepository.pin("com.x.mail/com.x.mail.Main", 4, 6)
        }
        start("home")
        val pick = context.getString(R.string.custom_icon_pick)
        val reset = context.getString(R.string.custom_icon_reset)
        compose.waitUntil(30_000) { has("Mail") }
        for (inDrawer in listOf(false, true)) {
            if (inDrawer) nav(NAV_DRAWER)
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Mail").fetchSemanticsNodes().size == if (inDrawer) 2 else 1 }
            // Home's menu lists its entries as texts, the drawer's as icons named by them.
            val entry = { text: String -> if (inDrawer) compose.onNodeWithContentDescription(text) else compose.onNodeWithText(text) }
            val openMenu = { compose.onAllNodesWithText("Mail").onLast().performTouchInput { longClick() } }
            openMenu()
            compose.waitUntil(5_000) { compose.onAllNodes(if (inDrawer) hasContentDescription(pick) else hasText(pick)).fetchSemanticsNodes().isNotEmpty() }
            pickRedImage(entry(pick), 96, 96)
            compose.waitUntil(10_000) { iconIsRed("Mail") }
            openMenu()
            compose.waitUntil(5_000) { compose.onAllNodes(if (inDrawer) hasContentDescription(reset) else hasText(reset)).fetchSemanticsNodes().isNotEmpty() }
            entry(reset).performClick()
            compose.waitUntil(10_000) { !iconIsRed("Mail") }
        }
    }

    /** The screens opened over home draw the app's background, as the settings screen does, not home through their lists. */
    @Test
    fun screensOverHomeDrawTheAppsBackground() {
        installLauncherApp(context, "com.x.mail", "Mail")
        start(MainActivity.NAV_SETTINGS)
        compose.waitUntil(10_000) { has("Motion & effects") }
        // A point in every screen's left margin, low on the screen, below the short lists.
        val at = { bitmap: Bitmap -> bitmap.getPixel(4, bitmap.height * 9 / 10) }
        val background = at(screen())
        val screens = listOf(
            NAV_ICONS to R.string.icons_title,
            NAV_CUSTOM_ICONS to R.string.custom_icons_title,
            NAV_WALLPAPER to R.string.pages_wallpaper,
            NAV_ISLAND to R.string.island_title,
        )
        for ((to, title) in screens) {
            nav("home")
            compose.waitUntil(10_000) { !has(context.getString(title)) && !has("Motion & effects") }
            nav(to)
            compose.waitUntil(10_000) { has(context.getString(title)) }
            assertEquals(to, background, at(screen()))
        }
        // Icon editing opens from the icon-pack screen.
        nav(NAV_ICONS)
        compose.waitUntil(10_000) { has(context.getString(R.string.icon_editing_open)) }
        compose.onNodeWithText(context.getString(R.string.icon_editing_open)).performClick()
        compose.waitUntil(10_000) { has(context.getString(R.string.icon_editing_title)) }
        assertEquals(background, at(screen()))
    }
}
