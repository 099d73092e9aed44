package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.CalendarEvent
import com.elmedor.korelauncher.notif.NowPlaying

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
private fun CompactClockModule(now: Date, palette: ReferencePalette, modifier: Modifier) {
    // "HH\nmm" puts hours and minutes on separate lines. remember has no key, so each formatter
    // keeps the locale read on first composition.
    val time = remember { SimpleDateFormat("HH\nmm", Locale.getDefault()) }.format(now)
    val day = remember { SimpleDateFormat("EEE d MMM", Locale.getDefault()) }.format(now)
    Column(
        modifier = moduleModifier(modifier, palette, false).padding(18.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = time,
            color = palette.text,
            fontSize = 46.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 40.sp,
        )
        // Uses the same default locale as the formatter, so "Mon 3 Jun" shows as "MON 3 JUN".
        Text(
            text = day.uppercase(Locale.getDefault()),
            color = palette.muted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
        )
    }
}

@Composable
private fun DarkKlwpHome(
    now: Date,
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDesc: String?,
    event: CalendarEvent?,
    playing: NowPlaying?,
    onToggleMusic: () -> Unit,
    onNextTrack: () -> Unit,
    onOpenMusic: (String) -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    onOpenSearch: () -> Unit,
    modifier: Modifier,
) {
    val palette = ReferencePalette(
        Color(0x00000000),
        Color(0xE612151D),
        Color(0xD9242935),
        Color(0xFFF7F8FC),
        Color(0xFFB5BBC9),
        Color(0xFF9DAEFF),
        Color(0x1FFFFFFF),
        false,
    )
    // Padding comes after verticalScroll, so it scrolls with the content instead of staying fixed
    // at the edges.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ClockHero(now, palette, true)
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The weights add up to 1 and split the width left after the 12dp gap. The equal fixed
            // heights keep both cards level.
            WeatherModule(weatherTempC, weatherDesc, palette, Modifier.weight(0.42f).height(126.dp))
            EventModule(event, palette, Modifier.weight(0.58f).height(126.dp))
        }
        // Only a minimum height is set, so the media card can grow to fit its content.
        MediaModule(playing, palette, false, onToggleMusic, onNextTrack, onOpenMusic, Modifier.fillMaxWidth().heightIn(min = 118.dp))
        AppStrip(apps, palette, false, onAppClick, onAppLongClick)
        ReferenceNavigation(palette, false, onOpenSearch, onOpenDrawer)
    }
}
