package com.elmedor.korelauncher.ui.widgetstudio

/** Default content type for palette items: none. */
val PaletteItemsNull: (String) -> Any? = { null }
