package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.clockTimePattern
import com.elmedor.korelauncher.ui.components.koreGlass
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
private fun AppStrip(
    apps: List<AppInfo>,
    palette: ReferencePalette,
    monochrome: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().moduleModifier(palette, false)
            .padding(horizontal = 12.dp, vertical = 13.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val family = if (monochrome) FontFamily.Monospace else FontFamily.Default
        Text(
            text = if (monochrome) "FAVORITES / 01\u201408" else "QUICK APPS",
            color = palette.muted,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = family,
            letterSpacing = 1.1.sp,
        )
        Spacer(Modifier.height(12.dp))
        // Two rows of up to four apps; empty slots keep the grid aligned.
        listOf(apps.take(4), apps.drop(4).take(4)).forEachIndexed { rowIndex, row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // Always four slots per row, so a short row keeps the same SpaceEvenly spacing as
                // a full one; each missing app becomes a blank spacer.
                for (slot in 0 until 4) {
                    val app = row.getOrNull(slot)
                    if (app == null) {
                        Spacer(Modifier.width(64.dp).height(58.dp))
                    } else {
                        ReferenceAppTile(app, palette, monochrome, onAppClick, onAppLongClick)
                    }
                }
            }
            // The gap between rows is added only when the second row holds at least one app.
            if (rowIndex == 0 && apps.size > 4) Spacer(Modifier.height(10.dp))
        }
    }
}

@Composable
private fun ClockHero(
    now: Date,
    palette: ReferencePalette,
    dark: Boolean,
) {
    val timePattern = clockTimePattern()
    // Keyed on the pattern, so the formatter is rebuilt when clockTimePattern() returns a
    // different pattern. The locale is read only when it is built.
    val timeFormatter = remember(timePattern) {
        SimpleDateFormat(timePattern, Locale.getDefault())
    }
    val time = timeFormatter.format(now)
    // No key, so this formatter and its locale are created once and kept across recompositions.
    val dateFormatter = remember {
        SimpleDateFormat("EEEE, d MMMM", Locale.getDefault())
    }
    val dateText = dateFormatter.format(now)
    val shape = RoundedCornerShape(32.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .koreGlass(shape, tintAlpha = 0.22f)
            .border(1.dp, palette.outline, shape)
            .padding(horizontal = 22.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The date is upper-cased with the default locale, e.g. "Monday, 3 March" becomes "MONDAY,
        // 3 MARCH".
        Text(
            text = dateText.uppercase(Locale.getDefault()),
            color = palette.accent,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.8.sp,
        )
        Text(
            text = time,
            color = palette.text,
            fontSize = if (dark) 68.sp else 62.sp,
            fontWeight = FontWeight.Light,
            lineHeight = 72.sp,
        )
        Text(
            text = "YOUR DAY, AT A GLANCE",
            color = palette.muted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 1.2.sp,
        )
    }
}
