package com.elmedor.korelauncher.ui.home.widgets

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateMapOf

/**
 * Persisted per-widget shape, color and photo overrides. The values live in
 * Compose state maps and are written through to [SharedPreferences].
 */
object KoreWidgetOverrides {

    /**
     * Renaming this file abandons every stored override, since init reads only from it.
     */
    private const val PREFS = "kore_widget_overrides"

    // Shape/color/photo are saved under separate keys, one per property.
    private const val SHAPE_SUFFIX = ".shape"
    private const val COLOR_SUFFIX = ".color"
    private const val PHOTO_SUFFIX = ".photo"

    private val shapes = mutableStateMapOf<String, KoreWidgetShape>()
    private val colors = mutableStateMapOf<String, Long>()
    private val photos = mutableStateMapOf<String, String>()

    @Volatile
    private var prefs: SharedPreferences? = null

    /** Idempotent: only the first call loads the stored overrides. */
    fun init(context: Context) {
        if (prefs != null) return
        // The application context keeps this singleton from holding on to an Activity.
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        // Restore in one pass at startup, regardless of shape/color/photo.
        p.all.forEach { (key, value) ->
            when {
                // Keys are "<id><suffix>", so stripping the suffix recovers the widget id.
                key.endsWith(SHAPE_SUFFIX) -> {
                    val id = key.removeSuffix(SHAPE_SUFFIX)
                    // A non-String value skips the entry, and a name with no matching enum
                    // constant makes valueOf throw, so it is dropped.
                    val shape = runCatching { KoreWidgetShape.valueOf(value as? String ?: return@forEach) }
                        .getOrNull()
                    if (shape != null) shapes[id] = shape
                }
                key.endsWith(COLOR_SUFFIX) -> {
                    val id = key.removeSuffix(COLOR_SUFFIX)
                    if (value is Long) colors[id] = value
                }
                key.endsWith(PHOTO_SUFFIX) -> {
                    val id = key.removeSuffix(PHOTO_SUFFIX)
                    if (value is String && value.isNotBlank()) photos[id] = value
                }
            }
        }
    }

    /**
     * Widgets with no stored shape render as ROUNDED.
     */
    fun shapeOf(id: String): KoreWidgetShape = shapes[id] ?: KoreWidgetShape.ROUNDED

    fun colorOf(id: String): Long = colors[id] ?: 0L

    fun photoOf(id: String): String? = photos[id]

    /** Returns null when no shape, non-zero color or non-blank photo is set. */
    fun overrideFor(id: String): KoreWidgetOverride? {
        val s = shapes[id]
        // A color of 0 counts as unset, so setColor(id, 0L) leaves overrideFor without a color.
        val c = colors[id]?.takeIf { it != 0L }
        val p = photos[id]?.takeIf { it.isNotBlank() }
        return if (s == null && c == null && p == null) null
        else KoreWidgetOverride(shape = s, fillArgb = c, photoUri = p)
    }

    fun setShape(id: String, shape: KoreWidgetShape) {
        // The state map is updated first so the UI recomposes at once; apply() writes to disk
        // asynchronously. Before init, prefs is null and changes stay in memory only.
        shapes[id] = shape
        prefs?.edit()?.putString(id + SHAPE_SUFFIX, shape.name)?.apply()
    }

    fun setColor(id: String, argb: Long) {
        colors[id] = argb
        prefs?.edit()?.putLong(id + COLOR_SUFFIX, argb)?.apply()
    }

    /** A null or blank [uri] removes any stored photo. */
    fun setPhoto(id: String, uri: String?) {
        if (uri.isNullOrBlank()) {
            photos.remove(id)
            prefs?.edit()?.remove(id + PHOTO_SUFFIX)?.apply()
        } else {
            photos[id] = uri
            prefs?.edit()?.putString(id + PHOTO_SUFFIX, uri)?.apply()
        }
    }

    /** Forget every persisted property for a removed widget instance. */
    fun clear(id: String) {
        shapes.remove(id)
        colors.remove(id)
        photos.remove(id)
        // All three keys go in one edit, so they are removed together.
        prefs?.edit()
            ?.remove(id + SHAPE_SUFFIX)
            ?.remove(id + COLOR_SUFFIX)
            ?.remove(id + PHOTO_SUFFIX)
            ?.apply()
    }
}
