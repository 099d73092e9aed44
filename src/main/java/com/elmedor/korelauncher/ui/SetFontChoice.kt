/*
 * Forwards the selected FontChoice to the view model, and can be passed as a (FontChoice) -> Unit
 * lambda.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.FontChoice

internal class SetFontChoice(private val viewModel: LauncherViewModel) : (FontChoice) -> Unit {
    override fun invoke(choice: FontChoice) {
        viewModel.setFontChoice(choice)
    }
}
