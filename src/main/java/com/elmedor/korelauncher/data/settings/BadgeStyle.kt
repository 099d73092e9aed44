/*
 * Badge presentation styles for app icons, each holding only the string resource used as its
 * label.
 */
package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** Notification badge rendering on app icons. */
enum class BadgeStyle(@param:StringRes val labelRes: Int) {
    DOT(R.string.badge_style_dot),
    COUNT(R.string.badge_style_count),
    PILL(R.string.badge_style_pill),
    TAG(R.string.badge_style_tag),
    AURA(R.string.badge_style_aura),
}
