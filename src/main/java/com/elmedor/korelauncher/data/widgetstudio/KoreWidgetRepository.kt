/*
 * Persists every built widget as one JSON array string under a single preferences key. widgets
 * decodes that string on each DataStore emission. save and delete decode, change and re-encode the
 * list inside one edit transaction, so each change starts from the latest stored list.
 */
package com.elmedor.korelauncher.data.widgetstudio

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.elmedor.korelauncher.data.safeData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONArray

/**
 * Keeps the list of built widgets in a DataStore, serialized as one JSON array.
 */
class KoreWidgetRepository(private val context: Context) {

    private object Keys {
        val WIDGETS = stringPreferencesKey("widgets_json")
    }

    val widgets: Flow<List<KoreWidget>> = context.getWidgetStudioDataStore().safeData.map { prefs ->
        decode(prefs[Keys.WIDGETS])
    }

    private fun decode(raw: String?): List<KoreWidget> {
        if (raw.isNullOrBlank()) return emptyList()
        // Any parse failure, even in one entry, yields an empty list rather than a partial one.
        return runCatching {
            val arr = JSONArray(raw)
            (0 until arr.length()).map { KoreWidget.fromJson(arr.getJSONObject(it)) }
        }.getOrDefault(emptyList())
    }

    private fun encode(list: List<KoreWidget>): String =
        JSONArray().apply { list.forEach { put(it.toJson()) } }.toString()

    suspend fun save(widget: KoreWidget): Preferences =
        context.getWidgetStudioDataStore().edit { prefs ->
            val list = decode(prefs[Keys.WIDGETS]).toMutableList()
            val idx = list.indexOfFirst { it.id == widget.id }
            // Upsert by id: an existing widget keeps its position, and a new one goes last.
            if (idx >= 0) list[idx] = widget else list.add(widget)
            prefs[Keys.WIDGETS] = encode(list)
        }

    suspend fun delete(id: String): Preferences =
        context.getWidgetStudioDataStore().edit { prefs ->
            val list = decode(prefs[Keys.WIDGETS]).filterNot { it.id == id }
            prefs[Keys.WIDGETS] = encode(list)
        }
}
