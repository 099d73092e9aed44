package com.elmedor.korelauncher.ui.drawer

/** Default content type for library groups: none. */
internal object AppLibraryItemsDefault1 : (Any?) -> Any?
{
    /**
     * Returning null gives every group the same content type.
     */
    override fun invoke(item: Any?) = null
}
