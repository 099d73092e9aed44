package com.elmedor.korelauncher.ui.theme

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * Resolves the preview drawable resource id for a theme. Returns `0` when no
 * preview image is available or the lookup fails.
 *
 * Lookup order:
 *   1. `theme_preview_<id>` — the theme's own preview.
 *   2. [PREVIEW_ALIASES]`[<id>]` — a drawable borrowed from another theme.
 *   3. `<id>` — a drawable literally named after the theme id (no
 *      `theme_preview_` prefix).
 *
 * The result is remembered per theme id.
 */
@Composable
fun rememberThemePreviewRes(id: String): Int {
    val context = LocalContext.current
    // Keyed on id alone, so a new context does not trigger another lookup.
    return remember(id) {
        // Exceptions also become 0, so callers only need to handle one "no preview" value.
        runCatching {
            var resId = lookupDrawable(context, "theme_preview_$id")
            if (resId == 0) {
                // For "ridgeline" this tries "sunset"; ids missing from the map stay 0.
                resId = PREVIEW_ALIASES[id]?.let { lookupDrawable(context, it) } ?: 0
                // Lowest-priority fallback: a drawable named after the bare
                // theme id, consulted only when both the `theme_preview_`
                // resource and the alias are missing.
                if (resId == 0) {
                    resId = lookupDrawable(context, id)
                }
            }
            resId
        }.getOrDefault(0)
    }
}

/**
 * Themes without a preview drawable of their own that display another
 * drawable instead. Keys are theme ids, values are the borrowed drawable names.
 */
private val PREVIEW_ALIASES: Map<String, String> = mapOf(
    "default" to "kore_default",
    "noctavia" to "noctivia",
    "klwp_dark" to "noir_cards",
    "klwp_light" to "linen_cards",
    "monochrome_modular" to "monochrome",
    "ridgeline" to "sunset",
    "verdant" to "wp_mountains_fog",
    "timberline" to "wp_fog_forest",
    "tidewater" to "wp_glacier",
    "skyline" to "wp_kore_04",
    "marble" to "sunset",
)

/**
 * getIdentifier returns 0 when this package has no drawable with that name, and every fallback
 * below keys on that 0.
 */
private fun lookupDrawable(context: Context, name: String): Int =
    context.resources.getIdentifier(name, "drawable", context.packageName)
