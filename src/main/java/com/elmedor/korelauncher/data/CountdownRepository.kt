/*
 * Keeps the user's countdowns as one encoded string under a single key, decoding it for reads and
 * rewriting the whole list on each change. countdowns emits the decoded list sorted by target
 * time, while add and remove decode, modify and re-encode inside one edit call.
 */
package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Countdowns stored as one compact string in their own DataStore.
 * Parsing uses low control characters (\u0001 / \u0002) as separators; those
 * characters are replaced in labels so a label can never collide with them.
 */
class CountdownRepository(private val context: Context) {

    private object Keys {
        val ITEMS = stringPreferencesKey("countdowns")
    }

    val countdowns: Flow<List<Countdown>> =
        context.countdownDataStore.safeData.map { p -> decode(p[Keys.ITEMS]).sortedBy { it.dateMillis } }

    /**
     * Entries with the wrong field count or an unparsable time are dropped instead of failing the
     * whole list.
     */
    private fun decode(raw: String?): List<Countdown> {
        if (raw.isNullOrBlank()) return emptyList()
        return raw.split(ENTRY).mapNotNull { entry ->
            val a = entry.split(F)
            if (a.size != 3) return@mapNotNull null
            val ms = a[1].toLongOrNull() ?: return@mapNotNull null
            Countdown(a[0], a[2], ms)
        }
    }

    /**
     * Fields run id, time, label; only the label is scrubbed of separators, each becoming a space.
     */
    private fun encode(items: List<Countdown>): String =
        items.joinToString(ENTRY) {
            "${it.id}${F}${it.dateMillis}${F}${
                it.label.replace(F, " ").replace(ENTRY, " ")
            }"
        }

    /**
     * Ids join the current millisecond time with a random number from 0 to 999.
     */
    private fun newId(): String =
        "cd_${System.currentTimeMillis()}_${(0..999).random()}"

    suspend fun add(label: String, dateMillis: Long): Preferences =
        context.countdownDataStore.edit { p ->
            val list = decode(p[Keys.ITEMS]).toMutableList()
            // Labels are cut to their first 40 characters before storage.
            list.add(Countdown(newId(), label.take(40), dateMillis))
            p[Keys.ITEMS] = encode(list)
        }

    suspend fun remove(id: String): Preferences =
        context.countdownDataStore.edit { p ->
            p[Keys.ITEMS] = encode(decode(p[Keys.ITEMS]).filterNot { it.id == id })
        }

    private companion object {
        const val ENTRY = "\u0001"
        const val F = "\u0002"
    }
}
