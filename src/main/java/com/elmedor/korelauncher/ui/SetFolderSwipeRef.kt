package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.GestureAction

/**
 * Bound references to [LauncherViewModel] setters, used as plain function values.
 * The [kotlinx.coroutines.Job] each setter returns is discarded.
 */
internal class SetFolderSwipeRef(private val viewModel: LauncherViewModel?) : Function3<String, GestureAction, String, Unit> {
    override fun invoke(key: String, action: GestureAction, value: String) {
        // A null viewModel is accepted at construction, but every invoke then throws
        // NullPointerException.
        viewModel!!.setFolderSwipe(key, action, value)
    }
}
