package com.elmedor.korelauncher.data.settings

/**
 * The personalisation profile card: a photo plus a few lines of text. The photo is stored as a
 * String, or empty for none.
 */
data class ProfileCard(
    val name: String = "",
    val subtitle: String = "",
    val location: String = "",
    val avatarUri: String = "",
)
