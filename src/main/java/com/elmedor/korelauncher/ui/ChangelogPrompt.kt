package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState
import com.elmedor.korelauncher.data.settings.LauncherSettings
import kotlinx.coroutines.delay

/**
 * Shows the changelog once per new version code, after a delay and only while no
 * overlay or accessibility disclosure is showing.
 */
class ChangelogPrompt(
    private val settings: LauncherSettings,
    private val currentVersionCode: Int,
    private val anyOverlayOpen: Boolean,
    private val showA11yDisclosure: MutableState<Boolean>,
    private val showChangelog: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        if (!settings.onboardingComplete) return
        // An equal stored code means this version's changelog was already shown.
        if (settings.lastChangelogCode == currentVersionCode) return
        // A non-positive version code never shows the changelog.
        if (currentVersionCode <= 0) return
        if (anyOverlayOpen || showA11yDisclosure.value) return
        delay(20_000)
        // The disclosure state is read again, because it may have opened during the 20 s wait.
        if (!anyOverlayOpen && !showA11yDisclosure.value) showChangelog.value = true
    }
}
