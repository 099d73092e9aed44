/*
 * Robolectric tests that host single screens of the launcher in a bare ComponentActivity, outside
 * the root, and check that a pick reaches the stores. show builds the activity and composes one
 * layer with a shared LauncherViewModel and its settings as live state. The test then clicks as a
 * user would, and waitFor idles the main looper and polls a store read until the choice is saved.
 * The custom-icon test calls the model directly, with no UI.
 */
package com.elmedor.korelauncher.ui

import android.content.ComponentName
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.homeDataStore
import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.BuiltInWallpapers
import com.elmedor.korelauncher.data.settings.settingsDataStore
import com.elmedor.korelauncher.ui.theme.KoreDarkColors
import com.elmedor.korelauncher.ui.theme.KoreTheme
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The wallpaper, icon-pack and custom-icon screens store what the user picks. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    /**
     * One model per test instance, built against the application rather than an activity. show and
     * the custom-icon test share it.
     */
    private val model = LauncherViewModel(app)

    // The DataStores outlive each test's app, so every test starts from cleared stores.
    @Before
    fun clear() = runBlocking<Unit> {
        app.settingsDataStore.edit { it.clear() }
        app.homeDataStore.edit { it.clear() }
    }

    /**
     * Blocks on the first value the settings flow emits, so each call reads what is stored at that
     * moment.
     */
    private fun current() = runBlocking { app.settingsRepository.settings.first() }

    /** Shows [layer] as the root does, with the model's live settings. */
    private fun show(layer: @Composable (LauncherViewModel, com.elmedor.korelauncher.data.settings.LauncherSettings) -> Unit) {
        // Built directly: the manifest doesn't list ComponentActivity, so it can't be started by intent.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // collectAsStateWithLifecycle recomposes the layer whenever the model's settings
            // change.
            val settings by model.settings.collectAsStateWithLifecycle()
            KoreTheme(colors = KoreDarkColors) { layer(model, settings) }
        }
    }

    /**
     * Makes up to 200 tries 25 ms apart, about five seconds. Each try idles the main looper first
     * so posted writes can run, and it returns as soon as done holds.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("not stored")
    }

    @Test
    fun builtInWallpaperBecomesTheBackground() {
        show { m, s -> WallpaperLayer(m, s, onBack = {}) }
        // Picking index 0 pairs with BuiltInWallpapers.all[0], whose source is computed below.
        compose.onAllNodesWithContentDescription("Wallpaper thumbnail")[0].performClick()
        compose.onNodeWithText("Apply").performClick()
        val source = BuiltInWallpapers.sourceFor(BuiltInWallpapers.all[0])
        waitFor { current().backgroundSource == source }
        // Checked only after the source has landed in the store.
        assertEquals(BackgroundType.IMAGE, current().backgroundType)
    }

    @Test
    fun installedIconPackIsListedAndApplied() {
        val pack = ComponentName("com.example.pack", "com.example.pack.Main")
        // Registers an activity that answers the themes intent action, so the pack screen finds it
        // among the installed packs.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(pack)
            addIntentFilterForActivity(pack, IntentFilter("org.adw.launcher.THEMES"))
        }
        show { m, s -> IconPackLayer(m, s, onOpenEditing = {}, onBack = {}) }
        // The pack is found by its package name and polled for, because the list can fill in after
        // the first frame.
        compose.waitUntil(5_000) { runCatching { compose.onNodeWithText("com.example.pack").assertExists() }.isSuccess }
        compose.onNodeWithText("com.example.pack").performClick()
        compose.onNodeWithText("Apply").performClick()
        waitFor { current().iconPackPackage == "com.example.pack" }
    }

    @Test
    fun customIconIsSetAndCleared() {
        val info = AppInfo("Clock", "com.example.clock", "com.example.clock.Main", null)
        // A three-byte file in the cache dir is the picked image; its length is checked after the
        // model stores it.
        val picked = File(app.cacheDir, "icon.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        fun overrides() = runBlocking { app.homeRepository.iconOverrides.first() }
        model.setCustomIcon(info, Uri.fromFile(picked))
        waitFor { overrides()[info.key] != null }
        // The stored override is a file path. A length of 3 shows all three picked bytes reached
        // that file.
        assertEquals(3L, File(overrides().getValue(info.key)).length())
        model.clearCustomIcon(info)
        // Clearing removes the key from the override map, so a check for a null value alone would
        // not be enough.
        waitFor { info.key !in overrides() }
    }
}
