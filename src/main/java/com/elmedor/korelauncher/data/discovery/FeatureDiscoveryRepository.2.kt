/*
 * Persists feature-discovery history and habit triggers in a preferences DataStore, and exposes
 * them as one DiscoveryState flow. Each suspend method makes a single atomic edit: usage counters
 * may raise a pending signal, markShown records the card on screen, and markAccepted or
 * markDismissed closes it by clearing both the showing feature and the pending signal. Discovered
 * and dismissed ids are stored as a single separator-joined string, read back through decodeSet.
 * Only one pending signal is kept, so each new signal overwrites the previous one and its
 * timestamp.
 */
package com.elmedor.korelauncher.data.discovery

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.elmedor.korelauncher.data.safeData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * DataStore-backed memory and trigger source for feature discovery.
 *
 * Persisted state: which features were discovered or dismissed, when one was last
 * shown, and which habit signal is waiting to be surfaced.
 */
class FeatureDiscoveryRepository(
    private val context: Context,
) {
    /**
     * Absent keys fall back to 0, empty sets or null, so a fresh store reads as a zeroed state.
     * pendingSignal stays null when no signal id is stored.
     */
    val state: Flow<DiscoveryState> = context.discoveryDataStore.safeData.map { prefs ->
        DiscoveryState(
            discovered = prefs.decodeSet(Keys.DISCOVERED),
            dismissed = prefs.decodeSet(Keys.DISMISSED),
            pendingSignal = prefs[Keys.PENDING_SIGNAL]?.let(DiscoverySignal::fromId),
            pendingSignalAt = prefs[Keys.PENDING_SIGNAL_AT] ?: 0L,
            showingFeature = prefs[Keys.SHOWING_FEATURE],
            lastShownAt = prefs[Keys.LAST_SHOWN_AT] ?: 0L,
            shownCount = prefs[Keys.SHOWN_COUNT] ?: 0,
            dismissStreak = prefs[Keys.DISMISS_STREAK] ?: 0,
            acceptedCount = prefs[Keys.ACCEPTED_COUNT] ?: 0,
            firstSeenAt = prefs[Keys.FIRST_SEEN_AT] ?: 0L,
            drawerOpens = prefs[Keys.DRAWER_OPENS] ?: 0,
            themeApplies = prefs[Keys.THEME_APPLIES] ?: 0,
        )
    }

    /** Records the first-seen time if it is not set yet. */
    suspend fun ensureStarted() =
        context.discoveryDataStore.edit { prefs ->
            if ((prefs[Keys.FIRST_SEEN_AT] ?: 0L) <= 0L) {
                // A zero or negative value counts as unset, so later calls keep the first
                // timestamp.
                prefs[Keys.FIRST_SEEN_AT] = System.currentTimeMillis()
            }
        }

    /** Counts drawer opens; raises the drawer-habit signal when the threshold is reached. */
    suspend fun recordDrawerOpen() =
        context.discoveryDataStore.edit { prefs ->
            val count = (prefs[Keys.DRAWER_OPENS] ?: 0) + 1
            prefs[Keys.DRAWER_OPENS] = count
            // Equality rather than >= raises the signal once: with 11 stored opens, the next call
            // stores 12 and sets the signal, while the 13th and later opens only count.
            if (count == DRAWER_HABIT_THRESHOLD) {
                prefs[Keys.PENDING_SIGNAL] = DiscoverySignal.DRAWER_OPENED_OFTEN.id
                prefs[Keys.PENDING_SIGNAL_AT] = System.currentTimeMillis()
            }
        }

    /** A theme was applied. */
    suspend fun recordThemeApplied() =
        context.discoveryDataStore.edit { prefs ->
            val count = (prefs[Keys.THEME_APPLIES] ?: 0) + 1
            prefs[Keys.THEME_APPLIES] = count
            // Unlike the drawer counter, every apply writes a signal: the first and second applies
            // give THEME_APPLIED, and the third and later give THEME_APPLIED_REPEATEDLY.
            val signal = if (count >= THEME_HABIT_THRESHOLD) {
                DiscoverySignal.THEME_APPLIED_REPEATEDLY
            } else {
                DiscoverySignal.THEME_APPLIED
            }
            prefs[Keys.PENDING_SIGNAL] = signal.id
            prefs[Keys.PENDING_SIGNAL_AT] = System.currentTimeMillis()
        }

    /** Stores [signal] as the pending signal. */
    suspend fun recordSignal(signal: DiscoverySignal) =
        context.discoveryDataStore.edit { prefs ->
            prefs[Keys.PENDING_SIGNAL] = signal.id
            prefs[Keys.PENDING_SIGNAL_AT] = System.currentTimeMillis()
        }

    /** Records that [feature] is being shown; does nothing if it already is. */
    suspend fun markShown(feature: KoreFeature) =
        context.discoveryDataStore.edit { prefs ->
            if (prefs[Keys.SHOWING_FEATURE] == feature.id) {
                // Leaving the edit early makes repeated calls for the feature already on screen
                // leave SHOWN_COUNT and LAST_SHOWN_AT unchanged.
                return@edit
            }
            // LAST_SHOWN_AT is also refreshed on accept and dismiss, so it tracks the latest
            // interaction with a card rather than only its first display.
            prefs[Keys.LAST_SHOWN_AT] = System.currentTimeMillis()
            prefs[Keys.SHOWN_COUNT] = (prefs[Keys.SHOWN_COUNT] ?: 0) + 1
            prefs[Keys.SHOWING_FEATURE] = feature.id
        }

    /** User tapped through to the feature — clears pending signal, resets streak. */
    suspend fun markAccepted(feature: KoreFeature) =
        context.discoveryDataStore.edit { prefs ->
            prefs[Keys.DISCOVERED] = (prefs.decodeSet(Keys.DISCOVERED) + feature.id).encode()
            // Adding an id that is already present leaves the set unchanged, but the accept
            // counter still rises.
            prefs[Keys.ACCEPTED_COUNT] = (prefs[Keys.ACCEPTED_COUNT] ?: 0) + 1
            // An accept ends the dismiss streak; only markDismissed increases it again.
            prefs[Keys.DISMISS_STREAK] = 0
            prefs[Keys.LAST_SHOWN_AT] = System.currentTimeMillis()
            prefs.remove(Keys.PENDING_SIGNAL)
            // Removing the showing feature lets a later markShown for the same feature count as a
            // new display.
            prefs.remove(Keys.SHOWING_FEATURE)
        }

    /** Adds [feature] to the discovered set without touching the counters. */
    suspend fun markDiscovered(feature: KoreFeature) =
        context.discoveryDataStore.edit { prefs ->
            prefs[Keys.DISCOVERED] = (prefs.decodeSet(Keys.DISCOVERED) + feature.id).encode()
        }

    /** User explicitly waved the card away. */
    suspend fun markDismissed(feature: KoreFeature) =
        context.discoveryDataStore.edit { prefs ->
            prefs[Keys.DISMISSED] = (prefs.decodeSet(Keys.DISMISSED) + feature.id).encode()
            // The streak counts consecutive dismissals, for example three dismissals in a row give
            // 3, and a later accept puts it back to 0.
            prefs[Keys.DISMISS_STREAK] = (prefs[Keys.DISMISS_STREAK] ?: 0) + 1
            prefs[Keys.LAST_SHOWN_AT] = System.currentTimeMillis()
            prefs.remove(Keys.PENDING_SIGNAL)
            prefs.remove(Keys.SHOWING_FEATURE)
        }

    /** Clears the discovered/dismissed history and the shown/dismiss/accept counters. */
    suspend fun resetAll() =
        context.discoveryDataStore.edit { prefs ->
            prefs.remove(Keys.DISCOVERED)
            prefs.remove(Keys.DISMISSED)
            prefs.remove(Keys.SHOWING_FEATURE)
            // FIRST_SEEN_AT, the drawer and theme counters and the pending signal keys are left as
            // they are, so habit counts survive a reset.
            prefs[Keys.LAST_SHOWN_AT] = 0L
            prefs[Keys.SHOWN_COUNT] = 0
            prefs[Keys.DISMISS_STREAK] = 0
            prefs[Keys.ACCEPTED_COUNT] = 0
        }

    private fun Preferences.decodeSet(key: Preferences.Key<String>): Set<String> {
        val raw = this[key] ?: return emptySet()
        // Blank pieces are dropped, so a missing key or an empty string gives an empty set, and
        // "a|b" gives {a, b}.
        return raw.split(SEPARATOR).filter { it.isNotBlank() }.toSet()
    }

    private fun Set<String>.encode(): String {
        // A set built with the + operator keeps insertion order, so ids are written in the order
        // they were first added.
        return joinToString(SEPARATOR)
    }

    private object Keys {
        val DISCOVERED = stringPreferencesKey("discovered")
        val DISMISSED = stringPreferencesKey("dismissed")
        val PENDING_SIGNAL = stringPreferencesKey("pending_signal")
        val PENDING_SIGNAL_AT = longPreferencesKey("pending_signal_at")
        val LAST_SHOWN_AT = longPreferencesKey("last_shown_at")
        val SHOWING_FEATURE = stringPreferencesKey("showing_feature")
        val SHOWN_COUNT = intPreferencesKey("shown_count")
        val DISMISS_STREAK = intPreferencesKey("dismiss_streak")
        val ACCEPTED_COUNT = intPreferencesKey("accepted_count")
        val FIRST_SEEN_AT = longPreferencesKey("first_seen_at")
        val DRAWER_OPENS = intPreferencesKey("drawer_opens")
        val THEME_APPLIES = intPreferencesKey("theme_applies")
    }

    companion object {
        /**
         * This one character joins every stored set, and decodeSet splits on it when reading.
         */
        private const val SEPARATOR = "|"
        /**
         * This count is matched exactly by recordDrawerOpen, while THEME_HABIT_THRESHOLD is a
         * lower bound checked with >=.
         */
        const val DRAWER_HABIT_THRESHOLD = 12
        const val THEME_HABIT_THRESHOLD = 3
    }
}
