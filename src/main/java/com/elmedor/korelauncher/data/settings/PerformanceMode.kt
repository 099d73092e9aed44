package com.elmedor.korelauncher.data.settings

import android.app.ActivityManager
import android.content.Context

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/**
 * Rendering quality preset. [LOW] reduces blur so the launcher stays responsive on slower phones;
 * [BALANCED] and [HIGH] keep the full blur scale.
 */
enum class PerformanceMode(@StringRes val labelRes: Int, val blurScale: Float) {
    /** Reduced blur (45% blur scale). */
    LOW(R.string.perf_mode_low, 0.45f),

    /** Middleground: standard blur intensity (100%). */
    BALANCED(R.string.perf_mode_balanced, 1f),

    /** Maximum fidelity: standard blur (100%). */
    HIGH(R.string.perf_mode_high, 1f),
    ;

    companion object {
        /**
         * A first-run default: low on low-RAM / small-heap (128 MB or less) devices, balanced otherwise.
         */
        fun recommended(context: Context): PerformanceMode {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val lowRam = am?.isLowRamDevice == true
            // Without an ActivityManager the heap is assumed to be 256 MB, so the device does not
            // count as small-heap.
            val heapMb = am?.memoryClass ?: 256
            // A 128 MB memory class gives LOW; 192 MB gives BALANCED unless the system flags low
            // RAM. HIGH is never returned.
            return if (lowRam || heapMb <= 128) LOW else BALANCED
        }
    }
}
