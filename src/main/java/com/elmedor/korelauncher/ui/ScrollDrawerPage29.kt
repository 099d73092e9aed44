package com.elmedor.korelauncher.ui

import androidx.compose.foundation.pager.PagerState

/**
 * Suspends briefly, so it still needs a coroutine despite having no animation.
 */
internal suspend fun scrollDrawerPage29(pagerState: PagerState) {
    pagerState.scrollToPage(0) // Jump to page 0 without animation
}
