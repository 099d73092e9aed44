/*
 * Pairs a label with the list item index it scrolls to.
 */
package com.elmedor.korelauncher.ui.home

data class Chip(val label: String, val index: Int)
