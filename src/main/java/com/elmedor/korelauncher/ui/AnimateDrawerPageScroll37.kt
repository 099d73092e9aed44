/*
 * Returns only after the pager's animated scroll back to page 0 completes.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun animateDrawerPageScroll37(pagerState: PagerState) {
    pagerState.animateScrollToPage(0) // Reset drawer to page 0
}
