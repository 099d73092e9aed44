package com.elmedor.korelauncher.ui

/** Bound reference to a LauncherViewModel function. */
class SetAiApiKeyRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    (String) -> Unit {
    /**
     * The key is forwarded as given; nothing here trims or checks it.
     */
    override operator fun invoke(value: String) {
        viewModel.setAiApiKey(value)
    }
}
