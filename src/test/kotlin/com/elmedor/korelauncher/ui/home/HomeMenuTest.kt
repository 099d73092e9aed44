/*
 * Drives the launcher's MainActivity under Robolectric, with a Compose test rule, to check the
 * long-press menus of home apps and folders. setUp seeds the repositories the same way for every
 * test: two installed apps, onboarding done, the dock off and only Mail pinned. Each test then
 * starts the activity with a home intent, long-presses a label and clicks menu entries by their
 * text. It then polls a repository, a shadow or the screen until the expected state appears,
 * idling the main looper on every poll. RecordingLauncherApps is installed through the Config
 * shadows list, so shortcut launches land in its companion list.
 */
package com.elmedor.korelauncher.ui.home

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.UserHandle
import android.provider.Settings
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.HomeFolder
import com.elmedor.korelauncher.data.lock.LockType
import com.elmedor.korelauncher.data.settings.FolderAnimation
import com.elmedor.korelauncher.data.settings.FolderOpenStyle
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.resetViewModelFactory
import com.elmedor.korelauncher.ui.LauncherViewModel
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLauncherApps

/** LauncherApps that keeps the ids of the shortcuts started, which Robolectric's own refuses to start. */
@Implements(LauncherApps::class)
class RecordingLauncherApps : ShadowLauncherApps() {
    /**
     * Under Robolectric this replaces LauncherApps.startShortcut, so a shortcut click records its
     * id instead of launching anything.
     */
    @Implementation
    override fun startShortcut(packageName: String, shortcutId: String, sourceBounds: Rect?, startActivityOptions: Bundle?, user: UserHandle) {
        started += shortcutId
    }

    /**
     * The list is static because Robolectric, not the test, creates the shadow instance; the
     * shortcut test reads it through the class.
     */
    companion object {
        val started = mutableListOf<String>()
    }
}

/** The home's app and folder menus from the app's start: lock, shortcuts, usage access, folder colour and image, how a folder opens and closes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = [RecordingLauncherApps::class])
class HomeMenuTest {
    /**
     * The rule is empty because Robolectric starts the activity; the rule only finds the
     * composition that the activity sets up.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    /**
     * Both keys have the package/activity form that the home and lock repositories are queried
     * with below.
     */
    private val mail = "com.x.mail/com.x.mail.Main"
    private val camera = "com.x.camera/com.x.camera.Main"
    /**
     * finish uses this to tear down the activity; it stays null when a test never starts one.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() = runBlocking {
        // Gives the new activity a fresh view model, not one kept from an earlier test.
        resetViewModelFactory()
        installLauncherApp(app, "com.x.mail", "Mail")
        installLauncherApp(app, "com.x.camera", "Camera")
        SettingsRepository(app).run { setOnboardingComplete(true); setA11yDisclosureShown(true); setDockEnabled(false) }
        // Each test starts from the reset layout with Mail pinned; every repository call in this
        // file passes the same 4, 6 arguments.
        app.homeRepository.resetLayout()
        app.homeRepository.pin(mail, 4, 6)
        // runBlocking returns its block's last value, so Unit makes setUp a void method, as JUnit
        // needs.
        Unit
    }

    @After
    fun finish() {
        // Winds the lifecycle down in order, then idles so the work posted by the teardown runs
        // before the next test.
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun start(): MainActivity {
        // ACTION_MAIN with CATEGORY_HOME opens the activity as the home; setup() takes it through
        // create, start and resume.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller = it }.get()
    }

    /**
     * Idling the main looper on every poll lets posted coroutine work and flow emissions advance
     * between checks, for up to 30 seconds.
     */
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /** Waits for [label] on home and opens its menu with a long press. */
    private fun menuOf(label: String) {
        // Home items appear only after the layout loads asynchronously, so the long press waits
        // for the label.
        waitUntil { compose.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(label).performTouchInput { longClick(center) }
    }

    /**
     * The entry may sit below the visible part of a scrolling menu, so it is scrolled into view
     * before the click.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun locked() = runBlocking { app.appLockRepository.state.first().lockedKeys }

    /**
     * Takes the first folder on any page, or null when the layout holds none.
     */
    private fun folder(): HomeFolder? = runBlocking { app.homeRepository.layout.first().pages.flatMap { it.folders }.firstOrNull() }

    @Test
    fun anAppIsLockedFromItsHomeMenuAndUnlockedAgain() {
        // With a master PIN already set, the lock flow offers to reuse it instead of asking for a
        // new one.
        runBlocking { app.appLockRepository.setMaster(LockType.PIN, "1234") }
        start()
        menuOf("Mail")
        click("Lock Mail")
        compose.onNodeWithText("Use the existing lock").performClick()
        // The lock is written asynchronously, so the test polls the repository's state rather than
        // the screen.
        waitUntil { mail in locked() }
        menuOf("Mail")
        click("Remove lock")
        waitUntil { mail !in locked() }
    }

    @Test
    fun anAppShortcutInItsHomeMenuIsStarted() {
        // ShortcutInfo takes its package from the context, so this wrapper makes the shortcut
        // belong to the Mail app's package.
        val asMail = object : ContextWrapper(app) { override fun getPackageName() = "com.x.mail" }
        Shadow.extract<ShadowLauncherApps>(app.getSystemService(LauncherApps::class.java)).run {
            // Shortcuts can only be queried by a host that has the shortcut host permission.
            setHasShortcutHostPermission(true)
            addDynamicShortcut(ShortcutInfo.Builder(asMail, "compose").setShortLabel("Compose").setIntent(Intent(Intent.ACTION_VIEW)).build())
        }
        start()
        menuOf("Mail")
        // The menu loads the shortcuts once it is open.
        waitUntil { compose.onAllNodesWithText("Compose").fetchSemanticsNodes().isNotEmpty() }
        click("Compose")
        // The equality passes only when "compose" is the single recorded id.
        waitUntil { RecordingLauncherApps.started == listOf("compose") }
    }

    @Test
    fun usageAccessFromTheHomeMenuOpensItsSettings() {
        start()
        menuOf("Mail")
        click("Usage access")
        // Robolectric records started activities instead of running them, and this takes the next
        // one that was recorded.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun aFolderTakesAColourFromItsMenu() {
        // Puts Mail and Camera into a new folder named Work; Camera was never pinned on its own.
        runBlocking { app.homeRepository.groupIntoNewFolder("Work", listOf(mail, camera), 4, 6) }
        start()
        menuOf("Work")
        click("Colour")
        click("Rose")
        // The chosen swatch is stored by its upper-case name.
        waitUntil { folder()?.colorName == "ROSE" }
    }

    @Test
    fun aPickedImageBecomesTheFolderImageAndIsRemovedAgain() {
        runBlocking { app.homeRepository.groupIntoNewFolder("Work", listOf(mail, camera), 4, 6) }
        val activity = start()
        menuOf("Work")
        click("Image")
        // The picker's result is faked: a three-byte file is handed back as the data of the result
        // for the activity that was launched.
        val picked = File(app.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitUntil { folder()?.customImageUri != null }
        // The stored value is opened as a plain file path, and its bytes must match the picked
        // file's.
        assertArrayEquals(picked.readBytes(), File(folder()!!.customImageUri!!).readBytes())
        // The tile draws the image in place of its app previews.
        waitUntil { compose.onAllNodesWithContentDescription("Work").fetchSemanticsNodes().isNotEmpty() }
        // A folder with an image offers to take it off again.
        menuOf("Work")
        click("Remove image")
        waitUntil { folder()?.customImageUri == null }
    }

    /**
     * Set to full screen and Card spread in the settings, an open folder takes the whole home and
     * deals its apps out of its first cell.
     */
    @Test
    fun aFolderOpensAsTheFolderRowsSay() {
        // The settings start from pop-up and morph, so the clicks below must change both of them.
        runBlocking {
            SettingsRepository(app).run { setFolderOpenStyle(FolderOpenStyle.POPUP); setFolderAnimation(FolderAnimation.MORPH) }
            app.homeRepository.groupIntoNewFolder("Work", listOf(mail, camera), 4, 6)
        }
        start()
        waitUntil { compose.onAllNodesWithText("Work").fetchSemanticsNodes().isNotEmpty() }
        // A new intent with the settings nav extra moves the running activity to settings without
        // starting another one.
        controller!!.newIntent(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, MainActivity.NAV_SETTINGS))
        click("Motion & effects")
        click(app.getString(R.string.folder_style_fullscreen))
        click("Card spread")
        waitUntil { runBlocking { SettingsRepository(app).settings.first().folderAnimation == FolderAnimation.CARD_SPREAD } }
        // Two Backs leave the nested settings screens, and the idle after each lets that Back be
        // handled before the next.
        repeat(2) { controller!!.get().onBackPressedDispatcher.onBackPressed(); compose.waitForIdle() }
        waitUntil { compose.onAllNodesWithText("Motion & effects").fetchSemanticsNodes().isEmpty() }
        // With the clock held, the opening can be sampled 48 ms into its animation before it
        // settles.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Work").performClick()
        compose.mainClock.advanceTimeBy(48)
        // Horizontal gap between the two labels mid-deal; it is compared with the settled gap, so
        // with laidOut at 300 px, dealt must stay under 150.
        val dealt = bounds("Camera").center.x - bounds("Mail").center.x
        compose.mainClock.autoAdvance = true
        compose.waitForIdle()
        val mail = bounds("Mail")
        val laidOut = bounds("Camera").center.x - mail.center.x
        // Early on, Camera still lies near Mail's cell; open, it sits a cell to the right.
        assertTrue("dealt $dealt, laid out $laidOut", laidOut > 0f && dealt < laidOut / 2f)
        // Full screen, the folder's grid starts in the home's top-left corner, not mid-screen as a popup.
        val screen = compose.onRoot().fetchSemanticsNode().size
        // Mail's centre must lie in the left quarter of the screen and its top in the top quarter.
        assertTrue("$mail", mail.center.x < screen.width * 0.25f && mail.top < screen.height * 0.25f)
    }

    /** Back closes an open folder, full screen or pop-up; a tap beside a full-screen folder's apps closes it as the pop-up's scrim does. */
    @Test
    fun backOrATapBesideItsAppsClosesAnOpenFolder() {
        runBlocking {
            // The test starts full screen and later switches the same folder to pop-up.
            SettingsRepository(app).setFolderOpenStyle(FolderOpenStyle.FULLSCREEN)
            app.homeRepository.groupIntoNewFolder("Work", listOf(mail, camera), 4, 6)
        }
        start()
        // Camera exists only inside the folder, so its label being shown means the folder is open.
        val open = { compose.onAllNodesWithText("Camera").fetchSemanticsNodes().isNotEmpty() }
        // Each call opens the folder again, runs one way of closing it and waits until Camera is
        // gone.
        fun closes(close: () -> Unit) {
            waitUntil { compose.onAllNodesWithText("Work").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Work").performClick()
            waitUntil(open)
            close()
            waitUntil { !open() }
        }
        closes { controller!!.get().onBackPressedDispatcher.onBackPressed() }
        // A tap at 90 % of the height lands below the folder's two apps.
        closes { compose.onRoot().performTouchInput { click(Offset(centerX, height * 0.9f)) } }
        // Switches to pop-up through the view model and waits for the loaded settings to report it
        // before the last close.
        val model = ViewModelProvider(controller!!.get())[LauncherViewModel::class.java].apply { setFolderOpenStyle(FolderOpenStyle.POPUP) }
        waitUntil { model.loadedSettings.value?.folderOpenStyle == FolderOpenStyle.POPUP }
        closes { controller!!.get().onBackPressedDispatcher.onBackPressed() }
    }

    /**
     * The unmerged tree gives the text node's own bounds rather than those of a merged clickable
     * parent.
     */
    private fun bounds(text: String) = compose.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
}
