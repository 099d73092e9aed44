/*
 * Describes a native widget type with its default and minimum spans.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.ui.home.widgets.KoreWidgetFamily

/**
 * Family defaults to KORE, and both minimum spans default to 1.
 */
data class NativeWidgetSpec(
    val type: String,
    val titleRes: Int,
    val defaultSpanX: Int,
    val defaultSpanY: Int,
    val family: KoreWidgetFamily = KoreWidgetFamily.KORE,
    val minSpanX: Int = 1,
    val minSpanY: Int = 1
)
