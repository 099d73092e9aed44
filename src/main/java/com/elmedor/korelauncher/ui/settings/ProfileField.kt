/*
 * Names which of three profile text fields is being handled.
 */
package com.elmedor.korelauncher.ui.settings

internal enum class ProfileField { NAME, SUBTITLE, LOCATION }
