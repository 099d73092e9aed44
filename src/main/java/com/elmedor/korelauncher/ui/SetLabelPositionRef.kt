/*
 * Function value forwarding a chosen LabelPosition to setLabelPosition on the held view model.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.LabelPosition

internal class SetLabelPositionRef(private val viewModel: LauncherViewModel?) : Function1<LabelPosition, Unit> {
    override fun invoke(p0: LabelPosition) {
        viewModel!!.setLabelPosition(p0)
    }
}
