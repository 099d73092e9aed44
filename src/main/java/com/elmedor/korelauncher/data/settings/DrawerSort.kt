/*
 * Lists the drawer sort orders, each paired with a label and a description string resource.
 */
package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/**
 * Both resource ids are required for every entry, so adding a sort order needs two strings.
 */
enum class DrawerSort(@StringRes val labelRes: Int, @StringRes val descRes: Int) {
    ALPHABETICAL(R.string.sort_alpha, R.string.sort_alpha_desc),
    MOST_USED(R.string.sort_most_used, R.string.sort_most_used_desc),
    SUGGESTED(R.string.sort_suggested, R.string.sort_suggested_desc),
    RECENTLY_USED(R.string.sort_recently_used, R.string.sort_recently_used_desc),
    RECENT(R.string.sort_recent, R.string.sort_recent_desc),
    CUSTOM(R.string.sort_custom, R.string.sort_custom_desc),
}
