/*
 * Suspends while animating the given pager back to page 0.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.foundation.pager.PagerState

private suspend fun dismissStackScroll(pagerState: PagerState) {
    pagerState.animateScrollToPage(0)
}
