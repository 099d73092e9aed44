/*
 * Forwards the grid's cell width and height in pixels to the given callback.
 */
package com.elmedor.korelauncher.ui.home

private fun notifyGridCellSizeChanged(
    onGridCellSizeChanged: (Float, Float) -> Unit,
    cellWpx: Float,
    cellHpx: Float,
) {
    onGridCellSizeChanged(cellWpx, cellHpx)
}
