/*
 * Forwards a page string and its list of HomeItemPosition entries to setPageItems unchanged, as a
 * two-argument function value.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.HomeItemPosition

private class SetPageItemsRef(private val receiver: LauncherViewModel) : (String, List<HomeItemPosition>) -> Unit {
    override fun invoke(page: String, positions: List<HomeItemPosition>) {
        receiver.setPageItems(page, positions)
    }
}
