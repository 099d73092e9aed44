/*
 * Function value that sends an item id and a target page index to moveItemToPage.
 */
package com.elmedor.korelauncher.ui

private class MoveItemToPageRef(private val receiver: LauncherViewModel) : (String, Int) -> Unit {
    override fun invoke(id: String, toPageIndex: Int) {
        receiver.moveItemToPage(id, toPageIndex)
    }
}
