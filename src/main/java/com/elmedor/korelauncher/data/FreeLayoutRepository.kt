/*
 * Persists every page's free layout as one JSON string under a single preferences key. Reads go
 * through pages, which decodes the whole string again on each emission. Every mutation goes
 * through update, which decodes, applies a pure map transform and encodes again inside one
 * DataStore edit. encode and decode must agree on the short field names, and decode fills any
 * absent number with a default.
 */
package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

// Free-layout store: per-page card transforms (position, rotation, scale, layer)
// plus stickers. Unreadable or blank data decodes to an empty layout.

/** JSON: per-page map pageId → { t: {itemId → {x,y,r,s,z}}, s: [{id,f,x,y,r,s,d,z}] }. */
class FreeLayoutRepository(private val context: Context) {

    /**
     * Emits a newly decoded map whenever the stored preferences change; a missing key ends in
     * decode's blank check and yields an empty map.
     */
    val pages: Flow<Map<String, FreePage>> =
        context.freeLayoutDataStore.safeData.map { prefs ->
            decode(prefs[Keys.FREE] ?: "")
        }

    /**
     * The read, transform and write all happen inside one DataStore edit, which runs edits one at
     * a time, so concurrent calls to the setters below do not drop each other's changes. It
     * returns the preferences as they are after the write.
     */
    private suspend fun update(transform: (Map<String, FreePage>) -> Map<String, FreePage>): Preferences =
        context.freeLayoutDataStore.edit { prefs ->
            prefs[Keys.FREE] = encode(transform(decode(prefs[Keys.FREE] ?: "")))
        }

    /**
     * Creates the page if it is absent and overwrites any transform already stored for the same
     * item id.
     */
    suspend fun setTransform(pageId: String, itemId: String, t: FreeTransform) = update { all ->
        val page = all[pageId] ?: FreePage()
        all + (pageId to page.copy(transforms = page.transforms + (itemId to t)))
    }

    /** Removes one item's transform; unknown pages are left unchanged. */
    suspend fun clearTransform(pageId: String, itemId: String) = update { all ->
        val page = all[pageId] ?: return@update all
        // A page left with no transforms or stickers stays in the map as an empty entry.
        all + (pageId to page.copy(transforms = page.transforms - itemId))
    }

    /**
     * Appends without checking for an existing id, so one id can be stored twice; a missing page
     * is created.
     */
    suspend fun addSticker(pageId: String, sticker: FreeSticker) = update { all ->
        val page = all[pageId] ?: FreePage()
        all + (pageId to page.copy(stickers = page.stickers + sticker))
    }

    /**
     * Drops every sticker with a matching id; an unknown page returns the map untouched.
     */
    suspend fun removeSticker(pageId: String, stickerId: String) = update { all ->
        val page = all[pageId] ?: return@update all
        all + (pageId to page.copy(stickers = page.stickers.filterNot { it.id == stickerId }))
    }

    /**
     * Replaces every sticker whose id matches and keeps the list order; if none match, or the page
     * is unknown, nothing changes.
     */
    suspend fun updateSticker(pageId: String, sticker: FreeSticker) = update { all ->
        val page = all[pageId] ?: return@update all
        all + (
            pageId to page.copy(stickers = page.stickers.map { if (it.id == sticker.id) sticker else it })
        )
    }

    /**
     * Floats are widened to doubles for JSONObject; page and item ids become object keys, while
     * stickers stay an ordered array.
     */
    private fun encode(pages: Map<String, FreePage>): String {
        val root = JSONObject()
        pages.forEach { (pageId, page) ->
            val tObj = JSONObject()
            page.transforms.forEach { (itemId, t) ->
                tObj.put(
                    itemId,
                    JSONObject()
                        .put("x", t.xNorm.toDouble()).put("y", t.yNorm.toDouble())
                        .put("r", t.rotation.toDouble()).put("s", t.scale.toDouble())
                        .put("z", t.z.toDouble())
                )
            }
            val sArr = JSONArray()
            page.stickers.forEach { s ->
                sArr.put(
                    JSONObject()
                        .put("id", s.id).put("f", s.file)
                        .put("x", s.xNorm.toDouble()).put("y", s.yNorm.toDouble())
                        .put("r", s.rotation.toDouble()).put("s", s.scale.toDouble())
                        .put("d", s.sizeDp.toDouble()).put("z", s.z.toDouble())
                )
            }
            root.put(pageId, JSONObject().put("t", tObj).put("s", sArr))
        }
        return root.toString()
    }

    /**
     * Any exception while parsing, such as a page value that is not an object, makes the whole
     * result empty rather than partial. Page order is not kept because pages go into a HashMap,
     * while sticker order follows the array.
     */
    private fun decode(raw: String): Map<String, FreePage> {
        if (raw.isBlank()) return emptyMap()
        return runCatching {
            val root = JSONObject(raw)
            val out = HashMap<String, FreePage>()
            root.keys().forEach { pageId ->
                val pObj = root.getJSONObject(pageId)
                val tObj = pObj.optJSONObject("t") ?: JSONObject()
                val transforms = HashMap<String, FreeTransform>()
                tObj.keys().forEach { itemId ->
                    val t = tObj.getJSONObject(itemId)
                    // Missing fields fall back to 1 for scale and 0 for the rest; for example
                    // {"x":0.5} decodes to x 0.5, y 0, rotation 0, scale 1, z 0.
                    transforms[itemId] = FreeTransform(
                        xNorm = t.optDouble("x", 0.0).toFloat(),
                        yNorm = t.optDouble("y", 0.0).toFloat(),
                        rotation = t.optDouble("r", 0.0).toFloat(),
                        scale = t.optDouble("s", 1.0).toFloat(),
                        z = t.optDouble("z", 0.0).toFloat()
                    )
                }
                val sArr = pObj.optJSONArray("s") ?: JSONArray()
                val stickers = buildList {
                    for (i in 0 until sArr.length()) {
                        val s = sArr.getJSONObject(i)
                        // Stickers use the same fallbacks, plus a size of 96 dp when "d" is
                        // absent.
                        add(
                            FreeSticker(
                                id = s.optString("id"),
                                file = s.optString("f"),
                                xNorm = s.optDouble("x", 0.0).toFloat(),
                                yNorm = s.optDouble("y", 0.0).toFloat(),
                                rotation = s.optDouble("r", 0.0).toFloat(),
                                scale = s.optDouble("s", 1.0).toFloat(),
                                sizeDp = s.optDouble("d", 96.0).toFloat(),
                                z = s.optDouble("z", 0.0).toFloat()
                            )
                        )
                    }
                }
                out[pageId] = FreePage(transforms = transforms, stickers = stickers)
            }
            out
        }.getOrDefault(emptyMap())
    }

    /**
     * One key holds the layout for all pages, so every change rewrites the full JSON string.
     */
    private object Keys {
        val FREE: Preferences.Key<String> = stringPreferencesKey("free_layout")
    }
}
