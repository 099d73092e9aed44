/*
 * Animates the pager to the page whose index equals realCount, suspending meanwhile.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.pager.PagerState

private suspend fun animatePagerToRealCount(pagerState: PagerState, realCount: Int) { pagerState.animateScrollToPage(realCount) }
