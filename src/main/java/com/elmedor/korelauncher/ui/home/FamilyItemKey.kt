/*
 * Maps a list index to the key of the spec stored there.
 */
package com.elmedor.korelauncher.ui.home

internal class FamilyItemKey(
    private val key: (NativeWidgetSpec) -> Any,
    private val items: List<NativeWidgetSpec>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
