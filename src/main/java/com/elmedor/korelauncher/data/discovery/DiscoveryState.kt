package com.elmedor.korelauncher.data.discovery

/**
 * Immutable snapshot of the feature discovery state.
 */
data class DiscoveryState(
    /** Features the user has discovered. Never suggested again. */
    val discovered: Set<String> = emptySet(),
    /** Features the user has dismissed. Never suggested again. */
    val dismissed: Set<String> = emptySet(),
    /** The signal of a pending, not-yet-surfaced suggestion. One at a time. */
    val pendingSignal: DiscoverySignal? = null,
    val pendingSignalAt: Long = 0L,
    /** Feature currently showing, if any. */
    val showingFeature: String? = null,
    /** Timestamp of the last suggestion shown, for quiet-period math. */
    val lastShownAt: Long = 0L,
    /** Number of suggestions shown. */
    val shownCount: Int = 0,
    val dismissStreak: Int = 0,
    val acceptedCount: Int = 0,
    /** When the engine first ran. */
    val firstSeenAt: Long = 0L,
    val drawerOpens: Int = 0,
    val themeApplies: Int = 0
) {
    /**
     * Returns 0 until firstSeenAt is set; partial days are dropped, so 47 hours gives 1.
     */
    fun daysSinceFirstSeen(now: Long): Int =
        if (firstSeenAt <= 0L) 0
        else ((now - firstSeenAt) / DAY_MILLIS).toInt()

    /**
     * Retired once either discovered or dismissed; both sets hold KoreFeature ids.
     */
    fun isRetired(feature: KoreFeature): Boolean =
        feature.id in discovered || feature.id in dismissed

    /**
     * With nothing shown yet, no quiet period applies.
     */
    fun mayShow(now: Long): Boolean = lastShownAt <= 0L || now - lastShownAt >= quietPeriodMillis()

    /** Adaptive quiet period: longer after ignores, shorter after engagement. */
    fun quietPeriodMillis(): Long = when {
        // Dismiss streak is checked before accepts, so three dismisses give 48 hours however many
        // accepts came before.
        dismissStreak >= 3 -> 48 * HOUR_MILLIS
        dismissStreak == 2 -> 8 * HOUR_MILLIS
        acceptedCount >= 2 -> 3 * MINUTE_MILLIS
        acceptedCount == 1 -> 10 * MINUTE_MILLIS
        else -> 20 * MINUTE_MILLIS
    }

    companion object {
        const val MINUTE_MILLIS = 60_000L
        const val HOUR_MILLIS = 3_600_000L
        const val DAY_MILLIS = 86_400_000L
    }
}
