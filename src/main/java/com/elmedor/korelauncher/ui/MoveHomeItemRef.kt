/*
 * Passes the item id, the page index, the source row and column, then the target row and column to
 * moveHomeItem unchanged and in that order.
 */
package com.elmedor.korelauncher.ui

private class MoveHomeItemRef(private val receiver: LauncherViewModel) : (String, Int, Int, Int, Int, Int) -> Unit {
    override fun invoke(itemId: String, pageIdx: Int, fromRow: Int, fromCol: Int, toRow: Int, toCol: Int) {
        receiver.moveHomeItem(itemId, pageIdx, fromRow, fromCol, toRow, toCol)
    }
}
