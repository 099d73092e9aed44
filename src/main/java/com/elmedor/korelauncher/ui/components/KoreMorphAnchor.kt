/*
 * Lists the four corners that can be used as a morph anchor.
 */
package com.elmedor.korelauncher.ui.components

enum class KoreMorphAnchor { TOP_END, TOP_START, BOTTOM_END, BOTTOM_START }
