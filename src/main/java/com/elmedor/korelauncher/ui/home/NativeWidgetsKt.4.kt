/*
 * Renders native home-screen widgets inside rounded translucent cards, and renders previews of
 * them. The page preview looks up a spec for the widget type. If one exists, it draws the real
 * widget with the preview flag set to true, which makes the private card drop its click handler.
 * Unknown types get a placeholder box with a grid icon. The spec-based preview just forwards the
 * spec's type.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.ui.home.widgets.rememberKoreWidgetCornerShape
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.LayoutGrid

/**
 * Preview of a native widget page; unknown widget types show a grid placeholder icon.
 */
@Composable
fun NativeWidgetPagePreview(
    type: String,
    modifier: Modifier = Modifier
) {
    // A null spec means the type is not recognised and selects the placeholder branch.
    val spec = nativeWidgetSpec(type)
    if (spec != null) {
        // Descendants read the static local as true, so cards drawn inside this preview ignore
        // taps.
        CompositionLocalProvider(LocalNativeWidgetPreview provides true) {
            NativeWidgetCell(type = type, modifier = modifier)
        }
    } else {
        val colors = KoreTheme.colors
        val dimens = KoreTheme.dimens
        // The placeholder uses the theme's medium radius, not the widget corner shape used by real
        // cards.
        val shape = RoundedCornerShape(dimens.radiusMd)
        Box(
            modifier = modifier
                .clip(shape)
                .nativeWidgetMaterial(shape = shape, tintAlpha = 0.4f),
            contentAlignment = Alignment.Center
        ) {
            // The icon is decorative, so it has no content description for accessibility.
            Icon(
                imageVector = TablerIcons.LayoutGrid,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = colors.onSurfaceMuted
            )
        }
    }
}

/** Previews the widget described by [spec]. */
@Composable
fun NativeWidgetPreview(
    spec: NativeWidgetSpec,
    modifier: Modifier = Modifier
) = NativeWidgetPagePreview(type = spec.type, modifier = modifier)
