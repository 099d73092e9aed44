package com.elmedor.korelauncher.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.elmedor.korelauncher.accessibility.KoreAccessibilityService
import com.elmedor.korelauncher.data.settings.LauncherSettings
import kotlinx.coroutines.delay

/**
 * Shows the accessibility disclosure shortly after onboarding when it has not been
 * shown yet and the accessibility service is not enabled.
 */
class A11yDisclosurePrompt(
    private val settings: LauncherSettings,
    private val anyOverlayOpen: Boolean,
    private val context: Context,
    private val showA11yDisclosure: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // The disclosure appears only after onboarding, and never again once marked shown.
        if (!settings.onboardingComplete || settings.a11yDisclosureShown) return
        if (anyOverlayOpen) return
        // If the service is already enabled, there is nothing to disclose.
        if (KoreAccessibilityService.isEnabled(context)) return
        // Waits 2.5 s after the checks pass before showing.
        delay(2_500)
        if (!anyOverlayOpen) showA11yDisclosure.value = true
    }
}
