package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.pager.PagerState

/**
 * Moves by the distance from the current page, so a wrapping pager scrolls relative to where it is
 * rather than to raw index pageIndex.
 */
internal suspend fun scrollToPage(wrap: Boolean, pagerState: PagerState, pageIndex: Int, pageCount: Int) {
    if (wrap) {
        val realPage = realPage(wrap, pageCount, pagerState.currentPage)
        val offset = pageIndex - realPage
        val target = pagerState.currentPage + offset
        pagerState.animateScrollToPage(target)
    } else {
        pagerState.animateScrollToPage(pageIndex)
    }
}

/**
 * The page [currentPage] stands for: a wrapping pager repeats its [pageCount] pages, so its index
 * is taken modulo the count; a plain pager's index is the page itself.
 */
internal fun realPage(wrap: Boolean, pageCount: Int, currentPage: Int): Int =
    if (wrap && pageCount > 0) currentPage.mod(pageCount) else currentPage
