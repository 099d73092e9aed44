package com.elmedor.korelauncher.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.ui.home.HomeCell
import com.elmedor.korelauncher.data.theme.ThemePresets
import com.elmedor.korelauncher.ui.theme.KoreTheme
import com.elmedor.korelauncher.ui.theme.ThemeScreen
import com.elmedor.korelauncher.ui.theme.StudioThemeHome
import com.elmedor.korelauncher.ui.theme.ThemeStudioScreen
import com.elmedor.korelauncher.ui.widgetstudio.WidgetStudioScreen

/**
 * The theme store: presets open in a detail page and apply to home, lock or both; imported theme
 * files apply or delete; the last change can be reverted while [LauncherViewModel.themeRevert] holds it.
 */
@Composable
internal fun ThemesLayer(
    model: LauncherViewModel,
    settings: LauncherSettings,
    onOpenIconPacks: () -> Unit,
    onBack: () -> Unit,
) {
    val apps by model.launcherApps.collectAsStateWithLifecycle()
    val imported by model.importedThemes.collectAsStateWithLifecycle()
    val revert by model.themeRevert.collectAsStateWithLifecycle()
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) model.importKoreThemeResult(uri)
    }
    // The revert card names the theme it goes back to: a preset's own name, or an imported file's.
    val revertName = revert?.themeId?.let { id ->
        ThemePresets.all.firstOrNull { it.id == id }?.let { stringResource(it.nameRes) }
            ?: imported.firstOrNull { "imported:${it.id}" == id }?.name
            ?: id
    }
    ThemeScreen(
        activeThemeId = settings.themeId,
        onApply = model::applyTheme,
        onBack = onBack,
        onImport = { importer.launch("*/*") },
        importedThemes = imported,
        onApplyImported = { model.applyImportedThemeResult(it.id) },
        onDeleteImported = { model.deleteImportedThemeFile(it.id) },
        previewApps = apps.take(8),
        revertThemeName = revertName,
        onRevertTheme = model::revertTheme,
        onOpenIconPacks = onOpenIconPacks,
        modifier = Modifier.background(KoreTheme.colors.background),
    )
}

/**
 * The home drawn by an applied Theme Studio theme: its pages, background and dock, with the
 * weather its clock and widgets may show. Apps open as from the grid; the search widget opens
 * the drawer with search focused.
 */
@Composable
internal fun StudioHomeLayer(model: LauncherViewModel, document: ThemeDocument) {
    val apps by model.launcherApps.collectAsStateWithLifecycle()
    val weather by model.app.weatherRepository.state.collectAsStateWithLifecycle()
    StudioThemeHome(
        document = document,
        apps = apps,
        weatherTempC = weather?.temperatureC,
        weatherDescription = weather?.description,
        onAppClick = { model.launchApp(it) },
        onAppLongClick = { _, _ -> },
        onOpenSearch = { model.requestNav(NAV_SEARCH) },
        modifier = Modifier.fillMaxSize(),
    )
}

/**
 * Theme Studio on the active studio theme, or on a new one drawn from the current settings and
 * home apps; "Apply" saves and applies it, then closes.
 */
@Composable
internal fun ThemeStudioLayer(model: LauncherViewModel, settings: LauncherSettings, onBack: () -> Unit) {
    val apps by model.launcherApps.collectAsStateWithLifecycle()
    val active by model.activeStudioTheme.collectAsStateWithLifecycle()
    val pages by model.homePages.collectAsStateWithLifecycle()
    val initial = remember {
        active?.takeIf { settings.themeId == "imported:${it.id}" } ?: ThemeDocument.create(
            settings,
            apps,
            pages.flatMap { page -> page.cells.mapNotNull { (it as? HomeCell.App)?.app?.key } },
        )
    }
    ThemeStudioScreen(
        initial = initial,
        apps = apps,
        onSaveAndApply = { document -> model.saveStudioTheme(document) { ok -> if (ok) onBack() } },
        onBack = onBack,
    )
}

/** Widget Studio: the saved widgets, the editor, and placing a widget on home. */
@Composable
internal fun WidgetStudioLayer(model: LauncherViewModel, onBack: () -> Unit) {
    val widgets by model.koreWidgets.collectAsStateWithLifecycle()
    val apps by model.launcherApps.collectAsStateWithLifecycle()
    WidgetStudioScreen(
        widgets = widgets,
        apps = apps,
        onSave = SaveKoreWidgetRef(model),
        onAddToHome = model::addKoreWidgetToHome,
        onDelete = DeleteKoreWidgetRef(model),
        onBack = onBack,
    )
}
