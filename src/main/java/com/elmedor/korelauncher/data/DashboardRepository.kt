/*
 * Keeps dashboard tasks as one encoded string preference in the dashboard DataStore and exposes
 * them as a sorted Flow. Each write decodes the stored string inside edit, changes the list and
 * encodes it again, so an add or remove works on the latest saved value. Records that fail to
 * parse are dropped when decoded.
 */
package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlin.comparisons.compareBy
import kotlin.comparisons.naturalOrder
import kotlin.comparisons.nullsLast
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class DashboardRepository(private val context: Context) {

    // Tasks with a time come first in ascending order; tasks without one go last.
    val tasks: Flow<List<DashboardTask>> = context.dashboardDataStore.safeData.map { prefs ->
        decode(prefs[Keys.TASKS]).sortedWith(compareBy(nullsLast(naturalOrder<Long>())) { it.timeMillis })
    }

    // Encoding: tasks joined by REC; the fields of a task (id, time, title) joined
    // by FLD. Both separators are stripped from titles before saving.
    private fun decode(raw: String?): List<DashboardTask> = raw
        ?.split(REC)
        ?.filter { it.isNotBlank() }
        ?.mapNotNull { entry ->
            val parts = entry.split(FLD, limit = 3)
            // A record with fewer than three fields is malformed and skipped.
            if (parts.size < 3) return@mapNotNull null
            // A non-numeric id drops the record, while an empty time field (written for a null
            // time) becomes null through toLongOrNull.
            DashboardTask(
                id = parts[0].toLongOrNull() ?: return@mapNotNull null,
                title = parts[2],
                timeMillis = parts[1].toLongOrNull(),
            )
        }
        ?: emptyList()

    /**
     * A null time is written as an empty field. For example, id 5 with no time and the title Milk
     * gives 5, FLD, FLD, Milk.
     */
    private fun encode(list: List<DashboardTask>): String =
        list.joinToString(REC) { "${it.id}$FLD${it.timeMillis ?: ""}$FLD${it.title}" }

    suspend fun addTask(title: String, timeMillis: Long?) {
        // Separators become spaces so a title cannot break a record, and a title that is blank
        // after trimming is not saved.
        val clean = title.replace(REC, " ").replace(FLD, " ").trim()
        if (clean.isEmpty()) return
        context.dashboardDataStore.edit { prefs ->
            val list = decode(prefs[Keys.TASKS]).toMutableList().apply {
                // The id is the creation time in milliseconds.
                add(DashboardTask(System.currentTimeMillis(), clean, timeMillis))
            }
            prefs[Keys.TASKS] = encode(list)
        }
    }

    /**
     * Drops every task whose id matches and returns the Preferences from edit. An unknown id saves
     * the list unchanged.
     */
    suspend fun removeTask(id: Long): Preferences =
        context.dashboardDataStore.edit { prefs ->
            val list = decode(prefs[Keys.TASKS]).filterNot { it.id == id }
            prefs[Keys.TASKS] = encode(list)
        }

    private object Keys {
        val TASKS = stringPreferencesKey("dashboard_tasks")
    }

    private companion object {
        const val REC = "\u0001"
        const val FLD = "\u0002"
    }
}
