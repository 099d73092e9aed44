/*
 * Suspends while passing one fixed query string to the search engine's recordSearch.
 */
package com.elmedor.korelauncher.ui.drawer

import com.elmedor.korelauncher.data.search.SearchEngine

private class RecordSearchAction(
    private val engine: SearchEngine,
    private val searchQuery: String
) {
    suspend fun run() {
        engine.recordSearch(searchQuery)
    }
}
