package com.elmedor.korelauncher.ui.theme

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.WallpaperTarget
import com.elmedor.korelauncher.data.theme.ImportedTheme
import com.elmedor.korelauncher.data.theme.ThemePreset
import com.elmedor.korelauncher.ui.components.KoreDialog
import com.elmedor.korelauncher.ui.components.KoreDialogButton
import com.elmedor.korelauncher.ui.components.KoreDialogButtonDivider
import com.elmedor.korelauncher.ui.components.KoreDialogButtonRow
import com.elmedor.korelauncher.ui.components.KoreDialogChoiceRow
import com.elmedor.korelauncher.ui.components.KoreDialogTitle

private fun LazyListScope.presetItems(
    presets: List<ThemePreset>,
    currentThemeId: String,
    applying: List<ImportedTheme>,
    selected: MutableState<ThemePreset?>,
) {
    // The "fp:" prefix keeps preset keys apart from the "imported:" keys, so the two kinds never
    // collide when they share one lazy list.
    items(presets, key = { it.themePresetKey }) { preset ->
        ThemeCard(
            preset = preset,
            isApplied = preset.id == currentThemeId ||
                preset.name in applying.map { it.name },
            onClick = { selected.value = preset },
        )
    }
}

private val ThemePreset.themePresetKey get() = "fp:" + id

private val ImportedTheme.importedThemeKey get() = "imported:" + id

/**
 * Integer division rounds down: 100 gives 16.
 */
private val oneSixth = { full: Int -> full / 6 }

@Composable
private fun AnimatedVisibilityScope.themeDetailPanel(
    selected: MutableState<ThemePreset?>,
    currentThemeId: String,
    allApps: List<AppInfo>,
    onApply: (ThemePreset) -> Unit,
) {
    // Keeps the last selected preset so the panel still has content after the selection is cleared.
    var last by remember { mutableStateOf(selected.value) }
    // Written during composition, so last only changes to a non-null selection and survives the
    // clearing.
    if (selected.value != null) last = selected.value
    last?.let { preset ->
        val applied = preset.id == currentThemeId
        val dismiss = remember { { selected.value = null } }
        // Keyed on the preset so that switching presets rebuilds the callback instead of applying
        // the old one.
        val apply = remember(onApply, preset) { { onApply(preset) } }
        ThemeDetail(
            preset = preset,
            isApplied = applied,
            allApps = allApps,
            onDismiss = dismiss,
            onApply = apply,
        )
    }
}

/**
 * Ids a and b give "row:a,b", so any change to the row's presets or their order changes the key.
 */
private val List<ThemePreset>.themeRowKey get() = "row:" + joinToString(",") { it.themeRowIdText }

private val ThemePreset.themeRowIdText get() = id

/**
 * Integer division rounds down: 100 gives 12.
 */
private val oneEighth = { full: Int -> full / 8 }

@Composable
private fun ThemeWallpaperTargetDialog(
    onConfirm: (WallpaperTarget) -> Unit,
    onDismiss: () -> Unit,
) {
    // Resets to BOTH whenever the dialog enters composition again.
    val selected = remember { mutableStateOf(WallpaperTarget.BOTH) }
    KoreDialog(
        onDismiss = onDismiss,
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 24.dp, bottom = 12.dp),
    ) { dismiss ->
        KoreDialogTitle(
            stringResource(R.string.wallpaper_target_title),
            modifier = Modifier.padding(horizontal = 8.dp),
        )
        WallpaperTarget.entries.forEach { target ->
            KoreDialogChoiceRow(
                label = stringResource(target.labelRes),
                selected = target == selected.value,
                onClick = remember(target.ordinal) { { selected.value = target } },
            )
        }
        KoreDialogButtonRow {
            KoreDialogButton(
                text = stringResource(R.string.action_cancel),
                onClick = remember(dismiss, onDismiss) { { dismiss(onDismiss) } },
            )
            KoreDialogButtonDivider()
            KoreDialogButton(
                text = stringResource(R.string.action_apply),
                onClick = remember(dismiss, onConfirm) { { dismiss { onConfirm(selected.value) } } },
                primary = true,
            )
        }
    }
}

/** Parses a hex colour string with an optional "#" and optional alpha; falls back to a default colour. */
internal fun parseThemeColor(hex: String): Color {
    val clean = hex.removePrefix("#")
    val over = if (clean.length == 8) clean else "FF$clean" // tolerate missing alpha
    // Eight hex digits are read as AARRGGBB, so "#336699" becomes 0xFF336699. Text that is not
    // valid hex throws inside runCatching and yields the fallback colour.
    return runCatching { Color(over.toLong(16)) }.getOrDefault(Color(0xFF5564F0))
}

/** Press-only scale: animates to [to] while [interaction] is pressed, otherwise to 1. */
@Composable
private fun pressedScale(interaction: MutableInteractionSource, to: Float): Float {
    val pressed by interaction.collectIsPressedAsState()
    // A damping ratio below 1 lets the scale overshoot and settle.
    val scale by animateFloatAsState(
        targetValue = if (pressed) to else 1f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 700f),
        label = "storePress",
    )
    return scale
}
