package com.elmedor.korelauncher.ui.components

import com.elmedor.korelauncher.data.AppInfo

/**
 * Actions for the icon override entry points. Every tile in the subtree
 * that reads [LocalKoreIconActions] inherits them.
 */
data class KoreIconActions(
    val onEditIcon: (AppInfo) -> Unit = {},
    val onEditAllIcons: () -> Unit = {},
    val onOpenIconPacks: () -> Unit = {},
    val themedIcons: Boolean = false,
    val onThemedIcons: (Boolean) -> Unit = {},
    /** False hides the group of icon entry points. */
    val available: Boolean = false,
)
