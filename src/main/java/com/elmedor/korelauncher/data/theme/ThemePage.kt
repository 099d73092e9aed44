/*
 * A theme page holds an id, a display name and an ordered list of elements, and converts to and
 * from org.json objects. fromJson replaces a blank id or name with a default and skips array
 * entries that aren't objects. It then normalizes, so every parsed page comes out cleaned.
 */
package com.elmedor.korelauncher.data.theme

import org.json.JSONArray
import org.json.JSONObject

data class ThemePage(
    val id: String = newId("page"),
    val name: String = "Page",
    val elements: List<ThemeElement> = emptyList()
) {
    /**
     * The name is trimmed, a blank name becomes "Page", and the result is cut to 32 characters.
     * Duplicate element ids keep only their first occurrence, so ids a, b, a become a, b.
     */
    fun normalized(): ThemePage = copy(
        name = name.trim().ifBlank { "Page" }.take(32),
        elements = elements.distinctBy { it.id }.map { it.normalized() }
    )
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("name", name)
        put("elements", JSONArray().apply { elements.forEach { put(it.toJson()) } })
    }
    companion object {
        fun fromJson(json: JSONObject): ThemePage = ThemePage(
            json.optString("id").ifBlank { newId("page") },
            json.optString("name").ifBlank { "Page" },
            buildList {
                val arr = json.optJSONArray("elements") ?: JSONArray()
                for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { add(ThemeElement.fromJson(it)) }
            }
        ).normalized()
    }
}
