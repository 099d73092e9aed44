/*
 * Waits 600 ms, then clears the resize box and pending flag only if a commit is still pending.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun commitResizeAfterDelay(
    resizeCommitPending: MutableState<Boolean>,
    resizeBox: MutableState<IntArray?>,
) {
    delay(600L)
    if (resizeCommitPending.value) {
        resizeBox.value = null
        resizeCommitPending.value = false
    }
}
