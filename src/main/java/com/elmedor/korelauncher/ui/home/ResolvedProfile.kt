/*
 * Carries the profile text and optional avatar and location fields ready for display.
 */
package com.elmedor.korelauncher.ui.home

internal data class ResolvedProfile(
    val name: String,
    val subtitle: String,
    val location: String?,
    val avatarUri: String?,
    val initial: String,
)
