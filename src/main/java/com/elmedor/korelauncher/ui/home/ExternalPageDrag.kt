package com.elmedor.korelauncher.ui.home

/** A dragged cell and the grid column and row it targets. */
data class ExternalPageDrag(val cell: HomeCell, val targetCol: Int, val targetRow: Int)
