/*
 * Suspends while the pager animates its scroll to the given page index.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.pager.PagerState

private suspend fun animatePagerToIndex(pagerState: PagerState, index: Int) { pagerState.animateScrollToPage(index) }
