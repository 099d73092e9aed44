/*
 * Function value forwarding a Long color unchanged to setDrawerLabelColor.
 */
package com.elmedor.korelauncher.ui

internal class SetDrawerLabelColorRef(private val viewModel: LauncherViewModel?) : Function1<Long, Unit> {
    override fun invoke(p0: Long) {
        viewModel!!.setDrawerLabelColor(p0)
    }
}
