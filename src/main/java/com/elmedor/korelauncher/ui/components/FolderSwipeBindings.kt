package com.elmedor.korelauncher.ui.components

import com.elmedor.korelauncher.data.settings.GestureAction

/**
 * Gesture bindings for swipes on an open folder, one action (plus an optional
 * app argument) per direction.
 *
 * `GestureAction.NONE` leaves a direction unbound. `onAction` receives the
 * bound action and its app string; the default is a no-op.
 */
data class FolderSwipeBindings(
    val up: GestureAction = GestureAction.NONE,
    val upApp: String = "",
    val down: GestureAction = GestureAction.NONE,
    val downApp: String = "",
    val left: GestureAction = GestureAction.NONE,
    val leftApp: String = "",
    val right: GestureAction = GestureAction.NONE,
    val rightApp: String = "",
    val onAction: (GestureAction, String) -> Unit = { _, _ -> },
) {
    /** True when any direction has a non-NONE action. */
    val any: Boolean get() = hasVertical || hasHorizontal

    /** True when either vertical direction (up or down) is bound. */
    val hasVertical: Boolean
        get() = up != GestureAction.NONE || down != GestureAction.NONE

    /** True when either horizontal direction (left or right) is bound. */
    val hasHorizontal: Boolean
        get() = left != GestureAction.NONE || right != GestureAction.NONE
}
