package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.CalendarEvent
import com.elmedor.korelauncher.notif.NowPlaying
import java.util.Date

@Composable
private fun LightKlwpHome(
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
    modifier: Modifier,
) {
    // A panel alpha of 0xF2 (242/255) is about 95% opaque. The stroke is the text colour at alpha
    // 0x26 (38/255), about 15%.
    val palette = ReferencePalette(
        ink = Color.Transparent,
        panel = Color(0xF2FAF6EF),
        panelStrong = Color(0xF2E4E8DC),
        text = Color(0xFF20251F),
        muted = Color(0xFF667066),
        accent = Color(0xFF476B58),
        stroke = Color(0x2620251F),
        light = false,
    )

    // verticalScroll comes before padding, so the 18/14 dp inset sits inside the scrolling content
    // and scrolls with it. Every child has a fixed or minimum height, because a vertical weight
    // would not work inside this scrolling column.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The weights 1.25 and 0.75 add up to 2. After the 12 dp gap, the clock gets 62.5% of
            // the row width and the weather gets 37.5%. Both use 154 dp so the two panels line up.
            CompactClockModule(
                now = now,
                palette = palette,
                modifier = Modifier
                    .weight(1.25f)
                    .height(154.dp),
            )
            WeatherModule(
                tempC = weatherTempC,
                desc = weatherDesc,
                palette = palette,
                modifier = Modifier
                    .weight(0.75f)
                    .height(154.dp),
            )
        }

        EventModule(
            event = event,
            palette = palette,
            modifier = Modifier
                .fillMaxWidth()
                .height(108.dp),
        )

        // Only a minimum height is set, so long track text can make this panel taller. The column
        // scrolls to take the extra height.
        MediaModule(
            playing = playing,
            palette = palette,
            highlighted = false,
            onToggleMusic = onToggleMusic,
            onNextTrack = onNextTrack,
            onOpenMusic = onOpenMusic,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 118.dp),
        )

        AppStrip(
            apps = apps,
            palette = palette,
            highlighted = false,
            onAppClick = onAppClick,
            onAppLongClick = onAppLongClick,
        )

        ReferenceNavigation(
            palette = palette,
            highlighted = false,
            onOpenSearch = onOpenSearch,
            onOpenDrawer = onOpenDrawer,
        )
    }
}

@Composable
private fun MediaButton(
    icon: ImageVector,
    foreground: Color,
    background: Color,
    onClick: () -> Unit,
) {
    // clip comes before background and clickable, so both the fill and the touch area are limited
    // to the circle. The 19 dp icon is half the 38 dp button.
    Box(
        Modifier
            .size(38.dp)
            .clip(CircleShape)
            .background(background)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(19.dp),
            tint = foreground,
        )
    }
}
