package com.elmedor.korelauncher.ui.drawer

// Default content type: every item shares the same (null) type.
internal object TabEditorNullContentType : (Any?) -> Any? {
    /**
     * Null for every item makes all rows one content type, so any row can be reused.
     */
    override fun invoke(item: Any?): Any? = null
}
