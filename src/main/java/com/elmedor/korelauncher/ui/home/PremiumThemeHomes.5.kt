package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.clockTimePattern
import java.text.SimpleDateFormat
import java.util.Locale

/** Orbital ring index home with a six-app grid and drawer button. */
@Composable
fun OrbitIndexHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val now = rememberPremiumMinuteClock()
    val locale = Locale.getDefault()
    val pattern = clockTimePattern()
    // Keyed on minute, locale and pattern, so the formatter is rebuilt only when one of them
    // changes, not on every recomposition.
    val time = remember(now, locale, pattern) {
        SimpleDateFormat(pattern, locale).format(now)
    }
    val date = remember(now, locale) { SimpleDateFormat("EEE, dd MMM", locale).format(now) }
    val year = remember(now, locale) { SimpleDateFormat("yyyy", locale).format(now) }
    // Duplicates are dropped before the cap, so the grid shows up to six distinct keys. With fewer
    // than six apps the list is simply shorter.
    val shortcuts = remember(apps) { apps.distinctBy { it.key }.take(6) }
    val bg = Color(0xFF07111F)
    val accent = Color(0xFF6DD6D2)
    val ink = Color(0xFFEAF8F7)
    Box(modifier.fillMaxSize().background(bg)) {
            // Declared first so it draws beneath the column. Box paints later children on top.
            Canvas(Modifier.fillMaxSize()) { drawOrbitBackdrop(accent, this) }
            Column(Modifier.fillMaxSize().padding(horizontal = 22.dp, vertical = 28.dp), Arrangement.Top, Alignment.CenterHorizontally) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("ORBIT INDEX", color = accent, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
                Text(year, color = ink.copy(alpha = 0.56f), fontSize = 11.sp)
            }
            Spacer(Modifier.height(20.dp))
            Box(Modifier.size(238.dp), contentAlignment = Alignment.Center) {
                Canvas(Modifier.fillMaxSize()) { drawOrbitDial(accent, this) }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(time, color = ink, fontSize = 52.sp, fontWeight = FontWeight.Light, letterSpacing = (-2).sp)
                    // Uses the same locale as the formatter so casing follows its language rules.
                    Text(date.uppercase(locale), color = accent, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
                }
            }
            Text(
                text = weatherLine(weatherDescription, weatherTempC).uppercase(locale),
                modifier = Modifier.padding(top = 6.dp),
                color = ink.copy(alpha = 0.62f),
                fontSize = 9.sp,
                letterSpacing = 1.2.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Takes all leftover height, pinning the grid and drawer button to the bottom whatever
            // the screen size.
            Spacer(Modifier.weight(1f))
            repeat(2) { row ->
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly, Alignment.Top) {
                    // Maps the 2×3 grid onto indices 0..5 (row 1, col 2 → 5). getOrNull passes
                    // null for empty slots, so all six positions are still laid out.
                    repeat(3) { col -> PremiumAppTile(shortcuts.getOrNull(row * 3 + col), Color(0xFF10263A), ink, CircleShape, onAppClick, onAppLongClick) }
                }
                // Adds the gap only between the two rows, not after the last.
                if (row == 0) Spacer(Modifier.height(8.dp))
            }
            DrawerButton("ALL APPLICATIONS", accent, bg, onOpenDrawer, Modifier.padding(top = 14.dp).widthIn(max = 220.dp))
        }
    }
}
