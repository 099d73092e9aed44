/*
 * Clears the open dock folder id by setting it to null.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.MutableState

private fun resetOpenDockFolder(openDockFolderId: MutableState<String?>) {
    openDockFolderId.value = null
}
