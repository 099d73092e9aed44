/*
 * Function value forwarding a chosen KoreIconStyle to setKoreIconStyle on the held view model.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.KoreIconStyle

internal class SetKoreIconStyleRef(private val viewModel: LauncherViewModel?) : Function1<KoreIconStyle, Unit> {
    override fun invoke(p0: KoreIconStyle) {
        viewModel!!.setKoreIconStyle(p0)
    }
}
