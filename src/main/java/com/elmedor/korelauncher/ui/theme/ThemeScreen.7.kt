package com.elmedor.korelauncher.ui.theme

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.WallpaperTarget
import com.elmedor.korelauncher.data.theme.ImportedTheme
import com.elmedor.korelauncher.data.theme.ThemePreset
import com.elmedor.korelauncher.data.theme.ThemePresets
import com.elmedor.korelauncher.ui.components.reboundOverscroll
import com.elmedor.korelauncher.ui.home.getFullPhoneThemeIds

// Theme picker screen: the wallpaper target dialog, the back handler, the preset
// lists and the animated detail panel.
@Composable
fun ThemeScreen(
    activeThemeId: String,
    onApply: (ThemePreset, WallpaperTarget) -> Unit,
    onBack: () -> Unit,
    onImport: () -> Unit = {},
    importedThemes: List<ImportedTheme> = emptyList(),
    onApplyImported: (ImportedTheme) -> Unit = {},
    onDeleteImported: (ImportedTheme) -> Unit = {},
    previewApps: List<AppInfo> = emptyList(),
    revertThemeName: String? = null,
    onRevertTheme: (() -> Unit)? = null,
    onOpenIconPacks: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens

    var pendingPreset by remember { mutableStateOf<ThemePreset?>(null) }
    var detailPreset by remember { mutableStateOf<ThemePreset?>(null) }
    // The dialog shows while a preset is pending. Picking a target applies the theme and clears
    // both states, which closes the detail page too. Dismissing only clears the pending preset, so
    // the detail page stays open.
    pendingPreset?.let { preset ->
        ThemeWallpaperTargetDialog(
            onTargetPicked = { target ->
                onApply(preset, target)
                pendingPreset = null
                detailPreset = null
            },
            onDismiss = { pendingPreset = null },
        )
    }

    // "Apply" on the detail page asks the wallpaper-target question first.
    val onRequestApply: (ThemePreset) -> Unit = { preset -> pendingPreset = preset }
    // Only handles back while the detail page is open. Otherwise back goes to outer handlers,
    // since onBack is never called here.
    BackHandler(enabled = detailPreset != null) { detailPreset = null }

    // Presets "full phone": los que figuran en getFullPhoneThemeIds().
    val fullPhoneThemes = remember {
        ThemePresets.all.filter { it.id in getFullPhoneThemeIds() }
    }

    // Featured = the first two full-phone themes, then a fixed set of catalog
    // picks, without duplicates.
    val featured = remember {
        // distinctBy keeps the first occurrence, so a full-phone theme also in the catalog list
        // keeps its leading slot. Catalog ids with no matching preset are dropped by mapNotNull.
        fullPhoneThemes
            .take(2)
            .plus(
                listOf("default", "focus", "noctavia", "blueprint", "aurora_arch", "terminal")
                    .mapNotNull { id -> ThemePresets.all.firstOrNull { it.id == id } },
            )
            .distinctBy { it.id }
    }

    // Null when no preset has this id. It is recomputed only when activeThemeId changes.
    val active = remember(activeThemeId) { ThemePresets.all.firstOrNull { it.id == activeThemeId } }

    // Precompute the 2-column grid once.
    val rows = remember { ThemePresets.all.chunked(2) }

    // Slide + parallax transition state. The detail page is a sibling overlay
    // (matchParentSize) that slides up from the bottom; behind it the theme list
    // is pushed back by openProgress.
    val listState = rememberLazyListState()
    // A damping ratio of 1 means no overshoot, so progress stays within 0..1 and the parallax
    // alpha and scale stay in range.
    val openProgress by animateFloatAsState(
        targetValue = if (detailPreset != null) 1f else 0f,
        animationSpec = spring(dampingRatio = 1f, stiffness = 400f),
        label = "themeDetailOpen",
    )

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { applyParallaxLayer(openProgress) }
                .reboundOverscroll(Orientation.Vertical),
            state = listState,
            contentPadding = PaddingValues(bottom = dimens.space2xl),
            content = buildThemeList(active, revertThemeName, previewApps, featured, fullPhoneThemes, rows, dimens, colors, onBack, importedThemes, { detailPreset = it }, onOpenIconPacks, onRevertTheme, onImport, onApplyImported, onDeleteImported, activeThemeId),
        )

        // The `{ it }` offset is the full height, so the page enters from just below the bottom
        // edge. The exit spring is stiffer, so it leaves faster.
        AnimatedVisibility(
            visible = detailPreset != null,
            modifier = Modifier.matchParentSize(),
            enter = fadeIn(tween(160)) +
                slideInVertically(spring(dampingRatio = 0.9f, stiffness = 380f)) { it },
            exit = fadeOut(tween(140)) +
                slideOutVertically(spring(dampingRatio = 1f, stiffness = 600f)) { it },
        ) {
            // During the exit animation detailPreset is already null while this content is still
            // drawn, so ThemeDetailScreen receives a null preset.
            ThemeDetailScreen(
                preset = detailPreset,
                isActive = detailPreset?.id == activeThemeId,
                previewApps = previewApps,
                onApply = onRequestApply,
                onBack = { detailPreset = null },
            )
        }
    }
}

/** Behind-content parallax while the detail is open. */
private fun GraphicsLayerScope.applyParallaxLayer(progress: Float) {
    // At progress 1 the list shifts 18 px left, scales to 0.965 and fades to alpha 0.45. At 0.5
    // the values are -9 px, 0.9825 and 0.725.
    translationX = -18f * progress
    val parallaxScale = 1f - 0.035f * progress
    scaleX = parallaxScale
    scaleY = parallaxScale
    alpha = 1f - 0.55f * progress
}
