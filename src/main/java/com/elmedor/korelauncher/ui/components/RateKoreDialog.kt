/*
 * Shows a rating prompt inside KoreDialog: five stars light up in turn, then a title, body text,
 * an accent "rate now" button and a "later" text action. A one-shot effect raises a shared filled
 * counter every 70 ms. Each star reads that counter, springs its scale toward on or off, and is
 * drawn by Star as a ten-vertex path. Both actions pass their callback to the dismiss lambda that
 * KoreDialog supplies.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.sin

/**
 * Prompt asking the user to rate Kore, with a "rate now" action and a "later" action.
 */
@Composable
fun RateKoreDialog(
    onRate: () -> Unit,
    onLater: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens

    // Stars light up one after another.
    val filled = remember { mutableStateOf(0) }
    // Keyed on the constant Unit, so the sequence runs once each time the dialog enters
    // composition and is not restarted by recomposition. After five steps of 70 ms, about 350 ms,
    // filled stays at 5.
    LaunchedEffect(Unit) {
        repeat(5) {
            delay(70)
            // repeat counts from 0, so it + 1 yields counts 1 to 5. A star lights when index <
            // filled, so filled = 3 lights stars 0, 1 and 2.
            filled.value = it + 1
        }
    }

    // Dismissing the dialog from outside is routed to onLater, so it is treated the same as
    // tapping "later".
    KoreDialog(
        onDismiss = onLater,
        contentPadding = PaddingValues(dimens.spaceXl),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { dismiss ->
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            repeat(5) { index ->
                val isOn = index < filled.value
                // Each star keeps its own animation state by its position in the loop. Turning on
                // springs from 0.82 to 1, and the low damping gives a visible overshoot before
                // settling.
                val scale by animateFloatAsState(
                    targetValue = if (isOn) 1f else 0.82f,
                    animationSpec = spring(dampingRatio = 0.55f, stiffness = 520f),
                    label = "star$index",
                )
                // Scale is applied in graphicsLayer, so it changes only drawing and not the 26 dp
                // layout size, which keeps the row from shifting.
                Star(
                    color = if (isOn) colors.accent else colors.onSurfaceMuted.copy(alpha = 0.28f),
                    modifier = Modifier
                        .size(26.dp)
                        .graphicsLayer { scaleX = scale; scaleY = scale },
                )
            }
        }

        Spacer(Modifier.height(dimens.spaceLg))

        Text(
            text = stringResource(R.string.rate_title),
            color = colors.onSurface,
            style = KoreTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
        )

        Spacer(Modifier.height(dimens.spaceSm))

        Text(
            text = stringResource(R.string.rate_body),
            color = colors.onSurfaceMuted,
            style = KoreTheme.typography.caption,
            textAlign = TextAlign.Center,
        )

        Spacer(Modifier.height(dimens.spaceXl))

        // Accent "rate now" button followed by a quiet "later" text action.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(50))
                .background(colors.accent)
                .clickable { dismiss(onRate) }
                .padding(vertical = dimens.spaceMd),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.rate_now),
                color = colors.onAccent,
                style = KoreTheme.typography.label.copy(fontWeight = FontWeight.SemiBold),
            )
        }

        Spacer(Modifier.height(dimens.spaceXs))

        // Like the button above, this hands its callback to dismiss instead of calling it
        // directly.
        Text(
            text = stringResource(R.string.rate_later),
            color = colors.onSurfaceMuted,
            style = KoreTheme.typography.label,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .clickable { dismiss(onLater) }
                .padding(horizontal = dimens.spaceXl, vertical = dimens.spaceMd),
        )
    }
}

/**
 * Draws a filled five-point star centred in whatever size the modifier gives it.
 */
@Composable
private fun Star(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        // The outer radius is half the smaller side so the star fits. At 26 dp square, outer is 13
        // dp and inner is 13 × 0.46 ≈ 6 dp.
        val outer = minOf(cx, cy)
        val inner = outer * 0.46f
        val path = Path()
        for (i in 0 until 10) {
            val r = if (i % 2 == 0) outer else inner
            // Vertices alternate outer and inner every 36 degrees from -90. Because screen y grows
            // downward, i = 0 is the top tip, i = 1 is inner at -54 and i = 2 is outer at -18.
            val angle = Math.toRadians(-90.0 + i * 36.0)
            val x = cx + (r * cos(angle)).toFloat()
            val y = cy + (r * sin(angle)).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        // Closing joins the last inner vertex back to the top tip, and drawPath fills the shape by
        // default.
        path.close()
        drawPath(path, color)
    }
}
