package com.elmedor.korelauncher.ui.icons

import androidx.compose.runtime.MutableState

private suspend fun applyIconPack(
    onApply: suspend (String) -> Unit,
    onBack: () -> Unit,
    selected: MutableState<String>,
    applying: MutableState<Boolean>
) {
    try {
        onApply(selected.value)
    } finally {
        // Cleared whether onApply returns or throws; onBack runs only when it returns.
        applying.value = false
    }
    onBack()
}
