/*
 * Marks the hint unsettled, then waits 1.2 seconds before settling it and telling the view model
 * that the current suggestion was shown.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.elmedor.korelauncher.data.discovery.Suggestion
import kotlinx.coroutines.delay

internal class HintSuggestionRunner(
    private val hintAllowed: Boolean,
    private val viewModel: LauncherViewModel,
    private val hintSettledState: MutableState<Boolean>,
    private val suggestionState: State<Suggestion?>,
) {
    suspend fun run() {
        // The reset happens before either early return, so a missing suggestion or a disallowed
        // hint leaves the hint unsettled.
        hintSettledState.value = false
        val s = suggestionState.value ?: return
        if (!hintAllowed) return
        delay(1_200)
        hintSettledState.value = true
        viewModel.noteSuggestionShown(s)
    }
}
