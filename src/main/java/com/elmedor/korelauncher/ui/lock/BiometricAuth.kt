/*
 * Gates an action behind a weak-class biometric check. authenticate first calls isAvailable and
 * fails at once when the device can't authenticate. Otherwise it builds a prompt whose callback
 * forwards success or error to the caller's lambdas on the main executor.
 */
package com.elmedor.korelauncher.ui.lock

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Thin wrapper over [BiometricPrompt]. When the device has no usable biometric
 * hardware (or none enrolled), [authenticate] reports failure without showing a prompt.
 */
object BiometricAuth {

    /**
     * isAvailable and the prompt both use this value, so the check and the prompt ask for the same
     * authenticator class.
     */
    private const val AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_WEAK

    fun isAvailable(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(AUTHENTICATORS) ==
            BiometricManager.BIOMETRIC_SUCCESS

    fun authenticate(
        activity: FragmentActivity,
        title: String,
        subtitle: String,
        negativeLabel: String,
        onSuccess: () -> Unit,
        onFail: () -> Unit,
    ) {
        if (!isAvailable(activity)) {
            onFail()
            return
        }
        // The callbacks run on the main thread, so onSuccess and onFail can touch the UI directly.
        val executor = ContextCompat.getMainExecutor(activity)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                onSuccess()
            }

            // Pressing the negative button or dismissing the prompt also ends here, in onFail. A
            // single unrecognised attempt goes to onAuthenticationFailed, which is not overridden,
            // so the prompt stays open.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                onFail()
            }
        }
        BiometricPrompt(activity, executor, callback).authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setNegativeButtonText(negativeLabel)
                .setAllowedAuthenticators(AUTHENTICATORS)
                .build(),
        )
    }
}
