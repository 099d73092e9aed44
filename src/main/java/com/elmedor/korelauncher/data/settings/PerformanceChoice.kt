package com.elmedor.korelauncher.data.settings

import android.content.Context

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** The three plain-language blur options. */
enum class PerformanceChoice(
    @StringRes val labelRes: Int,
    @StringRes val descRes: Int,
    /** The [PerformanceMode] this choice maps onto. */
    val mode: PerformanceMode,
    /** The glass/blur sheet intensity written alongside the mode. */
    val blurIntensity: Float,
    /** Solid, blur-free surfaces instead of glass. */
    val flatSurfaces: Boolean,
) {
    /** Full liquid glass. */
    FULL(R.string.perf_choice_full, R.string.perf_choice_full_desc, PerformanceMode.BALANCED, 0.45f, false),

    /** A lighter blur that is easier on the hardware. */
    LESS_BLUR(R.string.perf_choice_less, R.string.perf_choice_less_desc, PerformanceMode.LOW, 0.30f, false),

    /** Solid flat surfaces with no blur at all. */
    NO_BLUR(R.string.perf_choice_none, R.string.perf_choice_none_desc, PerformanceMode.LOW, 0f, true),
    /**
     * LESS_BLUR and NO_BLUR share PerformanceMode.LOW; they differ only in blur intensity (0.30 vs
     * 0) and flatSurfaces.
     */
    ;

    /**
     * Only a LOW recommendation maps to LESS_BLUR; BALANCED gives FULL, and NO_BLUR is never
     * pre-selected.
     */
    companion object {
        /** The choice to pre-select for [context]'s hardware. */
        fun recommended(context: Context): PerformanceChoice =
            if (PerformanceMode.recommended(context) == PerformanceMode.LOW) LESS_BLUR else FULL
    }
}
