/*
 * Draws one app entry of a lazy list as a palette chip, active when the shared widget's tapTarget
 * equals the app's package name; clicking writes that package into the widget state.
 */
package com.elmedor.korelauncher.ui.widgetstudio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.widgetstudio.KoreWidget

// Holds the AppInfo row. tapTarget stores the package name.
internal class AppChipItem(
    private val items: List<Any?>,
    private val widget: MutableState<KoreWidget>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be an AppInfo; any other type throws ClassCastException.
        val app = items[index] as AppInfo
        val label = app.label
        val isActive = widget.value.tapTarget == app.packageName
        // Click action remembered per app.
        val onClick = remember(app) { WidgetEditorCopyAppAction(app, widget) }
        PaletteChip(label, isActive, onClick)
    }
}
