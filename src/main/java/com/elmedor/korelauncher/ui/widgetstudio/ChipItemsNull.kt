package com.elmedor.korelauncher.ui.widgetstudio

/** Default content type for catalog chips: none. */
val ChipItemsNull: (WidgetIconCatalog.Entry) -> Any? = { null }
