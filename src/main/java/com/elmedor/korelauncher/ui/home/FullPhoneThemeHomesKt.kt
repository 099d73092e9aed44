/*
 * Draws a monochrome handheld-LCD look for the home screen: a faint pixel-grid background and a
 * menu row for one app, both using the two shared LCD colours. Each row needs two taps: the first
 * selects it through onSelect, and a tap on the already selected row launches the app. A long
 * press reports the app with the press position converted to window coordinates, so callers can
 * place a popup.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.KoreHaptics

/**
 * Used both for the translucent grid lines and as the fill of the selected row.
 */
private val LcdLight = Color(0xFF8BAC0F)

/**
 * Text colour for the arrow and label, so the label stays readable on the light selected fill.
 */
private val LcdDarkest = Color(0xFF0F380F)

// Faint LCD pixel grid: vertical and horizontal lines every 3dp
private fun DrawScope.drawLcdGrid() {
    // The step is converted per display density, so at density 2.0 the lines are 6px apart; a line
    // is drawn at 0 but none at the far edge unless the size is an exact multiple.
    val step = 3.dp.toPx()
    var x = 0f
    while (x < size.width) {
        drawLine(
            LcdLight.copy(alpha = 0.35f),
            Offset(x, 0f),
            Offset(x, size.height),
            strokeWidth = 0.6f
        )
        x += step
    }
    var y = 0f
    while (y < size.height) {
        drawLine(
            LcdLight.copy(alpha = 0.35f),
            Offset(0f, y),
            Offset(size.width, y),
            strokeWidth = 0.6f
        )
        y += step
    }
}

@Composable
internal fun PocketMenuItem(
    info: AppInfo, selected: Boolean,
    onSelect: () -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
) {
    val view = androidx.compose.ui.platform.LocalView.current
    // Holds the row's top-left corner in window space, refreshed on every layout pass, so the
    // long-press offset (local to the row) can be turned into a window position.
    var itemOffset by remember { mutableStateOf(Offset.Zero) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(34.dp)
            .background(if (selected) LcdLight else Color.Transparent)
            .onGloballyPositioned { itemOffset = it.boundsInWindow().topLeft }
            .pointerInput(info.key, selected) {
                // The gesture block restarts whenever selected changes, because it is keyed on
                // selected; without that key the tap handler would keep acting on the old
                // selection state.
                detectTapGestures(
                    onTap = {
                        if (selected) {
                            KoreHaptics.launch(view.context)
                            onAppClick(info)
                        } else {
                            // An unselected row only becomes selected here; launching needs a
                            // second tap.
                            onSelect()
                        }
                    },
                    onLongPress = { localOff ->
                        KoreHaptics.folder(view.context)
                        onAppLongClick(info, itemOffset + localOff)
                    }
                )
            }
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Pocket arrow highlighter ▶
        Text(
            text = if (selected) "▶" else " ",
            color = LcdDarkest,
            fontSize = 13.sp,
            fontFamily = FontFamily.Monospace,
            modifier = Modifier.width(16.dp)
        )

        // Item icon tinted with the LCD filter
        AppIcon(info, 22.dp, LcdIconFilter)

        // App Text Label uppercase
        Text(
            text = info.label.uppercase(java.util.Locale.getDefault()),
            color = LcdDarkest,
            fontSize = 14.sp,
            fontFamily = FontFamily.Monospace,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 10.dp)
        )
    }
}
