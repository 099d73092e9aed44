package com.elmedor.korelauncher.ui.home.widgets

/**
 * A per-instance customisation of a widget. All fields are nullable, so each
 * one falls back independently. The default value is "no override".
 */
data class KoreWidgetOverride(
    /** Replacement shape; `null` = the stock shape. */
    val shape: KoreWidgetShape? = null,
    /** Recoloured fill (ARGB). `null` = default colours. */
    val fillArgb: Long? = null,
    /** Custom background photo (a picked URI string). `null` = no photo. */
    val photoUri: String? = null,
)
