/*
 * Describes one home page as an id and its ordered cells.
 */
package com.elmedor.korelauncher.ui.home

data class HomePageUi(
    val id: String,
    val cells: List<HomeCell>,
)
