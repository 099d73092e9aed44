/*
 * Two values, HOME and DRAWER, selecting which view a preview shows.
 */
package com.elmedor.korelauncher.ui.settings

enum class LivePreviewMode {
    HOME,
    DRAWER
}
