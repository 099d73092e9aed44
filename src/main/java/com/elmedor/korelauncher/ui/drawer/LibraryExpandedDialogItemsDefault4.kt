/*
 * Returns the content type for an index by applying contentType to that item.
 */
package com.elmedor.korelauncher.ui.drawer

internal class LibraryExpandedDialogItemsDefault4(private val contentType: (Any?) -> Any?, private val items: List<*>): (Int) -> Any?
{
    override fun invoke(index: Int) = contentType.invoke(
        items[index],
    )
}
