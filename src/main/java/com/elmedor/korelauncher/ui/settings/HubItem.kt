/*
 * Bundles a route, title, icon and tile color into one immutable value with structural equality.
 */
package com.elmedor.korelauncher.ui.settings

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private data class HubItem(
    val route: String,
    val title: String,
    val icon: ImageVector,
    val tile: Color,
    val keywords: String = "",
)
