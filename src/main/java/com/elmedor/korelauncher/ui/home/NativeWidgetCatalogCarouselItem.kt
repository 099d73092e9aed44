/*
 * Renders one chip in a carousel of native widget types, showing the widget's title and its
 * default span. Each chip is matched to the first entry in specs with the same type; it is
 * highlighted when that entry's position equals index. Tapping launches a coroutine on the
 * supplied scope that animates the pager to that position. items decides what each chip shows,
 * while specs is only used for the lookup.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreTheme

import kotlinx.coroutines.launch

/**
 * One widget type in the native widget catalog carousel. The chip is highlighted when the first
 * spec of its type sits at [index]; tapping it scrolls the pager to that spec.
 */
private class NativeWidgetCatalogCarouselItem(
    val items: List<NativeWidgetSpec>,
    val specs: List<NativeWidgetSpec>,
    val index: Int,
    val colors: KoreColors,
    val scope: kotlinx.coroutines.CoroutineScope,
    val pagerState: androidx.compose.foundation.pager.PagerState,
) {
    @Composable
    operator fun LazyItemScope.invoke(itemIndex: Int) {
        val spec = items[itemIndex]
        // Duplicate types resolve to their earliest position: with spec types [clock, clock,
        // weather], a weather chip gets 2 and every clock chip gets 0. If no entry shares the
        // type, the result is -1, so the chip is never selected while index is non-negative.
        val firstIndex = specs.indexOfFirst { it.type == spec.type }
        val selected = firstIndex == index
        // Keying remember on these three values keeps the same lambda across recompositions, so
        // the click callback is rebuilt only when the target page, scope or pager changes.
        val clickAction: () -> Unit =
            remember(firstIndex, scope, pagerState) {
                { scope.launch { pagerState.animateScrollToPage(firstIndex) } }
            }
        Column(
            modifier =
                Modifier
                    .width(132.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(
                        if (selected) {
                            colors.accent.copy(alpha = 0.16f)
                        } else {
                            colors.surface.copy(alpha = 0.72f)
                        },
                    )
                    .border(
                        1.dp,
                        if (selected) {
                            colors.accent.copy(alpha = 0.55f)
                        } else {
                            colors.outline.copy(alpha = 0.35f)
                        },
                        RoundedCornerShape(18.dp),
                    )
                    .clickable(onClick = clickAction)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
            Text(
                text = stringResource(spec.titleRes),
                style = KoreTheme.typography.label,
                color = if (selected) colors.accent else colors.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Shows the X and Y spans, for example "2 × 1", in a muted caption under the title.
            Text(
                text = "${spec.defaultSpanX} × ${spec.defaultSpanY}",
                style = KoreTheme.typography.caption,
                color = colors.onSurfaceMuted,
            )
        }
    }
}
