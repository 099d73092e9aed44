package com.elmedor.korelauncher.data.widgetstudio

/** The kinds of layer a Widget Studio composition can hold. */
enum class WidgetElementType { TEXT, IMAGE, SHAPE, ICON, PROGRESS }
