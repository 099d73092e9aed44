/*
 * Defers the rate prompt, either for good via RATE_DONE or until an epoch-millisecond time days
 * from now.
 */
package com.elmedor.korelauncher.data.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.deferRatePrompt(permanent: Boolean, days: Int) {
    if (permanent) {
        this[SettingsRepository.Keys.RATE_DONE] = true
    } else {
        this[SettingsRepository.Keys.RATE_NEXT_MILLIS] = System.currentTimeMillis() + days * 86_400_000L
    }
}
