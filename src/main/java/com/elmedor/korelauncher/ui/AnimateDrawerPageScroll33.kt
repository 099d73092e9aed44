/*
 * Animates the pager back to page 0, suspending until the animation ends.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun animateDrawerPageScroll33(pagerState: PagerState) {
    pagerState.animateScrollToPage(0) // Reset drawer to page 0
}
