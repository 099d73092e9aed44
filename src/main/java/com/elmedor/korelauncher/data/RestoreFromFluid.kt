package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.jvm.internal.Ref

/** Restore the layout saved before fluid mode, if there is one, and mark
 *  [restored] when it was put back. */
internal suspend fun MutablePreferences.restoreFromFluid(restored: Ref.BooleanRef) {
    val preFluid = this[HomeRepository.Keys.LAYOUT_PRE_FLUID]
    if (preFluid != null) {
        this[HomeRepository.Keys.LAYOUT] = preFluid
        // Removing the snapshot makes a second call leave LAYOUT untouched and restored false.
        this.remove(HomeRepository.Keys.LAYOUT_PRE_FLUID)
        restored.element = true
    }
}
