package com.elmedor.korelauncher.ui.home

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.notif.NotificationBadges
import com.elmedor.korelauncher.notif.NowPlaying
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Music
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.PlayerTrackNext
import kotlinx.coroutines.delay

@Composable
private fun NowPlayingCard(
    provider: () -> NowPlaying?,
    onToggle: () -> Unit,
    onNext: () -> Unit,
    onOpen: (String) -> Unit,
) {
    val c = KoreTheme.colors
    val d = KoreTheme.dimens
    val context = LocalContext.current

    // Re-read the now-playing state and the notification access every 2.5 seconds.
    var np by remember { mutableStateOf(provider()) }
    // Reading the values here lets the first frame show them before the polling effect runs.
    var accessGranted by remember { mutableStateOf(NotificationBadges.isAccessGranted(context)) }
    val poll = remember { mutableStateOf(0) }
    // Keying on poll.value turns this into a loop: each run bumps the key after the delay, which
    // restarts the effect. The loop is cancelled when the card leaves composition.
    LaunchedEffect(poll.value) {
        np = provider()
        accessGranted = NotificationBadges.isAccessGranted(context)
        delay(2_500)
        poll.value++
    }

    val shape = RoundedCornerShape(d.radiusLg)
    // Without notification access, np is ignored and both lines prompt the user to grant it.
    val title = if (!accessGranted) stringResource(R.string.dash_now_playing_locked)
    else np?.title ?: stringResource(R.string.nw_music_not_playing)
    // A blank artist counts as missing and falls back to the "open" hint.
    val artist = if (!accessGranted) stringResource(R.string.dash_now_playing_grant)
    else np?.artist?.takeIf { it.isNotBlank() } ?: stringResource(R.string.nw_music_open)

    val glassModifier = Modifier
        .fillMaxWidth()
        .padding(bottom = d.spaceMd)
        .clip(shape)
        .koreGlass(shape, tintAlpha = 0.22f)

    Box(
        modifier = glassModifier.clickable {
            if (!accessGranted) {
                // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when this context is
                // not an Activity.
                context.startActivity(
                    Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } else {
                // Sends an empty package name when nothing is playing, the same value the
                // transport buttons send when np is null.
                onOpen(np?.packageName.orEmpty())
            }
        },
        contentAlignment = Alignment.TopStart,
    ) {
        // Visualizer sits behind the content.
        Visualizer(
            isPlaying = np?.isPlaying == true,
            color = c.accent,
            modifier = Modifier.matchParentSize(),
        )

        Row(
            modifier = Modifier.padding(d.spaceLg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Album art tile, or a music glyph when there is no art.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(d.radiusMd))
                    .background(c.accent.copy(alpha = 0.18f)),
                contentAlignment = Alignment.Center,
            ) {
                // Copying into a local val allows the smart cast to non-null, which the delegated
                // var np does not.
                val art = np?.art
                if (art != null) {
                    Image(
                        bitmap = art.asImageBitmap(), contentDescription = null,
                        modifier = Modifier.matchParentSize().clip(RoundedCornerShape(d.radiusMd)),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(TablerIcons.Music, null,
                        modifier = Modifier.size(28.dp),
                        tint = c.accent)
                }
            }
            Column(Modifier.weight(1f).padding(start = d.spaceMd)) {
                Text(stringResource(R.string.dash_now_playing),
                    color = c.onSurfaceMuted, style = KoreTheme.typography.caption)
                Text(title, color = c.onSurface, style = KoreTheme.typography.title, maxLines = 1)
                // Accent color marks the grant prompt as the action to take.
                Text(artist, color = if (accessGranted) c.onSurfaceMuted else c.accent,
                    style = KoreTheme.typography.caption, maxLines = 1)
            }

            // Play/pause + next transport controls.
            DashIconButton(
                when {
                    np?.isPlaying == true -> TablerIcons.PlayerPause
                    // A session that exists but is paused shows play. With no session, the music
                    // glyph shows and a tap opens with an empty package name.
                    np != null -> TablerIcons.PlayerPlay
                    else -> TablerIcons.Music
                },
                { if (np != null) onToggle() else onOpen("") },
            )
            Spacer(androidx.compose.ui.Modifier.size(d.spaceXs))
            DashIconButton(
                TablerIcons.PlayerTrackNext,
                { if (np != null) onNext() else onOpen("") },
            )
        }
    }
}
