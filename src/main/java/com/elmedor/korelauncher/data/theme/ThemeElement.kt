/*
 * Holds one placed element of a studio theme as an immutable value, with its position and size as
 * fractions of a 0..1 frame, its styling, and options for each element kind. It also converts the
 * element to and from JSON. fromJson reads each key with the same default the constructor uses,
 * turns enum names back into constants, and runs normalized, so every loaded element has clamped
 * geometry and limits. toJson writes every field, with enums stored by name, so a round trip keeps
 * any values that are already in range.
 */
package com.elmedor.korelauncher.data.theme

import org.json.JSONArray
import org.json.JSONObject

data class ThemeElement(
    val id: String = newId("element"),
    val kind: StudioElementKind,
    val x: Float = 0.2f,
    val y: Float = 0.25f,
    val width: Float = 0.6f,
    val height: Float = 0.18f,
    val rotation: Float = 0f,
    val opacity: Float = 1f,
    val color: Long = 0xFFFFFFFFL,
    val secondaryColor: Long = 0x33000000L,
    val text: String = "",
    val appKey: String = "",
    val appKeys: List<String> = emptyList(),
    val columns: Int = 3,
    val spacing: Float = 0.22f,
    val iconScale: Float = 1f,
    val showLabels: Boolean = true,
    val clockPreset: StudioClockPreset = StudioClockPreset.EDITORIAL,
    val use24Hour: Boolean = false,
    val showDate: Boolean = true,
    val showWeather: Boolean = false,
    val shapeKind: StudioShapeKind = StudioShapeKind.SQUIRCLE,
    val widgetKind: StudioWidgetKind = StudioWidgetKind.SEARCH,
    val imageSource: String = ""
) {
    /**
     * Returns a copy with every numeric field pulled into range. Position is clamped against the
     * clamped size, so the box stays inside the 0..1 frame: for example, width 0.9 and x 0.5 give
     * x 0.1. App keys lose their duplicates, keeping first-occurrence order, and then only the
     * first 48 remain.
     */
    fun normalized(): ThemeElement = copy(
        x = x.coerceIn(0f, 1f - width.coerceIn(0.1f, 1f)),
        y = y.coerceIn(0f, 1f - height.coerceIn(0.06f, 1f)),
        width = width.coerceIn(0.1f, 1f),
        height = height.coerceIn(0.06f, 1f),
        rotation = rotation.coerceIn(-180f, 180f),
        opacity = opacity.coerceIn(0.05f, 1f),
        appKeys = appKeys.distinct().take(48),
        columns = columns.coerceIn(1, 6),
        spacing = spacing.coerceIn(0f, 1f),
        iconScale = iconScale.coerceIn(0.45f, 2f)
    )

    /**
     * Writes every field under its property name. The enums go in as their names, which fromJson
     * matches exactly.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("kind", kind.name)
        put("x", x)
        put("y", y)
        put("width", width)
        put("height", height)
        put("rotation", rotation)
        put("opacity", opacity)
        // Colors are stored as Long, so ARGB values such as 0xFFFFFFFF keep their full unsigned
        // 32-bit value.
        put("color", color)
        put("secondaryColor", secondaryColor)
        put("text", text)
        put("appKey", appKey)
        put("appKeys", JSONArray(appKeys))
        put("columns", columns)
        put("spacing", spacing)
        put("iconScale", iconScale)
        put("showLabels", showLabels)
        put("clockPreset", clockPreset.name)
        put("use24Hour", use24Hour)
        put("showDate", showDate)
        put("showWeather", showWeather)
        put("shapeKind", shapeKind.name)
        put("widgetKind", widgetKind.name)
        put("imageSource", imageSource)
    }

    companion object {
        /**
         * Missing keys take the constructor defaults, and a blank id gets a fresh one. An enum
         * name that matches no constant falls back to a default constant instead of failing. The
         * result is normalized, so out-of-range stored values come back clamped.
         */
        fun fromJson(json: JSONObject): ThemeElement = ThemeElement(
            id = json.optString("id").ifBlank { newId("element") },
            kind = StudioElementKind.values().firstOrNull { it.name == json.optString("kind") } ?: StudioElementKind.TEXT,
            x = json.optDouble("x", 0.2).toFloat(),
            y = json.optDouble("y", 0.25).toFloat(),
            width = json.optDouble("width", 0.6).toFloat(),
            height = json.optDouble("height", 0.18).toFloat(),
            rotation = json.optDouble("rotation", 0.0).toFloat(),
            opacity = json.optDouble("opacity", 1.0).toFloat(),
            color = json.optLong("color", 0xFFFFFFFFL),
            secondaryColor = json.optLong("secondaryColor", 0x33000000L),
            text = json.optString("text"),
            appKey = json.optString("appKey"),
            appKeys = json.optJSONArray("appKeys").stringList(),
            columns = json.optInt("columns", 3),
            spacing = json.optDouble("spacing", 0.22).toFloat(),
            iconScale = json.optDouble("iconScale", 1.0).toFloat(),
            showLabels = json.optBoolean("showLabels", true),
            clockPreset = StudioClockPreset.values().firstOrNull { it.name == json.optString("clockPreset") } ?: StudioClockPreset.EDITORIAL,
            use24Hour = json.optBoolean("use24Hour", false),
            showDate = json.optBoolean("showDate", true),
            showWeather = json.optBoolean("showWeather", false),
            shapeKind = StudioShapeKind.values().firstOrNull { it.name == json.optString("shapeKind") } ?: StudioShapeKind.SQUIRCLE,
            widgetKind = StudioWidgetKind.values().firstOrNull { it.name == json.optString("widgetKind") } ?: StudioWidgetKind.SEARCH,
            imageSource = json.optString("imageSource")
        ).normalized()
    }
}
