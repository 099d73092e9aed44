/*
 * Immutable strip action: icon, label, click callback, plus danger and active flags defaulting to
 * false.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

internal class StripAction(
    val icon: ImageVector,
    val label: String,
    val danger: Boolean = false,
    val active: Boolean = false,
    val onClick: () -> Unit,
)
