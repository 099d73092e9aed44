package com.elmedor.korelauncher.ui.components

import android.app.ActivityOptions
import android.os.Bundle
import android.view.View
import androidx.compose.ui.geometry.Rect

/**
 * Single-slot holder for the launch source of the next activity start.
 *
 * Per launch:
 *  1. The pressed element calls [capture] with its bounds and the hosting [View].
 *  2. The launching code calls [consume] and uses [LaunchSource.options] for `startActivity`.
 */
class LaunchAnimator {
    /**
     * One slot only: a second capture before consume replaces the first.
     */
    private var pending: LaunchSource? = null

    fun capture(view: View, boundsInWindow: Rect) {
        // Bounds may be zero-sized mid-layout; skip capturing in that case.
        if (boundsInWindow.right - boundsInWindow.left <= 0f ||
            boundsInWindow.bottom - boundsInWindow.top <= 0f
        ) {
            // Returning here keeps any earlier pending source instead of clearing it.
            return
        }
        // toInt truncates toward zero, so 10.7 becomes 10.
        val rect = android.graphics.Rect(
            boundsInWindow.left.toInt(),
            boundsInWindow.top.toInt(),
            boundsInWindow.right.toInt(),
            boundsInWindow.bottom.toInt(),
        )
        // Scale-up animation from the pressed bounds; null if the options can't be built.
        val options = runCatching {
            ActivityOptions.makeScaleUpAnimation(view, rect.left, rect.top, rect.width(), rect.height()).toBundle()
        }.getOrNull()
        pending = LaunchSource(bounds = rect, options = options)
    }

    fun consume(): LaunchSource? {
        val out = pending
        // Clearing makes each capture serve one launch; a repeat consume returns null.
        pending = null
        return out
    }
}
