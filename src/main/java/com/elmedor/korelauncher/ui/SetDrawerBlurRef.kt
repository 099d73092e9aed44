/*
 * Function value that passes a Float blur amount straight to setDrawerBlur.
 */
package com.elmedor.korelauncher.ui

internal class SetDrawerBlurRef(private val viewModel: LauncherViewModel?) : Function1<Float, Unit> {
    override fun invoke(p0: Float) {
        viewModel!!.setDrawerBlur(p0)
    }
}
