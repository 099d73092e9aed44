package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.KoreAppIconImage
import com.elmedor.korelauncher.ui.components.KoreDialogFrame
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.theme.KoreTheme

@Composable
fun CardPickerDialog(
    showNowPlaying: Boolean,
    showSummary: Boolean,
    showCountdown: Boolean,
    showQuote: Boolean,
    onToggle: (String, Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    val k = KoreTheme.colors; val d = KoreTheme.dimens
    KoreDialogFrame(onDismiss) {
        // One shape drives both the clip and the glass, so the background follows the rounded
        // corners.
        val shape = RoundedCornerShape(d.radiusXl)
        Column(
            Modifier.fillMaxWidth().clip(shape).koreGlass(shape, tintAlpha = 0.5f)
                .padding(d.spaceXl)
        ) {
            Text(
                stringResource(R.string.dash_add_card),
                style = KoreTheme.typography.titleLarge, color = k.onSurface,
                modifier = Modifier.padding(bottom = d.spaceLg)
            )
            // These key strings are the only link to the caller's settings, so onToggle must match
            // them exactly. Each row passes the new checked value.
            CardToggleRow(stringResource(R.string.dash_now_playing), showNowPlaying) { onToggle("now_playing", it) }
            CardToggleRow(stringResource(R.string.dash_summary), showSummary) { onToggle("summary", it) }
            CardToggleRow(stringResource(R.string.dash_countdowns), showCountdown) { onToggle("countdown", it) }
            CardToggleRow(stringResource(R.string.dash_quote), showQuote) { onToggle("quote", it) }
        }
    }
}

// ── App thumbnail ────────────────────────────────────────────

@Composable
fun AppThumb(info: AppInfo) {
    val d = KoreTheme.dimens
    // The label doubles as the icon's accessibility description.
    KoreAppIconImage(info, Modifier.size(d.appIconSize), description = info.label)
}

// ── Add-task dialog ──────────────────────────────────────────

private fun writeTitle(state: MutableState<String>, v: String) { state.value = v }
private fun readTitle(state: MutableState<String>): String = state.value
private fun writeHour(state: MutableState<String>, v: String) { state.value = v }
private fun readHour(state: MutableState<String>): String = state.value
private fun writeMinute(state: MutableState<String>, v: String) { state.value = v }
private fun readMinute(state: MutableState<String>): String = state.value

private fun onTitleChange(state: MutableState<String>, v: String) { writeTitle(state, v) }

// Hour and minute fields keep only the first two digits typed.
private fun onHourChange(state: MutableState<String>, v: String) { writeHour(state, v.filter { it.isDigit() }.take(2)) }
/**
 * Digits are filtered out before the cut, so pasting "9:45" leaves "94". No range check happens
 * here, so "99" is kept as typed.
 */
private fun onMinuteChange(state: MutableState<String>, v: String) { writeMinute(state, v.filter { it.isDigit() }.take(2)) }

// A blank title adds nothing.
private fun submitTask(
    onAdd: (String, Long?) -> Unit,
    title: MutableState<String>,
    hour: MutableState<String>,
    minute: MutableState<String>,
) {
    // The blank check runs on the raw text, but the trimmed title is what gets added, so "  milk "
    // becomes "milk". Hour and minute go through as typed, even when empty.
    if (readTitle(title).isNotBlank()) {
        onAdd(readTitle(title).trim(), buildTime(readHour(hour), readMinute(minute)))
    }
}
