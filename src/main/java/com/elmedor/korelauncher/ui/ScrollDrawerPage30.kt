package com.elmedor.korelauncher.ui

import androidx.compose.foundation.pager.PagerState

/**
 * Suspending call; launch it from a coroutine scope, not directly from composition.
 */
internal suspend fun scrollDrawerPage30(pagerState: PagerState) {
    pagerState.scrollToPage(0) // Jump to page 0 without animation
}
