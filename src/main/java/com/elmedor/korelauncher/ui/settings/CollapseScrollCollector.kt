/*
 * Reacts to changes in the scroll-in-progress flag. When a scroll ends with the position strictly
 * inside the collapse range, it animates to whichever end is nearer, capped at the scroll's
 * maximum.
 */
package com.elmedor.korelauncher.ui.settings

import androidx.compose.animation.core.spring
import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.flow.FlowCollector

// Snaps a half-collapsed header fully open or shut once scrolling stops in SettingsCollapsingPage.
internal class CollapseScrollCollector(
    private val scroll: ScrollState,
    private val rangePx: Float
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) return
        val pos = scroll.value
        if (pos !in 1 until rangePx.toInt()) return
        // For example, with rangePx 300, pos 120 settles at 0 and pos 150 settles at 300.
        val target = (if (pos < rangePx.toInt() / 2) 0 else rangePx.toInt()).coerceAtMost(scroll.maxValue)
        if (target != pos) {
            scroll.animateScrollTo(target, spring(dampingRatio = 1f, stiffness = 500f))
        }
    }
}
