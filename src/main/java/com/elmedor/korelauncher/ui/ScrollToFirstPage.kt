/*
 * Jumps the pager straight to page 0 and discards any exception the scroll throws.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.foundation.pager.PagerState

internal class ScrollToFirstPage(
    private val pagerState: PagerState,
) {
    suspend fun run() {
        runCatching { pagerState.scrollToPage(0) }
    }
}
