/*
 * No-argument callback that calls LauncherViewModel.ensureKoreIconPreview on every invocation.
 */
package com.elmedor.korelauncher.ui

private class KoreIconPreviewEnsurer(private val viewModel: LauncherViewModel) : () -> Unit {
    override fun invoke() = viewModel.ensureKoreIconPreview()
}
