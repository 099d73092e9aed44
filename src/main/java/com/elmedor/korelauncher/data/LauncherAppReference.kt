/*
 * Points at an app by package name, with an optional activity name.
 */
package com.elmedor.korelauncher.data

/**
 * A null activityName refers to the package alone, without naming an entry point.
 */
data class LauncherAppReference(
    val packageName: String,
    val activityName: String? = null,
)
