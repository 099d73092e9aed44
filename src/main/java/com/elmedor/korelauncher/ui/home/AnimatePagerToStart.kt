/*
 * Animates the pager back to its first page, at index zero.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.pager.PagerState

private suspend fun animatePagerToStart(pagerState: PagerState) { pagerState.animateScrollToPage(0) }
