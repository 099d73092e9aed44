/*
 * Clears the stack menu state by setting it to null.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.MutableState

private fun resetStackMenu(stackMenu: MutableState<HomeCell.Stack?>) {
    stackMenu.value = null
}
