/*
 * Animates the pager to page index 0, suspending until the scroll completes.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.foundation.pager.PagerState

class ScrollToFirstPage(private val pagerState: PagerState) {
    suspend operator fun invoke() {
        pagerState.animateScrollToPage(0)
    }
}
