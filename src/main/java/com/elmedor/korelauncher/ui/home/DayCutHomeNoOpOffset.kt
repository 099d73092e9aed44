/*
 * A long-press callback that ignores the offset and does nothing.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.ui.geometry.Offset

internal object DayCutHomeNoOpOffset : (Offset) -> Unit {
    override fun invoke(offset: Offset) {}
}
