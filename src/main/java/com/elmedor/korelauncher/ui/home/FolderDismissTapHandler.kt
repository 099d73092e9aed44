package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Stateful pointer handler that closes the open folder when the user taps outside
// the panel. Taps only close the folder once dismissal is armed.
internal class FolderDismissTapHandler(
    private val requestClose: () -> Unit,
    private val dismissArmed: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The armed flag is read at tap time, so changing it takes effect without restarting this
        // handler.
        detectTapGestures(onTap = { if (dismissArmed.value) requestClose() })
    }
}
