package com.elmedor.korelauncher.data

/** The grid span a widget had on its own, remembered while it is a member of a [WidgetStack]. */
data class WidgetMemberSpan(
    val spanX: Int,
    val spanY: Int,
)
