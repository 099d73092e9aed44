package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.settings.IconShape

// Maps a list position to the key of the item at that position.
class ShapeItemKey(
    private val key: (IconShape) -> Any,
    private val items: List<IconShape>
) : (Int) -> Any {
    /**
     * Position must lie within items, otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
