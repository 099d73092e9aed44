/*
 * Draws a slider whose knob and label follow a local copy of the value rather than the parent's
 * value. A LaunchedEffect keyed on the clamped input, the drag flag and the pending commit decides
 * when that copy catches up with the parent. The Slider callbacks set the drag flag on the first
 * movement, and on release they record the pending commit and report it once through
 * onValueChange.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.ui.theme.KoreTheme
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * KoreSlider — a 0..1 slider with an optional value label.
 *
 * Dragging is isolated inside the slider. Parent value updates are allowed
 * to arrive while the knob moves, but they are ignored during drag and after
 * release until the parent reports the committed value.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KoreSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    showValue: Boolean = true,
    valueLabel: ((Float) -> String)? = null
) {
    val c = KoreTheme.colors
    // Out-of-range input is clamped, so 1.3 becomes 1.0 and -0.2 becomes 0.
    val coerced = value.coerceIn(0f, 1f)
    // The release callback reads the latest lambda the parent passed, not one captured in an
    // earlier composition.
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    // True from the first onValueChange of a gesture until onValueChangeFinished.
    var dragging by remember { mutableStateOf(false) }
    // Starts from the clamped input once; after that only the effect below or the drag callback
    // changes it.
    var local by remember { mutableStateOf(coerced) }
    // Non-null from release until the parent reports a value within 0.002 of it.
    var pendingCommit by remember { mutableStateOf<Float?>(null) }

    // A change to any key restarts the effect, so a parent update, the end of a drag and the
    // clearing of the pending value each run the sync again.
    LaunchedEffect(coerced, dragging, pendingCommit) {
        // While the finger is down, parent values leave local untouched.
        if (dragging) return@LaunchedEffect

        val pending = pendingCommit
        // For example, with 0.5 committed, a parent value of 0.501 is accepted, but a stale 0.3 is
        // ignored.
        if (pending == null) {
            local = coerced
        } else if (abs(coerced - pending) <= 0.002f) {
            // The parent caught up with the user's committed value.
            local = coerced
            // Clearing this re-keys the effect once more, which then takes the null branch and
            // sets local to the same value.
            pendingCommit = null
        }
        // Otherwise the parent is still showing its previous value. Keep the
        // slider at the user's committed position until the parent catches up.
    }

    // The weighted slider takes whatever width the label leaves.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Slider(
            value = local,
            onValueChange = { newValue ->
                if (!dragging) {
                    // Set only on the first change of a gesture, so the reset below runs once per
                    // drag.
                    dragging = true
                    // A new drag drops any earlier commit the parent has not yet confirmed.
                    pendingCommit = null
                }
                local = newValue.coerceIn(0f, 1f)
            },
            modifier = Modifier.weight(1f),
            onValueChangeFinished = {
                val committed = local.coerceIn(0f, 1f)
                dragging = false
                pendingCommit = committed
                currentOnValueChange(committed)
            },
            colors = SliderDefaults.colors(
                thumbColor = c.accent,
                activeTrackColor = c.accent,
                inactiveTrackColor = c.surfaceVariant
            ),
            thumb = {
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(c.accent)
                )
            },
            track = { state ->
                // Custom track with rounded ends
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // Background track
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(6.dp)
                            .clip(RoundedCornerShape(50))
                            .background(c.surfaceVariant)
                    )
                    // Active fill
                    val fillFraction = state.value.coerceIn(0f, 1f)
                    // The fill width is the fraction of the track, so 0.25 on a 200dp track fills
                    // 50dp.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(fillFraction)
                            .height(6.dp)
                            .clip(RoundedCornerShape(50))
                            .background(c.accent)
                    )
                }
            }
        )
        if (showValue) {
            // The default label rounds the percentage, so 0.456 shows as 46%.
            val text = valueLabel?.invoke(local) ?: "${(local * 100).roundToInt()}%"
            // The 44dp minimum width keeps the slider's width steady while the label text changes
            // length.
            Text(
                text = text,
                modifier = Modifier
                    .padding(start = KoreTheme.dimens.spaceMd)
                    .widthIn(min = 44.dp),
                color = c.onSurfaceMuted,
                textAlign = TextAlign.End,
                style = KoreTheme.typography.label
            )
        }
    }
}
