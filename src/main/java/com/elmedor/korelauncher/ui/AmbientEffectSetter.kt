/*
 * Wraps LauncherViewModel.setAmbientEffect as a function object that passes each AmbientEffect
 * value straight through when invoked.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.AmbientEffect

private class AmbientEffectSetter(private val viewModel: LauncherViewModel) : (AmbientEffect) -> Unit {
    override fun invoke(value: AmbientEffect) {
        viewModel.setAmbientEffect(value)
    }
}
