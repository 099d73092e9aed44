/*
 * Adapts the view model's suggestion dismissal into a plain function value that takes a
 * Suggestion.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.discovery.Suggestion

internal class DismissSuggestionReference(
    private val viewModel: LauncherViewModel,
) : (Suggestion) -> Unit {
    override fun invoke(p0: Suggestion) {
        viewModel.dismissSuggestion(p0)
    }
}
