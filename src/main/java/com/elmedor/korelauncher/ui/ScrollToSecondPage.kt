/*
 * Animates the pager to page index 1; must be called from a coroutine.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.foundation.pager.PagerState

class ScrollToSecondPage(private val pagerState: PagerState) {
    suspend operator fun invoke() {
        pagerState.animateScrollToPage(1)
    }
}
