/*
 * Bundles clock callbacks for content scale and background removal, each a no-op unless the caller
 * supplies one.
 */
package com.elmedor.korelauncher.ui.home

data class NativeClockActions(
    val onContentScale: (Float) -> Unit = {},
    val onRemoveBackground: (Boolean) -> Unit = {},
)
