/*
 * Ranks apps only by whether their key is in drawerPinnedKeys, so two apps in the same group
 * compare equal.
 */
package com.elmedor.korelauncher.ui.drawer

import com.elmedor.korelauncher.data.AppInfo

// Orders pinned apps before the rest.
class DrawerPinnedComparator(
    private val drawerPinnedKeys: Set<Any?>,
) : Comparator<AppInfo> {
    /**
     * The arguments are swapped so pinned apps sort first: a pinned a and an unpinned b give
     * compareValues(false, true) = -1.
     */
    override fun compare(a: AppInfo, b: AppInfo): Int = compareValues(
        drawerPinnedKeys.contains(b.key),
        drawerPinnedKeys.contains(a.key),
    )
}
