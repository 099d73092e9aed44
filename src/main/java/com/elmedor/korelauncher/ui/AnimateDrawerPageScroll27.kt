/*
 * Suspends the caller until the pager's animated scroll to page 0 finishes.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun animateDrawerPageScroll27(pagerState: PagerState) {
    pagerState.animateScrollToPage(0) // Reset drawer to page 0
}
