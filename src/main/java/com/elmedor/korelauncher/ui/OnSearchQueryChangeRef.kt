/*
 * Forwards each search query string to onSearchQueryChange on the view model it holds.
 */
package com.elmedor.korelauncher.ui

private class OnSearchQueryChangeRef(private val receiver: LauncherViewModel) : (String) -> Unit {
    override fun invoke(query: String) = receiver.onSearchQueryChange(query)
}
