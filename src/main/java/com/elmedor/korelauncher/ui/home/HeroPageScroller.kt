/*
 * No-argument callback that animates the pager to the hero page within the given coroutine scope.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class HeroPageScroller(
    private val heroIndex: Int,
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
) : () -> Unit {
    override fun invoke() {
        // A negative heroIndex makes the call a no-op, and each other call launches a separate
        // scroll.
        if (heroIndex >= 0) scope.launch { pagerState.animateScrollToPage(heroIndex) }
    }
}
