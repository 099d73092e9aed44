/*
 * Exercises the settings screen from the activity's start: section navigation, toggle, text,
 * choice and picker rows, backup round trips, the update check and the two-pane layout. Each test
 * seeds the repository on io when it needs a known start, opens settings and polls stored() or the
 * on-screen text with waitUntil. Back goes through the activity's OnBackPressedDispatcher, or
 * through the latest dialog's own dispatcher for a dialog. The update check runs against a
 * FakeAppUpdateManager handed in through appUpdateManagerFor, so no store is contacted.
 */
package com.elmedor.korelauncher.ui.settings

import android.content.Intent
import androidx.activity.ComponentDialog
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.AccentChoice
import com.elmedor.korelauncher.data.settings.FontChoice
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.settings.ThemeMode
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The settings from the app's start: every section opens, rows write, pickers hand files to the model. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsScreenTest : SettingsAppTest() {
    @Test
    fun aSectionToggleWritesItsSettingAndBackLeadsToTheHubThenHome() {
        // Reads the current value rather than seeding it, so the test only needs the toggle to
        // change it, whichever way it starts.
        val before = stored().gravityWell
        val controller = startInSettings()
        open("Motion & effects")
        open("Gravity well")
        compose.waitUntil(5_000) { stored().gravityWell != before }

        val back = controller.get().onBackPressedDispatcher
        back.onBackPressed()
        // One back returns to the hub, where the section's row is gone; a second back leaves
        // settings entirely.
        compose.waitUntil(5_000) { has("Motion & effects") && !has("Gravity well") }
        back.onBackPressed()
        compose.waitUntil(5_000) { !has("Motion & effects") }
    }

    @Test
    fun aTextRowsDialogEndsOnSaveAndOnBack() {
        startInSettings()
        open("Your name")
        // Limits the match to a text field inside a dialog, so text fields elsewhere on the page
        // are not picked.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("Ada")
        compose.onNodeWithText("Save").performClick()
        // Waits for both the saved name and the dialog closing, since "Save" exists only while the
        // dialog is up.
        compose.waitUntil(5_000) { stored().profile.name == "Ada" && !has("Save") }
        // The row edits again, and Back ends that edit.
        open("Your name")
        compose.waitUntil(5_000) { has("Save") }
        (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed()
        compose.waitUntil(5_000) { !has("Save") }
    }

    @Test
    fun aChoiceRowWritesTheChosenEntry() {
        io { repo.setThemeMode(ThemeMode.SYSTEM) }
        startInSettings()
        open("Appearance")
        open("Dark")
        compose.waitUntil(5_000) { stored().themeMode == ThemeMode.DARK }
    }

    @Test
    fun aHomePressWhileSettingsIsOpenReturnsHome() {
        val controller = startInSettings()
        // A HOME intent delivered to the running activity must take it out of settings.
        controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        compose.waitUntil(10_000) { !has("Motion & effects") }
    }

    @Test
    fun everySectionOpensFromTheHubAndBackReturnsToIt() {
        val back = startInSettings().get().onBackPressedDispatcher
        // SECTION_TITLES holds string ids; each title is opened, the hub's "Settings" header must
        // vanish, and after back every title must be on screen again.
        val titles = SECTION_TITLES.values.map(context::getString)
        for (title in titles) {
            open(title)
            compose.waitUntil(5_000) { !has("Settings") }
            back.onBackPressed()
            compose.waitUntil(5_000) { titles.all(::has) }
        }
    }

    @Test
    fun aBackupIsExportedToAPickedFileAndRestoredFromOne() {
        io { repo.setAccent(AccentChoice.EMERALD) }
        startInSettings()
        open("Backup & restore")
        val backup = document("kore.json")
        pick("Export a backup", backup)
        // A non-zero available() count is taken as proof that the export wrote something to the
        // picked file.
        compose.waitUntil(5_000) { context.contentResolver.openInputStream(backup)!!.available() > 0 }

        // Switching the accent to ROSE before restoring shows that EMERALD can only come back from
        // the file.
        io { repo.setAccent(AccentChoice.ROSE) }
        pick("Restore backup", backup)
        compose.waitUntil(5_000) { has("Restore") }
        compose.onNodeWithText("Restore").performClick()
        compose.waitUntil(5_000) { stored().accent == AccentChoice.EMERALD }
    }

    @Test
    fun eachImportRowHandsItsPickedFileToTheModel() {
        // The installed Maps app lets the short component in the imported layout resolve to an
        // app.
        install("com.x.maps", "Maps")
        val controller = startInSettings()
        waitForApps()
        val back = controller.get().onBackPressedDispatcher
        open("Fonts")
        pick("Import font", document("font.ttf", "ttf"))
        compose.waitUntil(5_000) { stored().fontChoice == FontChoice.IMPORTED && stored().fontPath != null }
        back.onBackPressed()

        open("Themes")
        val theme = ThemeDocument(name = "Dusk", accent = AccentChoice.ROSE)
        pick("Import theme", document("dusk.json", theme.toJson().toString()))
        compose.waitUntil(5_000) { stored().themeId == "imported:${theme.id}" }
        back.onBackPressed()

        open("Backup & restore")
        // The component uses the short form "com.x.maps/.Main", and the check below expects the
        // full form "com.x.maps/com.x.maps.Main", so the import has to expand the leading-dot
        // class name.
        val other = """{"screens": [{"screen": 0, "items": [{"itemType": "app", "component": "com.x.maps/.Main", "cellX": 1, "cellY": 0}]}]}"""
        pick("Import from another launcher", document("generic.json", other))
        // Takes the layout's first emission and flattens the item keys of every page.
        val home = { io { (context as KoreApp).homeRepository.layout.first().pages.flatMap { p -> p.items.map { it.key } } } }
        compose.waitUntil(5_000) { "com.x.maps/com.x.maps.Main" in home() }
    }

    @Test
    fun appInfoShowsTheBuildsVersionAndTheUpdateCheckFindsNoneThenAnUpdate() {
        val store = FakeAppUpdateManager(context)
        appUpdateManagerFor = { store }
        startInSettings()
        open(context.getString(R.string.app_info_title))
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        assertTrue(!version.isNullOrBlank())
        compose.onNodeWithText(context.getString(R.string.app_info_current_version, version)).assertExists()
        compose.onNodeWithText(context.getString(R.string.app_info_check)).performClick()
        compose.waitUntil(5_000) { has(context.getString(R.string.app_info_up_to_date)) }
        // The fake first reports no update; after setUpdateAvailable(2) a second check must report
        // one.
        store.setUpdateAvailable(2)
        compose.onNodeWithText(context.getString(R.string.app_info_check)).performClick()
        compose.waitUntil(5_000) { has(context.getString(R.string.app_info_update_available)) }
    }

    /**
     * This qualifier overrides the class's narrow one with a 900×600 window, where the hub and the
     * chosen section show side by side.
     */
    @Test
    @Config(qualifiers = "w900dp-h600dp")
    fun aWideWindowShowsTheSectionBesideTheHub() {
        startInSettings()
        compose.onNodeWithText("Choose a section").assertExists()
        open("Motion & effects")
        // Both the section's row and a hub row are visible at once, and the placeholder is gone.
        compose.waitUntil(5_000) { has("Gravity well") && has("Backup & restore") && !has("Choose a section") }
    }
}
