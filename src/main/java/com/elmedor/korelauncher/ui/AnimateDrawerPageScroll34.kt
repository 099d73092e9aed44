/*
 * Suspends the calling coroutine while the pager animates to its first page.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun animateDrawerPageScroll34(pagerState: PagerState) {
    pagerState.animateScrollToPage(0) // Reset drawer to page 0
}
