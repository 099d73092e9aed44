package com.elmedor.korelauncher.ui.home.widgets

/** Per-widget chrome options. */
data class KoreWidgetStyle(
    val blurEnabled: Boolean = false,
    val opacity: Float = 1f,
    val cornerScale: Float = 0.62f,
    val monochrome: Boolean = false,
    val showDetail: Boolean = true,
    val shape: KoreWidgetShape = KoreWidgetShape.ROUNDED
)
