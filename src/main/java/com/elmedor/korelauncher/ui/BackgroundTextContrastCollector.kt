/*
 * Turns a background's type, source and dim into a light-or-dark verdict for choosing text
 * contrast, and emits null when the repository reports no luminance.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.BackgroundType
import kotlinx.coroutines.flow.FlowCollector

private const val BACKGROUND_DIM_STRENGTH = 0.6f
private const val LIGHT_BACKGROUND_LUMINANCE_THRESHOLD = 0.55f

class BackgroundTextContrastCollector(
    private val downstream: FlowCollector<Boolean?>,
    private val viewModel: LauncherViewModel
) : FlowCollector<Triple<BackgroundType, String, Float>> {
    override suspend fun emit(
        value: Triple<BackgroundType, String, Float>
    ) {
        // For example, a luminance of 0.9 with dim 0.5 gives 0.9 − 0.3 = 0.6, which is above 0.55,
        // so true; a luminance of 0.8 gives 0.5, so false.
        val (type, source, dim) = value
        // Whether the background is light after dimming; null when its luminance is unknown.
        downstream.emit(
            viewModel.settingsRepository.backgroundLuminance(type, source)
                ?.let { luminance ->
                    val effectiveLuminance =
                        (luminance - dim * BACKGROUND_DIM_STRENGTH).coerceIn(0f, 1f)
                    // The comparison is strict, so an effective luminance of exactly 0.55 counts
                    // as dark.
                    effectiveLuminance > LIGHT_BACKGROUND_LUMINANCE_THRESHOLD
                }
        )
    }
}
