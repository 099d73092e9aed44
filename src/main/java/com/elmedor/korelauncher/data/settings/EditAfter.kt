package com.elmedor.korelauncher.data.settings

import androidx.datastore.preferences.core.MutablePreferences

// Runs a plain (non-suspending) edit block where a suspending one is expected.
internal suspend fun editAfter(after: (MutablePreferences) -> Unit, prefs: MutablePreferences) {
    // Any exception thrown by after reaches the caller unchanged.
    after(prefs)
}
