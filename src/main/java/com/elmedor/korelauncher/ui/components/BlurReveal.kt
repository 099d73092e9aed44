/*
 * Turns on cross-window blur behind a dialog window and ties its radius to the reveal animation.
 * It returns early if the view is not in a dialog window or the device has blur disabled.
 * Otherwise it collects reveal values until the coroutine is cancelled.
 */
package com.elmedor.korelauncher.ui.components

import android.view.View
import android.view.WindowManager
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.window.DialogWindowProvider
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal suspend fun applyBlurReveal(scope: CoroutineScope, view: View, reveal: Animatable<Float, AnimationVector1D>) {
    // The dialog's window is reached through the view's parent, a DialogWindowProvider.
    val provider = view.parent as? DialogWindowProvider ?: return
    val window = provider.window ?: return
    val wm = view.context.getSystemService(WindowManager::class.java)
    if (wm == null || !wm.isCrossWindowBlurEnabled) return
    window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
    val maxRadius = 28f * density0(view)
    // -1 never equals an even radius of zero or more, so the first emitted value always writes the
    // window attribute.
    val last = Ref.IntRef().apply { element = -1 }
    snapshotFlow { reveal.value.coerceIn(0f, 1f) }
        .collect(BlurRadiusCollector(maxRadius, last, scope, window))
}
