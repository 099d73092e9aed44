package com.elmedor.korelauncher.data

data class HomeItemPosition(
    val key: String,   // chiave app, oppure con prefisso "folder:", "widget:", "kwidget:", "native:" o "stack:"
    val col: Int,      // colonna nella griglia
    val row: Int,      // riga nella griglia
    val spanX: Int = 1,
    val spanY: Int = 1,
) {
    /**
     * The item kind comes only from the key prefix; a key without one is an app.
     */
    val isFolder: Boolean get() = key.startsWith(FOLDER_PREFIX)
    val isWidget: Boolean get() = key.startsWith(WIDGET_PREFIX)
    val isKoreWidget: Boolean get() = key.startsWith(KWIDGET_PREFIX)
    val isNativeWidget: Boolean get() = key.startsWith(NATIVE_PREFIX)
    val isStack: Boolean get() = key.startsWith(STACK_PREFIX)
    /**
     * Stacks count as widgets here; folders never do.
     */
    val isAnyWidget: Boolean get() = isWidget || isKoreWidget || isNativeWidget || isStack
}
