package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.lazy.LazyListState

/**
 * Scrolls the list to the item index stored in the chip at [i].
 */
internal suspend fun scrollToChip(listState: LazyListState, chips: List<Chip>, i: Int) {
    // i must be a valid position in chips, or this throws before any scrolling starts.
    val target = chips[i].index
    listState.animateScrollToItem(target.coerceAtMost(maxOf(0, target)))
}
