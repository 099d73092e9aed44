package com.elmedor.korelauncher.ui.home.widgets

/** Tone token for widget surfaces and text. */
enum class KoreWidgetTone { DARK, LIGHT, ACCENT, NONE }
