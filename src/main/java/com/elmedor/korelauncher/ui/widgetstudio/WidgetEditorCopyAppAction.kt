package com.elmedor.korelauncher.ui.widgetstudio

import androidx.compose.runtime.MutableState

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.widgetstudio.KoreWidget

// Sets the widget's tap target to the chosen app's package.
internal class WidgetEditorCopyAppAction(
    private val app: AppInfo,
    private val widget: MutableState<KoreWidget>,
) : () -> Unit {
    override fun invoke() {
        // Replacing the whole state value triggers recomposition; other widget fields stay as
        // copied.
        widget.value = widget.value.copy(tapTarget = app.packageName)
    }
}
