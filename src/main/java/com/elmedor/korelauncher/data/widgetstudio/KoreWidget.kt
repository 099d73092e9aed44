/*
 * Models a user-built widget as an immutable value and converts it to and from a JSONObject,
 * handing each element to WidgetElement's own toJson and fromJson. fromJson uses the constructor's
 * defaults for any missing field, so JSON that lacks some keys still loads. The companion also
 * makes prefixed, time-based ids for widgets and elements.
 */
package com.elmedor.korelauncher.data.widgetstudio

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A user-built home screen widget: a rounded card of elements.
 */
data class KoreWidget(
    val id: String,
    val name: String,
    val spanX: Int = 2,
    val spanY: Int = 2,
    /** Background color (ARGB). */
    val bgColorArgb: Long = 0x33101018,
    val bgCorner: Float = 24f,
    /** Render the card as glassmorphism instead of a flat fill. */
    val glassBackground: Boolean = false,
    val elements: List<WidgetElement> = emptyList(),
    val tapAction: WidgetTapAction = WidgetTapAction.NONE,
    val tapTarget: String? = null,
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("name", name)
        put("spanX", spanX)
        put("spanY", spanY)
        // Stored under the key bgColor as a Long, so ARGB values above Int's maximum stay
        // positive.
        put("bgColor", bgColorArgb)
        put("bgCorner", bgCorner)
        put("glassBackground", glassBackground)
        put("tapAction", tapAction.name)
        // JSONObject.NULL keeps the key present, and fromJson's isNull check treats it and a
        // missing key alike as null.
        put("tapTarget", tapTarget ?: JSONObject.NULL)
        put("elements", JSONArray().apply { elements.forEach { put(it.toJson()) } })
    }

    companion object {
        @Throws(JSONException::class)
        fun fromJson(o: JSONObject): KoreWidget {
            val list = o.optJSONArray("elements") ?: JSONArray()
            val els = (0 until list.length()).map { WidgetElement.fromJson(list.getJSONObject(it)) }
            // A missing or unknown tapAction makes valueOf throw, and runCatching turns that into
            // NONE.
            return KoreWidget(
                id = o.optString("id"),
                name = o.optString("name", "Widget"),
                spanX = o.optInt("spanX", 2),
                spanY = o.optInt("spanY", 2),
                bgColorArgb = o.optLong("bgColor", 0x33101018),
                bgCorner = o.optDouble("bgCorner", 24.0).toFloat(),
                glassBackground = o.optBoolean("glassBackground", false),
                elements = els,
                tapAction = runCatching { WidgetTapAction.valueOf(o.optString("tapAction")) }
                    .getOrDefault(WidgetTapAction.NONE),
                tapTarget = if (o.isNull("tapTarget")) null else o.optString("tapTarget"),
            )
        }

        fun newId(): String = "kw_" + System.currentTimeMillis().toString(36)

        fun newElementId(): String = "el_" + System.nanoTime().toString(36)
    }
}
