package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.abs

// 스크롤이 멈추면(false) 뷰포트 중심에 가장 가까운 아이템을 화면 중앙으로 정렬한다.
class CenterNearestItemCollector<T>(
    private val listState: LazyListState,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // 스크롤이 멈춰 false 가 된 시점에만 중앙 정렬을 시도한다.
        if (value) return

        val layoutInfo = listState.layoutInfo
        if (layoutInfo.visibleItemsInfo.isEmpty()) return

        // E.g. a viewport of 0..1000 gives 500; an item at offset 420 with size 200 centres at
        // 520, so delta is 20.
        val viewportCenter =
            (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2f

        // 거리가 같으면 먼저 등장하는 아이템을 선택한다.
        val nearestItem = layoutInfo.visibleItemsInfo.minByOrNull { item ->
            val itemCenter = item.offset + item.size / 2f
            abs(itemCenter - viewportCenter)
        } ?: return

        val itemCenter = nearestItem.offset + nearestItem.size / 2f
        val delta = itemCenter - viewportCenter
        // delta 가 1px 초과일 때만 애니메이션한다.
        if (abs(delta) <= 1f) return

        // A positive delta scrolls forward, moving that item back to the viewport centre.
        listState.animateScrollBy(delta)
    }
}
