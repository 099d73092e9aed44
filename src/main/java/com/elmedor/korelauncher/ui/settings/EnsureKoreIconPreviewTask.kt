package com.elmedor.korelauncher.ui.settings

// Drives the onEnsureKoreIconPreview coroutine body in SettingsScreen.
private class EnsureKoreIconPreviewTask(private val onEnsureKoreIconPreview: () -> Unit) {
    fun execute() {
        // Runs the callback synchronously on the caller's thread, and nothing is caught.
        onEnsureKoreIconPreview()
    }
}
