/*
 * Describes a studio background (kind, up to five colors, angle and effect amounts) and
 * round-trips it through JSON. fromJson fills missing fields with the constructor defaults and
 * always returns a normalized copy.
 */
package com.elmedor.korelauncher.data.theme

import org.json.JSONArray
import org.json.JSONObject

/**
 * Fields are not checked on construction; normalized brings them into range.
 */
data class ThemeBackground(
    val kind: StudioBackgroundKind = StudioBackgroundKind.GRADIENT,
    val colors: List<Long> = listOf(0xFF171A21, 0xFF3B2F28, 0xFF203A32),
    val angle: Float = 135f,
    val split: Float = 0.52f,
    val blur: Float = 0.15f,
    val noise: Float = 0.05f,
    val grain: Float = 0.08f,
    val seed: Int = 19,
    val imageSource: String = "",
) {
    /**
     * Empty colors become two defaults and more than five are cut to five; angle wraps, so -45
     * becomes 315 and 725 becomes 5.
     */
    fun normalized(): ThemeBackground = copy(
        colors = colors.ifEmpty { listOf(0xFF171A21, 0xFF3B2F28) }.take(5),
        angle = ((angle % 360f) + 360f) % 360f,
        split = split.coerceIn(.1f, .9f),
        blur = blur.coerceIn(0f, 1f),
        noise = noise.coerceIn(0f, 1f),
        grain = grain.coerceIn(0f, 1f),
    )

    /**
     * Writes the fields as they are, without normalizing.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("kind", kind.name)
        .put("colors", JSONArray(colors))
        .put("angle", angle)
        .put("split", split)
        .put("blur", blur)
        .put("noise", noise)
        .put("grain", grain)
        .put("seed", seed)
        .put("imageSource", imageSource)

    companion object {
        // An unknown or missing kind becomes GRADIENT.
        fun fromJson(json: JSONObject): ThemeBackground = ThemeBackground(
            kind = StudioBackgroundKind.values().firstOrNull { it.name == json.optString("kind") }
                ?: StudioBackgroundKind.GRADIENT,
            colors = json.optJSONArray("colors").longList(),
            angle = json.optDouble("angle", 135.0).toFloat(),
            split = json.optDouble("split", 0.52).toFloat(),
            blur = json.optDouble("blur", 0.15).toFloat(),
            noise = json.optDouble("noise", .05).toFloat(),
            grain = json.optDouble("grain", .08).toFloat(),
            seed = json.optInt("seed", 19),
            imageSource = json.optString("imageSource"),
        ).normalized()
    }
}
