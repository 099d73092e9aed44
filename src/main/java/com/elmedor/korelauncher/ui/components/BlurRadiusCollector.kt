package com.elmedor.korelauncher.ui.components

import android.view.Window
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** Rounds the reveal value down to even radius steps, so the window attribute is only touched when the blur radius actually changes. */
internal class BlurRadiusCollector(
    private val maxRadius: Float,
    private val last: Ref.IntRef,
    private val scope: CoroutineScope,
    private val window: Window,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        // Example: maxRadius 84f and value 0.3f give 25.2, truncated to 25, then rounded down to
        // 24.
        val radius = ((value * maxRadius).toInt() / 2) * 2
        // last.element starts at -1 in applyBlurReveal, so the first radius, even 0, is always
        // written.
        if (radius != last.element) {
            last.element = radius
            runCatching {
                // The attributes object is changed and then handed back to the window explicitly.
                window.attributes = window.attributes.apply {
                    blurBehindRadius = radius
                }
            } // failures to update the radius are ignored
        }
    }
}
