package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.clockTimePattern
import java.util.Locale

// ── FIELD NOTES ───────────────────────────────────────────────────────────
private val Paper = Color(0xFFF4EEDC)
private val PaperMargin = Color(0xFFD94F3D)
private val Ink = Color(0xFF1F3A73)
private val Pencil = Color(0xFF4A4A4A)

@Composable
fun FieldNotesHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier
) {
    // One tick/min — formats DAY / DATE / TIME.
    val now = rememberMinuteClock()
    val dayLine = formatted(now, "EEEE")
    val dateLine = formatted(now, "MMMM d")
    val timeLine = formatted(now, clockTimePattern())

    // Duplicates by key are dropped before the cap, so up to seven distinct apps appear. The list
    // is rebuilt only when apps changes, and an empty list shows no rows.
    val today = remember(apps) { apps.distinctBy { it.key }.take(7) }
    // Checklist toggles are visual-only, kept in local state.
    val checked = remember { mutableStateMapOf<String, Boolean>() }
    // The same spacing goes to the canvas and to every checklist row.
    val rule = 34.dp

    Box(modifier.fillMaxSize().background(Paper), contentAlignment = Alignment.TopStart) {
        // The Canvas is the first child of the Box, so the rest of the content draws over it.
        Canvas(Modifier.fillMaxSize()) { drawNotesCanvas(rule, this) }
        Column(
            Modifier.fillMaxSize()
                .padding(start = 76.dp, end = 22.dp, top = 40.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // DATE / TIME header.
            Text(
                dayLine, color = Ink, fontSize = 44.sp,
                fontStyle = FontStyle.Italic, fontFamily = FontFamily.Serif,
                lineHeight = 46.sp
            )
            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    dateLine, color = Ink.copy(alpha = 0.85f), fontSize = 24.sp,
                    fontFamily = FontFamily.Serif
                )
                Spacer(Modifier.width(12.dp))
                // drawBehind comes before padding, so the marker also covers the 4 dp inset on
                // each side of the time.
                Text(
                    timeLine, color = PaperMargin, fontSize = 24.sp,
                    fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif,
                    modifier = Modifier
                        .drawBehind { drawNotesBehind(this) } // marker drawn behind the time
                        .padding(horizontal = 4.dp)
                )
            }
            Spacer(Modifier.height(28.dp))
            // Section label (pencil, monospace uppercase).
            Text(
                stringResource(R.string.theme_canvas_today).uppercase(Locale.getDefault()),
                color = Pencil, fontSize = 11.sp, fontFamily = FontFamily.Monospace,
                letterSpacing = 3.sp, modifier = Modifier.padding(bottom = 4.dp)
            )
            today.forEach { info ->
                val isDone = checked[info.key] == true
                // The toggle flips by key: a missing or false entry becomes true, and true becomes
                // false. Entries stay in the map for apps no longer in today.
                ChecklistRow_TN_CM5M(info, isDone, rule, {
                    checked[info.key] = checked[info.key] != true
                }, onAppClick, onAppLongClick)
            }
            // The weight pushes the weather and drawer row to the bottom of the full-height
            // column.
            Spacer(Modifier.weight(1f))
            // margin weather note + drawer link
            Row(verticalAlignment = Alignment.Bottom) {
                // When weatherLine gives null, a weighted Spacer takes the note's place so the
                // drawer link stays pushed to the right end.
                weatherLine(weatherDescription, weatherTempC)?.let {
                    StickyNote(it, Modifier.weight(1f))
                } ?: Spacer(Modifier.weight(1f))
                Spacer(Modifier.width(12.dp))
                Text(
                    "${stringResource(R.string.theme_canvas_all_apps)} →",
                    color = Ink, fontSize = 20.sp, fontStyle = FontStyle.Italic,
                    fontFamily = FontFamily.Serif, textDecoration = TextDecoration.Underline,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = onOpenDrawer)
                        .padding(8.dp)
                )
            }
        }
    }
}
