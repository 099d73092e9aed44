/*
 * Draws a screen-time home widget as a Compose column with a dot label, a dot-matrix reading and
 * weekly usage bars, laid out by widget size. The total and an unlocked flag come from
 * rememberScreenTime, and the weekly values from rememberWeeklyScreenTime. When unlocked is false,
 * the label switches to the locked string in red, the reading shows "--" and no bars are drawn.
 * Wide widgets put the bars beside the number, while narrow widgets with two or more rows put them
 * underneath.
 */
package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R

private object NothingWidgetsContent {

    @Composable
    operator fun invoke(size: KoreWidgetSize, fill: Color, ink: Color) {
        val (screenTime, unlocked) = rememberScreenTime()
        val weekly = rememberWeeklyScreenTime()
        val muted = koreWidgetMuted(fill, ink)
        // The total is split into whole hours and leftover minutes, so 135 gives h = 2 and m = 15,
        // which shows as "2:15".
        val h = screenTime / 60L
        val m = screenTime % 60L
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            DotLabel(
                stringResource(if (unlocked) R.string.nwx_screen_time else R.string.nwx_usage_locked),
                color = if (unlocked) muted else NothingInk.red,
                sizeSp = if (size.isWide) 12f else 10f
            )
            Spacer(Modifier.height(6.dp))
            Row(
                Modifier.fillMaxWidth().weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tiny widgets drop the minutes, so the same 135 shows only "2".
                val t = when {
                    !unlocked -> "--"
                    size.isTiny -> "$h"
                    else -> "$h:${"%02d".format(m)}"
                }
                DotMatrixText(
                    text = t,
                    color = ink,
                    modifier = Modifier.weight(1f).fillMaxHeight()
                )
                // The bars keep a fixed 78dp width, and the text's weight(1f) takes whatever width
                // is left.
                if (size.isWide && unlocked) {
                    DotMatrixBars(
                        values = weekly,
                        color = NothingInk.red,
                        modifier = Modifier.width(78.dp).fillMaxHeight(),
                        dimColor = ink.copy(alpha = 0.14f)
                    )
                }
            }
            // Because this check needs !isWide and the one above needs isWide, a widget shows at
            // most one set of bars.
            if (size.rows >= 2 && !size.isWide && unlocked) {
                Spacer(Modifier.height(6.dp))
                DotMatrixBars(
                    values = weekly,
                    color = NothingInk.red,
                    modifier = Modifier.fillMaxWidth().height(28.dp),
                    dimColor = ink.copy(alpha = 0.14f)
                )
            }
        }
    }

}
