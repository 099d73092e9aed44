/*
 * Function value passing a Float padding value unchanged to setIconPadding.
 */
package com.elmedor.korelauncher.ui

internal class SetIconPaddingRef(private val viewModel: LauncherViewModel?) : Function1<Float, Unit> {
    override fun invoke(p0: Float) {
        viewModel!!.setIconPadding(p0)
    }
}
