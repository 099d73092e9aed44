/*
 * Checks onboarding, open dialogs and any earlier ask, then waits 45 seconds and checks the
 * dialogs again. Only after that does it record the ask and request an in-app review through the
 * host activity.
 */
package com.elmedor.korelauncher.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.elmedor.korelauncher.data.PlayReview
import com.elmedor.korelauncher.data.findHostActivity
import com.elmedor.korelauncher.data.settings.LauncherSettings
import kotlinx.coroutines.delay

// Asks for a Play review once, after a quiet spell with no overlay open.
internal class ReviewPrompt(
    private val settings: LauncherSettings,
    private val anyOverlayOpen: Boolean,
    private val context: Context,
    private val showChangelogState: MutableState<Boolean>,
    private val showA11yDisclosureState: MutableState<Boolean>,
    private val reviewAskedState: MutableState<Boolean>,
) {
    suspend fun run() {
        if (!settings.onboardingComplete || anyOverlayOpen || showChangelogState.value || showA11yDisclosureState.value || reviewAskedState.value) return
        delay(45_000)
        // The changelog and accessibility disclosure states are read again because either may have
        // opened during the wait.
        if (anyOverlayOpen || showChangelogState.value || showA11yDisclosureState.value) return
        // This is set before the activity lookup, so the prompt is not retried even when no host
        // activity is found.
        reviewAskedState.value = true
        findHostActivity(context)?.let { activity -> PlayReview.request(activity) }
    }
}
