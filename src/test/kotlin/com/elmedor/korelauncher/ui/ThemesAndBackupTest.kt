/*
 * Exercises themes and backups against the real app's settings and home repositories: applying
 * each built-in preset, importing a theme file through LauncherViewModel, exporting and restoring
 * a whole backup, and reading other launchers' exports through LauncherBackupImporter. Each test
 * starts from cleared DataStores, and current() takes the settings flow's latest value after a
 * change. Theme files, fonts and backups are real bytes in cacheDir, filesDir or behind a shadow
 * ContentResolver, so parsing and writing run for real.
 */
package com.elmedor.korelauncher.ui

import android.net.Uri
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.LauncherBackupImporter
import com.elmedor.korelauncher.data.homeDataStore
import com.elmedor.korelauncher.data.settings.AccentChoice
import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.BuiltInWallpapers
import com.elmedor.korelauncher.data.settings.FontChoice
import com.elmedor.korelauncher.data.settings.IconShape
import com.elmedor.korelauncher.data.settings.ThemeMode
import com.elmedor.korelauncher.data.settings.WallpaperTarget
import com.elmedor.korelauncher.data.settings.settingsDataStore
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemePresets
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
// The extensions by other names: the model's members of the same names run them in its own scope.
import com.elmedor.korelauncher.ui.applyImportedThemeResult as applyImportedTheme
import com.elmedor.korelauncher.ui.importKoreThemeResult as importKoreTheme
import com.elmedor.korelauncher.ui.inspectBackupFlow as inspectBackup
import com.elmedor.korelauncher.ui.restoreBackupOk as restoreBackup


/** Built-in and imported themes apply, Kore backups round-trip, other launchers' backups place apps. */
@RunWith(RobolectricTestRunner::class)
class ThemesAndBackupTest {
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    private val settings = app.settingsRepository
    private val home = app.homeRepository

    // The DataStores outlive each test's app, so every test starts from cleared stores.
    @Before
    fun clear() = runBlocking<Unit> {
        app.settingsDataStore.edit { it.clear() }
        app.homeDataStore.edit { it.clear() }
    }

    /**
     * first() takes the value the settings flow holds now.
     */
    private fun current() = runBlocking { settings.settings.first() }

    @Test
    fun everyPresetAppliesItsLookAndWallpaper() = runBlocking {
        for (preset in ThemePresets.all) {
            settings.applyTheme(preset, WallpaperTarget.BOTH)
            val s = current()
            // Unforced fields are expected at DARK, INDIGO and ROUNDED_SQUARE even though the loop
            // never clears between presets, so this checks that applying a preset resets them.
            val look = listOf(preset.id, preset.forceMode ?: ThemeMode.DARK, preset.forceAccent ?: AccentChoice.INDIGO, preset.forceIconShape ?: IconShape.ROUNDED_SQUARE)
            assertEquals(look, listOf(s.themeId, s.themeMode, s.accent, s.iconShape))
            val solid = preset.forceBackdropColor
            if (solid != null) {
                // The preset id is the failure message; solid presets expect SOLID with their
                // colour, wallpaper presets a builtin source that resolves to a resource, and
                // presets with neither are not checked for a background.
                assertEquals(preset.id, BackgroundType.SOLID to solid, s.backgroundType to s.backgroundSolidArgb)
            } else if (preset.wallpaperAsset != null) {
                assertEquals(preset.id, "builtin:${preset.wallpaperAsset}", s.backgroundSource)
                assertNotNull(preset.id, BuiltInWallpapers.resForSource(s.backgroundSource))
            }
        }
    }

    @Test
    fun themeFileImportsBackAsTheSameTheme() = runBlocking {
        val model = LauncherViewModel(app)
        val theme = ThemeDocument(name = "Dusk", accent = AccentChoice.ROSE, iconShape = IconShape.CIRCLE, fontChoice = FontChoice.LORA, themeMode = ThemeMode.LIGHT)
        // The theme is serialized to a real file and read back through a file Uri.
        val file = File(app.cacheDir, "dusk.json").apply { writeText(theme.toJson().toString()) }
        // The result is a pair of success and the imported theme, which may be null.
        val (ok, imported) = model.importKoreTheme(Uri.fromFile(file))
        assertTrue(ok)
        // Copying the original updatedAt into the import leaves that one field out of the
        // comparison, which is made against the normalized original.
        assertEquals(theme.normalized(), imported!!.copy(updatedAt = theme.updatedAt))
        val s = current()
        // An imported theme's id is the theme's own id after the "imported:" prefix.
        assertEquals(listOf("imported:${theme.id}", ThemeMode.LIGHT, AccentChoice.ROSE, IconShape.CIRCLE, FontChoice.LORA), listOf(s.themeId, s.themeMode, s.accent, s.iconShape, s.fontChoice))
        // It is listed, and applying it from the list after another theme puts it back.
        assertEquals(listOf("Dusk" to "#F43F5E"), model.refreshImportedThemesList().map { it.name to it.accentHex })
        // Another preset is applied first, so the accent check below shows that applying the
        // imported theme brought ROSE back.
        settings.applyTheme(ThemePresets.all.first(), WallpaperTarget.HOME)
        assertEquals(theme.id, model.applyImportedTheme(theme.id).second!!.id)
        assertEquals(AccentChoice.ROSE, current().accent)
    }

    @Test
    fun backupExportedAndRestoredGivesTheSameSettingsHomeAndFiles() = runBlocking {
        val model = LauncherViewModel(app)
        // Non-default values are set in settings, on the home grid and as a custom font file, so
        // the restore must bring back all three kinds of data.
        settings.setAccent(AccentChoice.EMERALD)
        settings.setIconScale(1.2f)
        home.pin("a.b/a.b.Main", 4, 5)
        val font = File(app.filesDir, "fonts/custom.ttf").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(7, 8)) }
        // The snapshot is kept as text, so the comparison after restore is a plain string match.
        val before = listOf(settings.dumpPrefs().toString(), home.dumpPrefs().toString())
        // The backup document lives in memory behind a content Uri, as a picked document would.
        val backup = Uri.parse("content://docs/kore.json")
        // Writes go to the buffer and each read gets a new stream over whatever was written, so
        // one Uri serves both export and restore.
        val written = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(backup, written)
        shadowOf(app.contentResolver).registerInputStreamSupplier(backup) { written.toByteArray().inputStream() }
        assertTrue(model.exportBackupWork(backup))

        // Both stores are cleared and the font deleted, so anything present afterwards came from
        // the backup.
        clear()
        font.delete()
        var preview: BackupPreview? = null
        model.inspectBackup(backup) { preview = it }
        // The preview must report settings, a home layout and exactly one custom font.
        assertEquals(listOf(true, true, 1), preview!!.run { listOf(hasSettings, hasHome, customFontCount) })
        assertTrue(model.restoreBackup(backup, true, true, true, Ref.BooleanRef()))
        // Identical prefs text means every setting and home entry came back unchanged.
        assertEquals(before, listOf(settings.dumpPrefs().toString(), home.dumpPrefs().toString()))
        // The two marker bytes show the font file itself was restored.
        assertTrue(font.readBytes().contentEquals(byteArrayOf(7, 8)))
    }

    @Test
    fun otherLauncherBackupPlacesAppsDockAndHidden() = runBlocking {
        // Each app's main class is its package plus ".Main", which the expected keys below rely
        // on.
        val apps = listOf("com.mail", "com.maps", "com.chat", "com.bank").map { AppInfo(it, it, "$it.Main", null) }
        // A generic JSON export: screen items with cells, a hotseat of intent URIs, hidden packages.
        val backup = """{"screens": [{"screen": 0, "items": [
              {"itemType": "app", "component": "com.mail/.Main", "cellX": 1, "cellY": 0},
              {"itemType": "app", "component": "com.maps/com.maps.Main", "cellX": 2, "cellY": 1}]}],
            "hotseat": ["#Intent;action=android.intent.action.MAIN;component=com.chat%2F.Main;end"],
            "hidden_apps": ["com.bank"]}"""
        // The file name goes with the stream, and the apps list is what the importer resolves
        // components against.
        val result = LauncherBackupImporter.importBackup(backup.byteInputStream(), "generic.json", apps, 4, 5)
        // The report summary is the failure message, so a rejected import shows why.
        assertTrue(result.report.summary, result.report.applied)
        home.applyLauncherImport(result.plan!!)
        // Maps each item on the first page to its column and row.
        val items = home.layout.first().pages[0].items.associate { it.key to (it.col to it.row) }
        // The short form "com.mail/.Main" comes back expanded to the full class, and both cells
        // are kept.
        assertEquals(mapOf("com.mail/com.mail.Main" to (1 to 0), "com.maps/com.maps.Main" to (2 to 1)), items)
        // The hotseat intent URI, with its %2F decoded to a slash, becomes the single dock entry.
        assertEquals(listOf("com.chat/com.chat.Main"), home.dockApps.first())
        // A hidden package becomes a hidden key naming its main activity.
        assertEquals(setOf("com.bank/com.bank.Main"), home.hiddenKeys.first())
    }

    @Test
    fun archiveBackupBesideALargeImageImports() {
        val apps = listOf(AppInfo("com.mail", "com.mail", "com.mail.Main", null))
        val archive = ByteArrayOutputStream()
        ZipOutputStream(archive).use { zip ->
            // An image larger than the 8 MB that one text entry may hold.
            zip.putNextEntry(ZipEntry("wallpaper.png"))
            // 9 MB of zeros, placed before screens.json so the importer has to get past the large
            // entry to reach the layout.
            zip.write(ByteArray(9 * 1024 * 1024))
            zip.putNextEntry(ZipEntry("screens.json"))
            zip.write("""{"screens": [{"screen": 0, "items": [{"itemType": "app", "component": "com.mail/.Main", "cellX": 1, "cellY": 0}]}]}""".toByteArray())
        }
        // The ".zip" name goes with the archive bytes.
        val result = LauncherBackupImporter.importBackup(archive.toByteArray().inputStream(), "export.zip", apps, 4, 5)
        assertTrue(result.report.summary, result.report.applied)
    }
}
