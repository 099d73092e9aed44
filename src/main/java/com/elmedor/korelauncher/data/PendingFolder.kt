/*
 * Describes a folder being collected during an import before its apps are resolved.
 */
package com.elmedor.korelauncher.data

/**
 * The cell is nullable for sources without a position, and apps is mutable so entries can be added
 * after the record is created.
 */
internal data class PendingFolder(
    val depth: Int,
    val name: String,
    val page: Int,
    val col: Int?,
    val row: Int?,
    val context: String,
    val apps: MutableList<LauncherAppReference> = mutableListOf(),
)
