/*
 * Represents the app list's states: loading, a loaded list of apps, or empty for a query string.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

sealed interface AppsUiState {
    data object Loading : AppsUiState
    data class Success(val apps: List<AppInfo>) : AppsUiState
    data class Empty(val query: String) : AppsUiState
}
