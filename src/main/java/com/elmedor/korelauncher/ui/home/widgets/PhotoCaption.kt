package com.elmedor.korelauncher.ui.home.widgets

/** Caption options for the photo frame. */
private enum class PhotoCaption { NONE, DATE, LABEL }
