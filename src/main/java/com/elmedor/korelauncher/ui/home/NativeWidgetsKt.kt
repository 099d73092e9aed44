/*
 * Draws a dashed divider and the static previews the widget picker shows. The calendar preview
 * card captures the current time once, formats the weekday and day of month, and passes them with
 * the box constraints to nativeCalendarStaticPreviewBox; the weather preview card draws the fixed
 * weather content. The page preview looks up a spec for the widget type. If one exists, it draws
 * the real widget with the preview flag set to true, which makes the card drop its click handler.
 * Unknown types get a placeholder box with a grid icon. The spec-based preview just forwards the
 * spec's type.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.LayoutGrid
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
internal fun DashedDivider(color: Color) {
    // Stroke width is the canvas height, so the line is as thick as its 1.dp bounds. Dashes are
    // 6px on and 6px off.
    Canvas(Modifier.fillMaxWidth().height(1.dp)) {
        drawLine(
            color = color,
            start = Offset(0f, 0f),
            end = Offset(size.width, 0f),
            strokeWidth = size.height,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f), 0f),
        )
    }
}

@Composable
internal fun NativeCalendarStaticPreview(expanded: Boolean, modifier: Modifier = Modifier) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Captured once, so recompositions keep showing the same instant.
    val now = remember { System.currentTimeMillis() }
    val locale = remember { Locale.getDefault() }
    val day = remember(locale) {
        // Full weekday name, uppercased with the same locale, e.g. MONDAY in English.
        SimpleDateFormat("EEEE", locale).format(Date(now)).uppercase(locale)
    }
    // Unpadded day of month, e.g. 7, not 07.
    val date = remember(locale) { SimpleDateFormat("d", locale).format(Date(now)) }
    NativeWidgetCard(modifier) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            nativeCalendarStaticPreviewBox(expanded, dimens, colors, day, date, this@BoxWithConstraints)
        }
    }
}

@Composable
internal fun NativeWeatherStaticPreview(modifier: Modifier = Modifier) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    NativeWidgetCard(modifier) {
        // The content measures the card itself to choose its compact or full layout.
        WeatherPreviewContent(dimens, colors)
    }
}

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
