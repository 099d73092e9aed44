package com.elmedor.korelauncher.ui.settings

/**
 * Tags one of the profile's three text fields.
 */
private enum class ProfileField { NAME, SUBTITLE, LOCATION }
