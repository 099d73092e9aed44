package com.elmedor.korelauncher.ui

import kotlinx.coroutines.flow.FlowCollector

class ThemeIdCollector(private val model: LauncherViewModel) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Only imported themes have a studio document to load
        model._activeStudioTheme.value = if (value.startsWith("imported:")) {
            model.themeStudioRepository.load(value)
        } else {
            null
        }
    }
}
