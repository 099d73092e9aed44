/*
 * Checks SettingsRepository from setter to LauncherSettings and back. Each test clears the
 * settings DataStore, writes through the repository's setters and reads the combined settings with
 * settings(). The tests cover clamping and trimming, the change counter, a JSON backup that keeps
 * each value's type, moving backed-up files to another files directory, undo of a first change,
 * font and background imports, and theme presets applied to home or lock targets.
 */
package com.elmedor.korelauncher.data.settings

import android.app.Application
import android.net.Uri
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.data.theme.ThemePresets
import com.elmedor.korelauncher.ui.collectBackupFiles
import com.elmedor.korelauncher.ui.isWallpaperMissing
import com.elmedor.korelauncher.ui.restoreBackupFiles
import com.elmedor.korelauncher.ui.rewriteFileBase
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Settings are stored, read back into LauncherSettings, survive a backup, and undo. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val repo = SettingsRepository(context)

    // The DataStore lives for the whole process, so each test starts from an empty store.
    @Before
    fun clearStore() = runBlocking<Unit> { context.settingsDataStore.edit { it.clear() } }

    /**
     * Blocks on the first settings value so the assertions read plain values.
     */
    private fun settings() = runBlocking { repo.settings.first() }

    @Test
    fun settersReadBackWithTypeAndDefault() = runBlocking {
        // A cleared store reads back exactly as LauncherSettings' defaults.
        assertEquals(LauncherSettings(), settings())
        repo.setThemeMode(ThemeMode.LIGHT)
        // A zoom of 9 is stored as 2.5, as the read-back below shows.
        repo.setWallpaperZoom(9f)
        repo.setBadgeColor(0xFF112233)
        // Surrounding spaces are trimmed, giving Ada.
        repo.setProfileName("  Ada ")
        repo.setTwoFingerSwipe(GestureAction.OPEN_APP, "com.example")
        repo.setIconRainOnApply(false)
        repo.setNoctaviaCardApps(listOf("a", "b"))
        val s = settings()
        assertEquals(ThemeMode.LIGHT, s.themeMode)
        assertEquals(2.5f, s.wallpaperZoom)
        assertEquals(0xFF112233, s.badgeColorArgb)
        assertEquals("Ada", s.profile.name)
        assertEquals(GestureAction.OPEN_APP to "com.example", s.twoFingerSwipeAction to s.twoFingerSwipeApp)
        assertEquals(false, s.iconRainOnApply)
        assertEquals(listOf("a", "b"), s.noctaviaCardApps)
        // Each one-key change counts; the two-key gesture write does not.
        assertEquals(6, s.settingsChangeCount)
    }

    @Test
    fun backupRestoresEveryValueUnderItsType() = runBlocking {
        repo.setWallpaperZoom(2f)
        repo.setHomeLabelColor(5L)
        repo.setGridColumns(5)
        repo.setDrawerHaptics(true)
        repo.setAccent(AccentChoice.ROSE)
        val before = settings()
        // Passing the dump through a string shows that it survives plain JSON text.
        val backup = JSONObject(repo.dumpPrefs().toString())
        context.settingsDataStore.edit { it.clear() }
        repo.loadPrefs(backup)
        assertEquals(before, settings())
        // Each key maps to an object whose v field holds the value; the accent enum is stored by
        // its name.
        assertEquals("ROSE", backup.getJSONObject("accent").getString("v"))
    }

    @Test
    fun backedUpFilesFollowTheirPathsToAnotherFilesDir() = runBlocking {
        // Makes an old files directory with a background image in its backgrounds folder.
        val old = File(context.cacheDir, "old").apply { File(this, "backgrounds").mkdirs() }
        File(old, "backgrounds/bg.png").writeText("png")
        repo.setImageBackground("file://${old.path}/backgrounds/bg.png")
        val settingsBlob = JSONObject(repo.dumpPrefs().toString())
        val files = JSONObject(collectBackupFiles(old).toString())
        val new = File(context.cacheDir, "new")
        // Rewrites paths in the settings blob from the old directory to the new one.
        rewriteFileBase(settingsBlob, old.path, new.path)
        // The new path is rewritten but no file exists there yet, so the wallpaper counts as
        // missing.
        assertTrue(isWallpaperMissing(settingsBlob))
        // Writes the collected files under the new directory, after which the rewritten path
        // resolves.
        restoreBackupFiles(new, files)
        assertFalse(isWallpaperMissing(settingsBlob))
        repo.loadPrefs(settingsBlob)
        // After loading the blob, the background points into the new directory and reads the
        // original text.
        assertEquals("png", File(settings().backgroundSource.removePrefix("file://")).readText())
    }

    @Test
    fun undoOfAFirstChangeRestoresTheDefault() = runBlocking {
        repo.setGridColumns(5)
        repo.setGridColumns(6)
        // The two writes to the grid columns make one change, whose previous value is null because
        // the key had no value before the first write.
        val change = repo.recentChanges.value.single()
        assertEquals(null, change.previousValue)
        // Undoing it restores the default column count and empties the change list.
        repo.undoChange(change)
        assertEquals(LauncherSettings().gridColumns, settings().gridColumns)
        assertTrue(repo.recentChanges.value.isEmpty())
    }

    @Test
    fun importedFontIsSelected() = runBlocking {
        val ttf = File(context.cacheDir, "x.ttf").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Import copies the chosen file's bytes to the file at fontPath and selects the imported
        // font.
        assertTrue(repo.importFont(Uri.fromFile(ttf)))
        val s = settings()
        assertEquals(FontChoice.IMPORTED, s.fontChoice)
        assertTrue(File(s.fontPath!!).readBytes().contentEquals(byteArrayOf(1, 2, 3)))
    }

    @Test
    fun failedBackgroundImportKeepsTheCurrentBackground() = runBlocking {
        val png = File(context.cacheDir, "bg.png").apply { writeText("png") }
        assertTrue(repo.importBackgroundImage(Uri.fromFile(png)))
        // A source that does not exist returns false and leaves the earlier imported background in
        // place.
        assertFalse(repo.importBackgroundImage(Uri.fromFile(File(context.cacheDir, "gone.png"))))
        assertEquals("png", File(settings().backgroundSource.removePrefix("file://")).readText())
    }

    @Test
    fun iconFxResetAndThemePresetApply() = runBlocking {
        repo.setIconGloss(0.9f)
        repo.setIconRim(0.1f)
        // Resets gloss, light angle and rim, including the angle that was never changed.
        repo.resetIconFx()
        val d = LauncherSettings()
        assertEquals(listOf(d.iconGloss, d.iconLightAngle, d.iconRim), settings().run { listOf(iconGloss, iconLightAngle, iconRim) })

        // The agenda preset sets the theme id, the built-in background, the accent, the page
        // transition and the agenda home.
        repo.applyTheme(ThemePresets.byId("agenda"), WallpaperTarget.BOTH)
        val s = settings()
        assertEquals(listOf("agenda", "builtin:peaks"), listOf(s.themeId, s.backgroundSource))
        assertEquals(AccentChoice.SKY, s.accent)
        assertEquals(PageTransition.FADE, s.pageTransition)
        assertTrue(s.agendaHomeEnabled)
        // Applying a preset to the lock target leaves the home background as it was.
        repo.applyTheme(ThemePresets.byId("default"), WallpaperTarget.LOCK)
        assertEquals("builtin:peaks", settings().backgroundSource)
    }
}
