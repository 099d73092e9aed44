package com.elmedor.korelauncher.ui

import androidx.compose.foundation.pager.PagerState

/**
 * Needs a coroutine caller; the pager lands on page 0 without intermediate frames.
 */
internal suspend fun scrollDrawerPage32(pagerState: PagerState) {
    pagerState.scrollToPage(0) // Jump to page 0 without animation
}
