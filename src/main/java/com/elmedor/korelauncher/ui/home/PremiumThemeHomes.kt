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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.clockTimePattern
import java.text.SimpleDateFormat
import java.util.Locale

// Aurora home screen: clock, date and weather line in an arched panel,
// a two-row grid of up to eight apps and a drawer button.
@Composable
fun AuroraArchHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val now = rememberPremiumMinuteClock()
    val locale = Locale.getDefault()
    val timePattern = clockTimePattern()
    // Reformatted only when the clock value, locale or pattern changes, not on every
    // recomposition.
    val time = remember(now, locale, timePattern) { SimpleDateFormat(timePattern, locale).format(now) }
    val date = remember(now, locale) { SimpleDateFormat("EEEE · dd MMMM", locale).format(now) }
    // Duplicates are dropped before the cap, so the eight slots hold eight different keys; the
    // first entry for each key is kept.
    val tiles = remember(apps) { apps.distinctBy { it.key }.take(8) }
    val bg = Color(0xFF061A16)
    val accent = Color(0xFFA9E6CF)
    val ink = Color(0xFFF2F2E8)
    val archShape = RoundedCornerShape(topStart = 150.dp, topEnd = 150.dp, bottomStart = 24.dp, bottomEnd = 24.dp)
    val panelShape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp, bottomStart = 10.dp, bottomEnd = 10.dp)

    Column(
        modifier
            .fillMaxSize()
            .background(bg)
            .padding(horizontal = 20.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The clip comes before the background so the gradient and the canvas drawing are both cut
        // to the arch outline.
        Box(
            Modifier
                .fillMaxWidth()
                .height(304.dp)
                .clip(archShape)
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0xFF19705E), Color(0xFF0B332B)),
                    ),
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Drawn before the Column so the text renders on top of it.
            Canvas(Modifier.fillMaxSize()) {
                auroraArchHomeLambda48(accent, this)
            }
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 24.dp, vertical = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "AURORA / NORTH",
                    color = accent,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 2.sp,
                )
                // This spacer and the one below take equal shares of the leftover height, keeping
                // the time and date midway between the label and the weather line.
                Spacer(Modifier.weight(1f))
                Text(
                    time,
                    color = ink,
                    fontSize = 66.sp,
                    fontWeight = FontWeight.Light,
                    letterSpacing = (-3).sp,
                )
                // Uppercased with the same locale used to format the date, so case rules match its
                // language.
                Text(
                    date.uppercase(locale),
                    color = accent,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.2.sp,
                )
                Spacer(Modifier.weight(1f))
                Text(
                    weatherLine(weatherDescription, weatherTempC),
                    color = ink.copy(alpha = 0.68f),
                    fontSize = 10.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )
            }
        }
        // Takes all free height, pushing the grid and drawer button to the bottom.
        Spacer(Modifier.weight(1f))
        repeat(2) { row ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Slot index is row * 4 + col, so row 1, col 2 is tiles[6]. getOrNull passes null
                // for slots past the list end, so there are always eight tile calls even with
                // fewer than eight apps.
                repeat(4) { col ->
                    PremiumAppTile(
                        tiles.getOrNull(row * 4 + col),
                        Color(0xFF123D34),
                        ink,
                        panelShape,
                        onAppClick,
                        onAppLongClick,
                    )
                }
            }
            // The gap goes only between the two rows, not after the last.
            if (row == 0) Spacer(Modifier.height(9.dp))
        }
        DrawerButton("OPEN LIBRARY", accent, bg, onOpenDrawer, modifier = Modifier.padding(top = 14.dp))
    }
}
