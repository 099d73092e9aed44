/*
 * Bundles a tile's icon, label, active flag (default false) and click action.
 */
package com.elmedor.korelauncher.ui.controlcenter

import androidx.compose.ui.graphics.vector.ImageVector

private class CcTile(
    val icon: ImageVector,
    val label: String,
    val active: Boolean = false,
    val onClick: () -> Unit,
)
