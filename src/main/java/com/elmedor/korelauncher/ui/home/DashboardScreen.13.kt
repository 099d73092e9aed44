package com.elmedor.korelauncher.ui.home

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.notif.NowPlaying
import com.elmedor.korelauncher.ui.theme.KoreTheme

// State helpers and tap handlers for the now-playing card, and the quote card.

@Composable
private fun QuoteCard(style: Int, onCycleStyle: () -> Unit) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // remember keeps the same quote across recompositions, so cycling the style never swaps the
    // text.
    val quote = remember { Quotes.today() }
    DashboardCard {
        // The whole card width takes the tap, and each tap asks the caller for the next style.
        Box(modifier = Modifier.fillMaxWidth().clickable(onClick = onCycleStyle)) {
            Column {
                // Only 1 and 2 have their own layouts; 0 and every other value fall through to the
                // default with the large quote mark.
                when (style) {
                    1 -> {
                        Text(quote.text, style = KoreTheme.typography.titleLarge, color = colors.onSurface)
                        Text("— ${quote.author}", style = KoreTheme.typography.label, color = colors.accent, modifier = Modifier.padding(top = dimens.spaceSm))
                    }
                    2 -> {
                        Text(quote.text, style = KoreTheme.typography.title.copy(fontStyle = FontStyle.Italic), color = colors.onSurfaceMuted)
                        Text(quote.author, style = KoreTheme.typography.caption, color = colors.onSurfaceMuted, modifier = Modifier.padding(top = dimens.spaceXs))
                    }
                    else -> {
                        Text("“", style = KoreTheme.typography.clock.copy(fontSize = 44.sp), color = colors.accent)
                        Text(quote.text, style = KoreTheme.typography.title, color = colors.onSurface)
                        Text(quote.author, style = KoreTheme.typography.caption, color = colors.accent, modifier = Modifier.padding(top = dimens.spaceSm))
                    }
                }
            }
        }
    }
}

private fun nowPlayingValue(state: MutableState<NowPlaying?>) = state.value
private fun nowPlayingSet(state: MutableState<NowPlaying?>, value: NowPlaying?) { state.value = value }
private fun accessValue(state: MutableState<Boolean>) = state.value
private fun accessSet(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun countValue(state: MutableState<Int>) = state.value
private fun countSet(state: MutableState<Int>, value: Int) { state.value = value }

// With notification access the tap opens the playing app; without it, the listener settings are shown.
internal fun onCardClick(access: MutableState<Boolean>, nowPlaying: NowPlaying?, context: Context, onOpenPackage: (String?) -> Unit) {
    if (accessValue(access)) {
        // With nothing playing, onOpenPackage receives null.
        onOpenPackage(nowPlaying?.packageName)
    } else {
        runCatching {
            // A launch from a non-Activity context needs NEW_TASK; runCatching drops any failure
            // to start it, such as a device with no listener settings screen, so the tap then does
            // nothing.
            context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
internal fun onPlayingClick(nowPlaying: NowPlaying?, onOpenPackage: (String?) -> Unit, action: () -> Unit) {
    // With no track, the tap falls back to onOpenPackage(null) instead of running the action.
    if (nowPlaying == null) onOpenPackage(null) else action()
}
internal fun onPlayingAltClick(nowPlaying: NowPlaying?, onOpenPackage: (String?) -> Unit, action: () -> Unit) {
    if (nowPlaying == null) onOpenPackage(null) else action()
}
