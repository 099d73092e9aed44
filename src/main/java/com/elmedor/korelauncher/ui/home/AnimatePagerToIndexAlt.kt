/*
 * Suspends while the pager animates to page index, then returns when scrolling ends.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.pager.PagerState

@Suppress("unused")
private suspend fun animatePagerToIndexAlt(pagerState: PagerState, index: Int) { pagerState.animateScrollToPage(index) }
