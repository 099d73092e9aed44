package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.CalendarEvent
import com.elmedor.korelauncher.notif.NowPlaying
import java.util.Date

/**
 * Monochrome home: one scrolling column of header, a weather/event row, media, an app strip and
 * navigation, all drawn with the same palette.
 */
@Composable
private fun MonochromeModularHome(
    now: Date,
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDesc: String?,
    event: CalendarEvent?,
    playing: NowPlaying,
    onToggleMusic: () -> Unit,
    onNextTrack: () -> Unit,
    onOpenMusic: (String) -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    onOpenSearch: () -> Unit,
    modifier: Modifier
) {
    // Light paper background with near-black ink
    val palette = ReferencePalette(
        Color(0xFFF2F0E9),
        Color(0xFFF2F0E9),
        Color(0xFF111111),
        Color(0xFF111111),
        Color(0xFF5D5C57),
        Color(0xFF111111),
        Color(0xFF111111),
        true
    )
    // verticalScroll comes before padding, so the 16dp/12dp padding sits inside the scrolled
    // content and scrolls with it. The column's height is unbounded, so the children below size
    // themselves with fixed or minimum heights.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(palette.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        MonochromeHeader(now, palette)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Weights 0.42 and 0.58 sum to 1 and split the width left after the 10dp gap. On a
            // 360dp screen: 360 − 32 padding − 10 = 318dp, giving about 134dp weather and 184dp
            // event. The matching 132dp heights keep the two tiles level.
            WeatherModule(
                tempC = weatherTempC,
                desc = weatherDesc,
                palette = palette,
                modifier = Modifier
                    .weight(0.42f)
                    .height(132.dp)
            )
            EventModule(
                event = event,
                palette = palette,
                modifier = Modifier
                    .weight(0.58f)
                    .height(132.dp)
            )
        }
        // heightIn sets only a 120dp floor, so this card can grow taller.
        MediaModule(
            playing = playing,
            palette = palette,
            compact = true,
            onToggleMusic = onToggleMusic,
            onNextTrack = onNextTrack,
            onOpenMusic = onOpenMusic,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 120.dp)
        )
        AppStrip(
            apps = apps,
            palette = palette,
            scrollable = true,
            onAppClick = onAppClick,
            onAppLongClick = onAppLongClick
        )
        ReferenceNavigation(
            palette = palette,
            expanded = true,
            onOpenSearch = onOpenSearch,
            onOpenDrawer = onOpenDrawer
        )
    }
}
