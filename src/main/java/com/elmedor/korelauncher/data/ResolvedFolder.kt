/*
 * Pairs an imported folder with the app keys it resolved to.
 */
package com.elmedor.korelauncher.data

/**
 * keys holds this launcher's app keys found for source's entries.
 */
internal data class ResolvedFolder(
    val source: NormalizedLauncherFolder,
    val keys: List<String>,
)
