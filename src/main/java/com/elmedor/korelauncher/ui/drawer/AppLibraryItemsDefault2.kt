/*
 * Looks up the item at an index and returns its key.
 */
package com.elmedor.korelauncher.ui.drawer

internal class AppLibraryItemsDefault2(private val key: (Any?) -> Any?, private val items: List<*>): (Int) -> Any?
{
    override fun invoke(index: Int) = key.invoke(
        items[index],
    )
}
