package com.elmedor.korelauncher.data

/**
 * Several widgets sharing one home cell, swiped through in place. The stack sits on the grid under
 * its "stack:" [id]; [members] are the widget keys in swipe order and [activeIndex] is the one
 * shown. [memberSpans] keeps each member's own span, so it gets it back when it leaves the stack.
 */
data class WidgetStack(
    val id: String,
    val members: List<String>,
    val activeIndex: Int = 0,
    val memberSpans: Map<String, WidgetMemberSpan> = emptyMap(),
)
