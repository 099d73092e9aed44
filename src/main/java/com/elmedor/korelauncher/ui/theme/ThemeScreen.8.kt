package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.WallpaperTarget
import com.elmedor.korelauncher.data.theme.ImportedTheme
import com.elmedor.korelauncher.data.theme.ThemePreset
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft

@Composable
internal fun ThemeHeader(
    dimens: KoreDimens,
    colors: KoreColors,
    onBack: () -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = dimens.spaceLg)) {
        Row(
            modifier = Modifier.padding(top = dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RoundIconButton(TablerIcons.ArrowLeft, stringResource(R.string.cd_back), onBack)
        }
        Text(
            stringResource(R.string.theme_title),
            color = colors.onBackground,
            style = KoreTheme.typography.titleLarge.copy(fontSize = 34.sp, fontWeight = FontWeight.Bold),
            modifier = Modifier.padding(top = dimens.spaceMd),
        )
        Text(
            stringResource(R.string.theme_subtitle),
            color = colors.onSurfaceMuted,
            style = KoreTheme.typography.body,
        )
    }
}

@Composable
private fun ActiveThemeSection(
    preset: com.elmedor.korelauncher.data.theme.ThemePreset,
    apps: List<com.elmedor.korelauncher.data.apps.AppInfo>,
    dimens: KoreDimens,
    previewPreset: MutableState<com.elmedor.korelauncher.data.theme.ThemePreset?>,
) {
    // Keyed on the preset, so the hero keeps the same callback across recompositions until the
    // preset changes.
    val onActivate: () -> Unit = remember(preset) { { previewPreset.value = preset } }
    ActiveThemeHero(
        preset = preset,
        apps = apps,
        onActivate = onActivate,
        modifier = Modifier.padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
    )
}

private fun ignoreImported(it: com.elmedor.korelauncher.data.theme.ImportedTheme) = Unit

private fun scrollProgress(scrollState: State<Float>) =
    scrollState.value

private fun ignoreImportedTheme(it: ImportedTheme) = Unit

private fun clearPresetSelection(state: MutableState<ThemePreset?>) {
    state.value = null
}

private fun noOpUnit() = Unit

private fun applyWithWallpaperTarget(
    applyTheme: (ThemePreset, WallpaperTarget?) -> Unit,
    preset: ThemePreset,
    pendingWallpaperPreset: MutableState<ThemePreset?>,
    previewPreset: MutableState<ThemePreset?>,
    target: WallpaperTarget,
) {
    // The theme is applied before the pending and preview states are cleared, so both the target
    // prompt and the preview close only after the apply call returns.
    applyTheme(preset, target)
    pendingWallpaperPreset.value = null
    previewPreset.value = null
}

private fun selectPreset(
    applyTheme: (ThemePreset, WallpaperTarget?) -> Unit,
    pendingWallpaperPreset: MutableState<ThemePreset?>,
    previewPreset: MutableState<ThemePreset?>,
    preset: ThemePreset,
) {
    // Presets with a built-in background first ask where the wallpaper should go.
    if (preset.wallpaperAsset != null) {
        // Nothing is applied yet. The preset waits here until a wallpaper target is chosen, and
        // the preview stays open meanwhile.
        pendingWallpaperPreset.value = preset
    } else {
        // Without a built-in background there is no target to ask for, so the preset is applied
        // with a null target and the preview closes at once.
        applyTheme(preset, null)
        previewPreset.value = null
    }
}

@Suppress("LongParameterList", "LongMethod")
private fun LazyListScope.buildThemeList(
    preset: ThemePreset?,
    revertLabel: String?,
    onRevert: (() -> Unit)?,
    importedThemes: List<ImportedTheme>,
    allThemes: List<List<ThemePreset>>,
    phoneThemes: List<ThemePreset>,
    dimens: KoreDimens,
    colors: KoreColors,
    onBack: () -> Unit,
    apps: List<com.elmedor.korelauncher.data.apps.AppInfo>,
    previewPreset: MutableState<ThemePreset?>,
    onTileAction: () -> Unit,
    onTileSecondary: () -> Unit,
    featuredThemes: List<ThemePreset>,
    sectionLabel: String,
    onImportedAction: (ImportedTheme) -> Unit,
    onImportedSecondary: (ImportedTheme) -> Unit,
) {
    // Item keys must be unique across the whole list, or Compose rejects them. Keys built for
    // imported themes and rows must not equal these fixed ones.
    item(key = "header") { ThemeHeader(dimens, colors, onBack) }
    if (preset != null) {
        item(key = "active") {
            ActiveThemeSection(preset, apps, dimens, previewPreset)
        }
    }
    // The revert entry needs both a label and a callback. With only one of them it is left out.
    if (revertLabel != null && onRevert != null) {
        item(key = "revert") { RevertSection(dimens, colors, onRevert, revertLabel) }
    }
    item(key = "tiles") { TilesSection(dimens, colors, onTileAction, onTileSecondary) }
    item(key = "featured") {
        FeaturedSection(featuredThemes, sectionLabel, apps, previewPreset)
    }
    if (phoneThemes.isNotEmpty()) {
        item(key = "fullphone") {
            FullPhoneSection(dimens, phoneThemes, sectionLabel, apps, previewPreset)
        }
    }
    // Imported themes, shown before the list of all themes.
    if (importedThemes.isNotEmpty()) {
        item(key = "imported_label") { ImportedThemesLabel() }
        items(
            count = importedThemes.size,
            key = { importedThemeKey(importedThemes[it]) },
            contentType = { null },
        ) { index ->
            val importedTheme = importedThemes[index]
            ImportedThemeCard(
                theme = importedTheme,
                actionLabel = sectionLabel,
                dimens = dimens,
                colors = colors,
                onAction = { onImportedAction(importedTheme) },
                onSecondary = { onImportedSecondary(importedTheme) },
            )
        }
    }
    item(key = "all_label") { AllThemesLabel() }
    items(
        count = allThemes.size,
        key = { themeRowKey(allThemes[it]) },
        contentType = { null },
    ) { index ->
        val row = allThemes[index]
        CompatibleThemesRow(
            row = row,
            dimens = dimens,
            actionLabel = sectionLabel,
            apps = apps,
            onAction = { previewPreset.value = it },
        )
    }
}

internal fun applyScaleAndAlpha(scrollState: State<Float>, graphicsLayer: GraphicsLayerScope) {
    // Scale down by up to 5% and fade by up to 60% as the progress grows.
    val shrink = 1f - (scrollProgress(scrollState) * 0.05f)
    graphicsLayer.scaleX = shrink
    graphicsLayer.scaleY = shrink
    // At progress 1 alpha is 0.4; at 0.5 it is 0.7.
    graphicsLayer.alpha = 1f - (scrollProgress(scrollState) * 0.6f)
}
