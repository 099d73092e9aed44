/*
 * Function object that forwards each Long color unchanged to LauncherViewModel.setThemedIconColor.
 */
package com.elmedor.korelauncher.ui

private class ThemedIconColorSetter(private val viewModel: LauncherViewModel) : (Long) -> Unit {
    override fun invoke(value: Long) {
        viewModel.setThemedIconColor(value)
    }
}
