/*
 * Supplies composition locals for widget preview mode, clock actions and clock settings, each with
 * a default used when nothing is provided. Also draws a dashed divider and a calendar preview card
 * that captures the current time once, formats the weekday and day of month, and passes them with
 * the box constraints to nativeCalendarStaticPreviewBox.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.ui.theme.KoreTheme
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
private fun NativeCalendarStaticPreview(expanded: Boolean, modifier: Modifier = Modifier) {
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
