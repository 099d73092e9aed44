/*
 * Stores the app pairs in a Preferences DataStore as one delimited string under a single key. The
 * pairs flow decodes that string on each emission. addPair and removePair each decode, change and
 * re-encode the whole list inside one edit transaction.
 */
package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.appPairsDataStore: DataStore<Preferences> by preferencesDataStore(name = "kore_app_pairs")

class AppPairsRepository(private val context: Context) {
    private object Keys {
        val PAIRS: Preferences.Key<String> = stringPreferencesKey("app_pairs")
    }

    val pairs: Flow<List<AppPair>> = context.appPairsDataStore.safeData.map { prefs ->
        decode(prefs[Keys.PAIRS])
    }

    suspend fun addPair(firstKey: String, secondKey: String): Preferences =
        context.appPairsDataStore.edit { prefs ->
            val existing = decode(prefs[Keys.PAIRS]).toMutableList()
            // Duplicates are not checked, so the same two keys can be added again under a new id.
            existing += AppPair(id = newId(), firstKey = firstKey, secondKey = secondKey)
            prefs[Keys.PAIRS] = encode(existing)
        }

    suspend fun removePair(id: String): Preferences =
        context.appPairsDataStore.edit { prefs ->
            val existing = decode(prefs[Keys.PAIRS]).filter { it.id != id }
            prefs[Keys.PAIRS] = encode(existing)
        }

    // The id joins the current time in milliseconds with a random number from 0 to 999, as in
    // pair_<millis>_42.
    private fun newId(): String = "pair_${System.currentTimeMillis()}_${(0..999).random()}"

    private fun decode(raw: String?): List<AppPair> {
        if (raw.isNullOrBlank()) return emptyList()
        return raw.split(ENTRY).mapNotNull { entry ->
            val parts = entry.split(F)
            // An entry that does not split into exactly three fields is skipped, so one malformed
            // entry does not fail the whole read.
            if (parts.size != 3) return@mapNotNull null
            AppPair(
                id = parts[0],
                firstKey = parts[1],
                secondKey = parts[2]
            )
        }
    }

    private fun encode(pairs: List<AppPair>): String = pairs.joinToString(ENTRY) { entry ->
        "${entry.id}$F${entry.firstKey}$F${entry.secondKey}"
    }

    // Stored format: entries separated by ENTRY, the three fields of an entry separated by F.
    private companion object {
        const val ENTRY = "\u0001"
        const val F = "\u0002"
    }
}
