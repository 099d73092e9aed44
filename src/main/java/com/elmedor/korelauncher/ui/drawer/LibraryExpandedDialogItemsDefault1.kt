package com.elmedor.korelauncher.ui.drawer

/** Default content type for apps in the expanded dialog: none. */
internal object LibraryExpandedDialogItemsDefault1 : (Any?) -> Any?
{
    /**
     * Null for every app, so all apps share one content type.
     */
    override fun invoke(item: Any?) = null
}
