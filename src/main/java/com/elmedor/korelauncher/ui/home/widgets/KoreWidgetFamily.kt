package com.elmedor.korelauncher.ui.home.widgets

// ─── Style enum ───────────────────────────────────────────────────

/**
 * Visual style family of a widget.
 */
enum class KoreWidgetFamily {
    KORE,
    PIXEL,
    NOTHING,
    CLEAN,
}
