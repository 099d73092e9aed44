/*
 * Renders a widget body from a screen-time minute count and a permission flag. Without the
 * permission it shows only a grant prompt; with it, a dot-matrix hour figure sits above a bar
 * strip of the weekly values, and a caption follows unless the size is tiny.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.spaceGroteskFamily

/**
 * Nothing style — dot-matrix screen time. The week strip uses
 * [rememberWeeklyScreenTime].
 */
internal object NothingWidgetBody {
    @Composable
    operator fun invoke(
        size: KoreWidgetSize,
        fill: Color,
        ink: Color,
    ) {
        val (minutes, granted) = rememberScreenTime()
        val week = rememberWeeklyScreenTime()
        // Secondary text colour for the labels, derived from both the background fill and the ink.
        val muted = koreWidgetMuted(fill, ink)
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // Without usage permission the minute count is not used, so only the prompt is drawn.
            if (!granted) {
                DotLabel(text = stringResource(R.string.nwx_dot_usage_off), color = muted, sizeSp = 10f)
                Spacer(Modifier.height(6.dp))
                Text(
                    text = stringResource(R.string.nwx_dot_usage_grant),
                    color = ink,
                    fontFamily = spaceGroteskFamily,
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Exits just the Column content lambda, skipping the hour figure, bars and
                // caption.
                return@Column
            }
            // With integer minutes the remainder is dropped, so 135 minutes shows "2" and 59 shows
            // "0".
            val hrs = (minutes / 60).toString()
            DotMatrixText(
                text = hrs,
                color = ink,
                modifier = Modifier.fillMaxWidth(if (size.isWide) 0.30f else 0.5f),
            )
            Spacer(Modifier.height(10.dp))
            DotMatrixBars(
                values = week,
                color = ink,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(if (size.isTall) 54.dp else 34.dp),
            )
            // The caption is left out at the tiny size.
            if (!size.isTiny) {
                Spacer(Modifier.height(6.dp))
                DotLabel(
                    text = stringResource(R.string.nwx_dot_week),
                    color = muted,
                    sizeSp = 10f,
                )
            }
        }
    }
}
