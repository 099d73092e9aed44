package com.elmedor.korelauncher.ui.icons

import androidx.compose.runtime.MutableState

private suspend fun applyIconPack(
    onApply: suspend (String) -> Unit,
    onBack: () -> Unit,
    selected: MutableState<String>,
    applying: MutableState<Boolean>
) {
    onApply(selected.value)
    // Runs only after onApply returns; an exception leaves applying true and skips onBack.
    applying.value = false
    onBack()
}
