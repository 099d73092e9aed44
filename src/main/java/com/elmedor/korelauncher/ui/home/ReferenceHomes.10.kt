package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.CalendarEvent
import com.elmedor.korelauncher.notif.NowPlaying
import java.util.Date
import kotlinx.coroutines.delay

@Composable
fun ReferenceCardsHome(
    style: ReferenceHomeStyle,
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDesc: String?,
    events: List<CalendarEvent>,
    nowPlayingProvider: () -> NowPlaying?,
    onToggleMusic: () -> Unit,
    onNextTrack: () -> Unit,
    onOpenMusic: (String) -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    onOpenSearch: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The effect below starts once and never restarts, so it reads the provider through this
    // updated state to always call the latest lambda without cancelling the loop.
    val provider by rememberUpdatedState(nowPlayingProvider)
    // Each tick assigns a new Date, so readers of now recompose every second.
    var now by remember { mutableStateOf(Date()) }
    var playing by remember { mutableStateOf<NowPlaying?>(null) }
    // Refresh the clock and the now-playing info once a second.
    LaunchedEffect(Unit) {
        while (true) {
            now = Date()
            // A throwing provider becomes null (nothing playing) instead of cancelling the loop
            // and stopping the clock.
            playing = runCatching { provider() }.getOrNull()
            delay(1_000)
        }
    }
    // Stabilise derived data so props passed into the per-second-tick reference
    // composables are reference-equal between re-compositions.
    val pinnedApps = remember(apps) { apps.distinctBy { it.key }.take(8) }
    // An empty event list gives null, so each home must handle a missing next event.
    val nextEvent = events.firstOrNull()

    when (style) {
        ReferenceHomeStyle.KLWP_DARK -> DarkKlwpHome(
            now, pinnedApps, weatherTempC, weatherDesc, nextEvent, playing,
            onToggleMusic, onNextTrack, onOpenMusic, onAppClick, onAppLongClick,
            onOpenDrawer, onOpenSearch, modifier,
        )
        ReferenceHomeStyle.KLWP_LIGHT -> LightKlwpHome(
            now, pinnedApps, weatherTempC, weatherDesc, nextEvent, playing,
            onToggleMusic, onNextTrack, onOpenMusic, onAppClick, onAppLongClick,
            onOpenDrawer, onOpenSearch, modifier,
        )
        ReferenceHomeStyle.MONOCHROME -> MonochromeModularHome(
            now, pinnedApps, weatherTempC, weatherDesc, nextEvent, playing,
            onToggleMusic, onNextTrack, onOpenMusic, onAppClick, onAppLongClick,
            onOpenDrawer, onOpenSearch, modifier,
        )
    }
}
