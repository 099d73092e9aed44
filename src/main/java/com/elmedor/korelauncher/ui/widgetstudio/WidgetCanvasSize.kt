package com.elmedor.korelauncher.ui.widgetstudio

/** One quick-size card in the size picker. */
private data class WidgetCanvasSize(
        val spanX: Int,
        val spanY: Int,
        val title: String,
        val subtitle: String,
        val popular: Boolean = false,
)
