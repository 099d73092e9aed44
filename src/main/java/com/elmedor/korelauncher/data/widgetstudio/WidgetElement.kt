package com.elmedor.korelauncher.data.widgetstudio

import org.json.JSONException
import org.json.JSONObject

/**
 * One layer of the composition, as *authored*. Position and size are normalised
 * fractions (0..1) so the design scales to any width.
 *
 * [binding] is a live data-source key for text elements. Progress elements read
 * [fillBind] (a bare source key) as their fill fraction (0..1). [imageBind] is a
 * data-source key for an image element's bitmap. [colorArgb]/[bold]/[opacity]/
 * [letterSpacing]/[rotation] are the style knobs.
 */
data class WidgetElement(
    val id: String,
    val type: WidgetElementType,
    val text: String = "Text",
    val binding: String? = null,      // live data key for type == TEXT
    val fontSize: Float = 20f,        // for TEXT
    val bold: Boolean = false,
    val colorArgb: Long = 0xFFFFFFFFL, // text/icon tint (ARGB)
    val x: Float = 0.5f,              // centre, fraction [0..1]
    val y: Float = 0.5f,              // centre, fraction [0..1]
    val scale: Float = 1f,
    val rotation: Float = 0f,
    val opacity: Float = 1f,          // 0..1
    val letterSpacing: Float = 0f,
    val imageUri: String? = null,     // content Uri (as String) for IMAGE
    val shapeCorner: Float = 16f,     // corner radius for SHAPE
    val widthFrac: Float = 0.5f,      // width fraction for SHAPE/PROGRESS
    val heightFrac: Float = 0.25f,    // height fraction for SHAPE/PROGRESS
    val iconName: String? = null,     // icon name (ICON type)
    val fillBind: String? = null,     // live data key driving a PROGRESS fill fraction (0..1)
    val trackColorArgb: Long = 0x33FFFFFFL, // PROGRESS track tint (ARGB)
    val fillVertical: Boolean = false, // PROGRESS fill axis: false=horizontal, true=vertical
    // Tap affordance: what the element does when tapped.
    val tapAction: WidgetTapAction = WidgetTapAction.NONE,
    val tapTarget: String? = null,     // package (OPEN_APP) or URL (OPEN_URL); null for other actions
    val imageBind: String? = null      // live image data key for IMAGE
) {
    /**
     * JSONObject.put rejects NaN or infinite doubles, so a non-finite float field makes this
     * throw.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        // Enums are stored by name, so renaming a constant breaks saved compositions, while
        // reordering does not.
        put("type", type.name)
        put("text", text)
        // Nullable fields are written as JSONObject.NULL so the key stays present and fromJson's
        // isNull check restores null.
        put("binding", binding ?: JSONObject.NULL)
        put("fontSize", fontSize.toDouble())
        put("bold", bold)
        // ARGB is kept as a Long so opaque colours stay positive: 0xFFFFFFFF is written as
        // 4294967295, not -1. The keys "color" and "trackColor" differ from the property names and
        // must match fromJson.
        put("color", colorArgb)
        put("x", x.toDouble())
        put("y", y.toDouble())
        put("scale", scale.toDouble())
        put("rotation", rotation.toDouble())
        put("opacity", opacity.toDouble())
        put("letterSpacing", letterSpacing.toDouble())
        put("imageUri", imageUri ?: JSONObject.NULL)
        put("shapeCorner", shapeCorner.toDouble())
        put("widthFrac", widthFrac.toDouble())
        put("heightFrac", heightFrac.toDouble())
        put("iconName", iconName ?: JSONObject.NULL)
        put("fillBind", fillBind ?: JSONObject.NULL)
        put("trackColor", trackColorArgb)
        put("fillVertical", fillVertical)
        put("tapAction", tapAction.name)
        put("tapTarget", tapTarget ?: JSONObject.NULL)
        put("imageBind", imageBind ?: JSONObject.NULL)
    }

    companion object {
        /**
         * Missing keys fall back to the same defaults as the constructor. isNull is also true for
         * an absent key, so older data yields null there. An unknown enum name makes valueOf
         * throw, and that is caught as TEXT or NONE.
         */
        fun fromJson(o: JSONObject): WidgetElement = WidgetElement(
            id = o.optString("id"),
            type = runCatching { WidgetElementType.valueOf(o.optString("type")) }
                .getOrDefault(WidgetElementType.TEXT),
            text = o.optString("text", "Text"),
            binding = if (o.isNull("binding")) null else o.optString("binding"),
            fontSize = o.optDouble("fontSize", 20.0).toFloat(),
            bold = o.optBoolean("bold", false),
            colorArgb = o.optLong("color", 0xFFFFFFFFL),
            x = o.optDouble("x", 0.5).toFloat(),
            y = o.optDouble("y", 0.5).toFloat(),
            scale = o.optDouble("scale", 1.0).toFloat(),
            rotation = o.optDouble("rotation", 0.0).toFloat(),
            opacity = o.optDouble("opacity", 1.0).toFloat(),
            letterSpacing = o.optDouble("letterSpacing", 0.0).toFloat(),
            imageUri = if (o.isNull("imageUri")) null else o.optString("imageUri"),
            shapeCorner = o.optDouble("shapeCorner", 16.0).toFloat(),
            widthFrac = o.optDouble("widthFrac", 0.5).toFloat(),
            heightFrac = o.optDouble("heightFrac", 0.25).toFloat(),
            iconName = if (o.isNull("iconName")) null else o.optString("iconName"),
            fillBind = if (o.isNull("fillBind")) null else o.optString("fillBind"),
            trackColorArgb = o.optLong("trackColor", 0x33FFFFFFL),
            fillVertical = o.optBoolean("fillVertical", false),
            tapAction = runCatching { WidgetTapAction.valueOf(o.optString("tapAction")) }
                .getOrDefault(WidgetTapAction.NONE),
            tapTarget = if (o.isNull("tapTarget")) null else o.optString("tapTarget"),
            imageBind = if (o.isNull("imageBind")) null else o.optString("imageBind")
        )
    }
}
