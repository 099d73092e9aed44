/*
 * Renders the lock-screen entry control for a LockType and passes the entered secret, as a string,
 * to a callback. LockInput picks a PIN keypad, a masked password field or a 3×3 pattern grid. Each
 * one keeps its entry in remembered Compose state. It calls onSubmit only once the entry reaches
 * four digits, characters or dots, then clears the entry. The pattern grid's gesture handler and
 * its Canvas both call dotCenters on areas of the same square size, so the dots the finger hits
 * are the dots drawn on screen.
 */
package com.elmedor.korelauncher.ui.lock

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.lock.LockType
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowBackUp
import compose.icons.tablericons.Check
import kotlin.math.hypot

/**
 * Sends modifier and onSubmit to the input for the given type. The string it submits is the digits
 * for PIN, the typed text for password, and the visited dot indices for pattern.
 */
@Composable
fun LockInput(
    type: LockType,
    onSubmit: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    when (type) {
        LockType.PIN -> PinInput(onSubmit, modifier)
        LockType.PASSWORD -> PasswordInput(onSubmit, modifier)
        LockType.PATTERN -> PatternInput(onSubmit, modifier)
    }
}

// ── PIN: digit grid ──────────────────────────────────────────────────────

@Composable
private fun PinInput(onSubmit: (String) -> Unit, modifier: Modifier) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // The entry is held with remember, not rememberSaveable, so it survives recomposition but not
    // a configuration change.
    var input by remember { mutableStateOf("") }
    // Sets both how many indicator dots are drawn and how many digits are accepted. Presses past
    // eight digits are ignored.
    val maxLen = 8

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
            modifier = Modifier.padding(vertical = dimens.spaceLg),
        ) {
            // Draws maxLen dots and fills the first input.length of them. For example, after "123"
            // the dots at 0, 1 and 2 are filled and the other five are empty.
            repeat(maxLen) { i ->
                val filled = i < input.length
                Box(
                    Modifier
                        .size(14.dp)
                        .clip(CircleShape)
                        .background(if (filled) colors.accent else colors.surfaceVariant),
                )
            }
        }

        // Keys 1 to 9 go here. Zero has its own final row between delete and submit.
        val rows = listOf(
            listOf("1", "2", "3"),
            listOf("4", "5", "6"),
            listOf("7", "8", "9"),
        )
        rows.forEach { row ->
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(dimens.spaceLg),
            ) {
                row.forEach { d ->
                    Key(label = d) {
                        // This guard, and the same one on the zero key, keeps input at most maxLen
                        // characters.
                        if (input.length < maxLen) input += d
                    }
                }
            }
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(dimens.spaceLg),
        ) {
            // delete
            KeyIcon(
                icon = TablerIcons.ArrowBackUp,
                enabled = input.isNotEmpty(),
                onClick = { if (input.isNotEmpty()) input = input.dropLast(1) },
            )
            // zero
            Key(label = "0") {
                if (input.length < maxLen) input += "0"
            }
            // submit
            KeyIcon(
                icon = TablerIcons.Check,
                enabled = input.length >= 4,
                tint = colors.accent,
                onClick = {
                    if (input.length >= 4) {
                        // Submit needs at least four digits. The entry is cleared right after the
                        // callback, so the next attempt starts empty whatever the callback does
                        // with the value.
                        onSubmit(input)
                        input = ""
                    }
                },
            )
        }
    }
}

/**
 * A round 66dp digit button. The padding comes before clip and clickable, so the 6dp gap around
 * each key takes no taps.
 */
@Composable
private fun Key(label: String, onClick: () -> Unit) {
    val colors = KoreTheme.colors
    Box(
        modifier = Modifier
            .padding(6.dp)
            .size(66.dp)
            .clip(CircleShape)
            .background(colors.surface)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = colors.onSurface,
            fontSize = 26.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * An icon-only key with no background. The default tint is read from the theme when the key is
 * called. When disabled, the click is turned off and the icon is drawn muted at 40% alpha.
 */
@Composable
private fun KeyIcon(
    icon: ImageVector,
    enabled: Boolean,
    tint: Color = KoreTheme.colors.onSurface,
    onClick: () -> Unit,
) {
    val colors = KoreTheme.colors
    Box(
        modifier = Modifier
            .padding(6.dp)
            .size(66.dp)
            .clip(CircleShape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = if (enabled) tint else colors.onSurfaceMuted.copy(alpha = 0.4f),
            modifier = Modifier.size(28.dp),
        )
    }
}

// ── Password full keyboard ───────────────────────────────────────────────

@Composable
private fun PasswordInput(onSubmit: (String) -> Unit, modifier: Modifier) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val type = KoreTheme.typography
    var text by remember { mutableStateOf("") }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(dimens.spaceLg),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the field all the row width left beside the 48dp submit button.
        Box(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(dimens.radiusMd))
                .background(colors.surface)
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
            contentAlignment = Alignment.CenterStart,
        ) {
            BasicTextField(
                value = text,
                onValueChange = { text = it },
                textStyle = type.body.copy(color = colors.onSurface),
                cursorBrush = SolidColor(colors.accent),
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // BasicTextField has no placeholder of its own. So the hint is stacked in the same Box
            // at CenterStart and shown only while the text is empty.
            if (text.isEmpty()) {
                Text(
                    text = stringResource(R.string.lock_password_hint),
                    color = colors.onSurfaceMuted,
                    style = type.body,
                )
            }
        }
        // The button's colour, click state and icon tint all use the same four-character threshold
        // as the PIN submit key.
        Box(
            modifier = Modifier
                .padding(start = dimens.spaceMd)
                .size(48.dp)
                .clip(CircleShape)
                .background(if (text.length >= 4) colors.accent else colors.surfaceVariant)
                .clickable(enabled = text.length >= 4) {
                    // The callback runs first, then the field is cleared, so a failed attempt also
                    // empties it.
                    onSubmit(text); text = ""
                },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                TablerIcons.Check,
                contentDescription = stringResource(R.string.lock_submit),
                tint = if (text.length >= 4) colors.onAccent else colors.onSurfaceMuted,
                modifier = Modifier.size(24.dp),
            )
        }
    }
}

// ── Pattern: 3×3 drag-to-connect, one stroke, no path limit ─────────────
//
// dot indices:  0 1 2     row-major; the submitted string is the visited
//               3 4 5     indices joined with "-".
//               6 7 8

@Composable
private fun PatternInput(onSubmit: (String) -> Unit, modifier: Modifier) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val haptic = LocalHapticFeedback.current
    // points holds the visited dot indices in the order they were hit, with no repeats. current is
    // the finger position during a drag, or null when no drag is in progress.
    var points by remember { mutableStateOf(listOf<Int>()) }
    var current by remember { mutableStateOf<Offset?>(null) }
    // The gesture block outlives recompositions, so a finished pattern goes to the latest callback.
    val submit by rememberUpdatedState(onSubmit)

    Box(
        modifier = modifier
            .padding(dimens.spaceLg)
            .fillMaxWidth()
            .aspectRatio(1f)
            .pointerInput(Unit) {
                // The dot centres are worked out from the pointer area's size when the gesture
                // block starts. The Canvas below repeats the same calculation for drawing.
                val dots = dotCenters(size.width.toFloat(), size.height.toFloat())
                // This is the hit radius around each dot centre, and the distance must be strictly
                // smaller. For a width of 300 it is 36. The dots are 102 apart, so two hit circles
                // never overlap and at most one dot can match.
                val slop = size.width * 0.12f

                // Each drag starts a new pattern. When it ends, four or more dots are submitted
                // and fewer are dropped without a call. Either way points is cleared, and a cancel
                // clears it too.
                detectDragGestures(
                    onDragStart = { p ->
                        points = emptyList()
                        current = p
                        dots.indexOfFirst {
                            // If the touch starts outside every dot's radius, points stays empty
                            // until the drag enters a dot.
                            hypot(it.x - p.x, it.y - p.y) < slop
                        }.takeIf { it >= 0 }?.let {
                            points = listOf(it)
                            // A long-press haptic marks the first dot. Each later dot gives the
                            // lighter TextHandleMove feedback.
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        }
                    },
                    onDrag = { change, _ ->
                        current = change.position
                        // Add any dot under the finger that isn't in the pattern yet.
                        val idx = dots.indexOfFirst {
                            hypot(
                                it.x - change.position.x,
                                it.y - change.position.y,
                            ) < slop
                        }
                        if (idx >= 0 && idx !in points) {
                            // Dots already in points are skipped, so passing back over a dot
                            // neither repeats it nor gives haptic feedback.
                            points = points + idx
                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        }
                    },
                    onDragEnd = {
                        current = null
                        if (points.size >= 4) submit(points.joinToString("-"))
                        points = emptyList()
                    },
                    onDragCancel = {
                        current = null; points = emptyList()
                    },
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // The Canvas fills the same padded square that pointerInput measures. That keeps its
        // dotCenters result lined up with the hit-testing positions.
        Canvas(Modifier.fillMaxWidth().aspectRatio(1f)) {
            val dots = dotCenters(size.width, size.height)
            // Every drawn size comes from this radius, which is 4.5% of the width. For a width of
            // 300 it is 13.5, so lines are 10.8 wide, visited dots 20.25 across the radius and
            // rings 32.4.
            val radius = size.width * 0.045f

            // Lines joining consecutive visited dots.
            for (i in 0 until points.size - 1) {
                // Draws points.size - 1 segments. With zero or one visited dot the range is empty
                // and no line is drawn.
                drawLine(
                    color = colors.accent,
                    start = dots[points[i]],
                    end = dots[points[i + 1]],
                    strokeWidth = radius * 0.8f,
                    cap = StrokeCap.Round,
                )
            }

            // Rubber-band from the last visited dot to the finger.
            current?.let { fin ->
                points.lastOrNull()?.let { last ->
                    drawLine(
                        color = colors.accent.copy(alpha = 0.6f),
                        start = dots[last],
                        end = fin,
                        strokeWidth = radius * 0.8f,
                        cap = StrokeCap.Round,
                    )
                }
            }

            // Dots: filled inner circle plus an outline ring; visited ones are enlarged and accented.
            dots.forEachIndexed { i, c ->
                val visited = i in points
                // Inner dot: a visited one is accented and its radius grows to 1.5×.
                drawCircle(
                    color = if (visited) colors.accent else colors.surfaceVariant,
                    radius = if (visited) radius * 1.5f else radius,
                    center = c,
                )
                // A two-pixel outline ring at 2.4× radius. Visited dots show it as faint accent,
                // the others in the theme outline colour.
                drawCircle(
                    color = if (visited) colors.accent.copy(alpha = 0.25f) else colors.outline,
                    radius = radius * 2.4f,
                    center = c,
                    style = Stroke(width = 2f),
                )
            }
        }
    }
}

/**
 * Only w sets the positions. Both callers make the area square with aspectRatio(1f), so rows and
 * columns get the same spacing. The margin is 16% on each side and span is half the remaining
 * width. For w = 300 that gives a margin of 48, a span of 102, and centres at 48, 150 and 252 on
 * each axis.
 */
private fun dotCenters(w: Float, h: Float): List<Offset> {
    val pad = w * 0.16f
    val span = (w - 2 * pad) / 2f
    return buildList {
        for (r in 0..2) for (c in 0..2) {
            // Adding in row-major order makes each list index equal r * 3 + c. That is the number
            // stored in points and joined into the submitted string.
            add(Offset(pad + c * span, pad + r * span))
        }
    }
}
