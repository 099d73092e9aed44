/*
 * Matches each app pair to the apps named by its two keys, keeping pair order; a key with no
 * matching app gives null.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.AppPair

class AppPairItemsBuilder {
    operator fun invoke(pairs: List<AppPair>, apps: List<AppInfo>): List<Triple<AppPair, AppInfo?, AppInfo?>> {
        // When two apps share a key, the later one in the list wins the lookup.
        val lookup = apps.associateBy { it.key }
        return pairs.map { pair ->
            Triple(pair, lookup[pair.firstKey], lookup[pair.secondKey])
        }
    }
}
