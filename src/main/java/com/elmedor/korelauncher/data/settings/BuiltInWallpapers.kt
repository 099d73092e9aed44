/*
 * Maps short string keys to drawable resources bundled with the app, and converts between a
 * wallpaper entry and its stored source string. sourceFor builds "builtin:" plus the entry's key,
 * and resForSource reverses this by stripping the prefix and searching the list for that key. A
 * stored choice therefore keeps resolving only while its key stays in the list unchanged.
 */
package com.elmedor.korelauncher.data.settings

import com.elmedor.korelauncher.R

/**
 * The built-in wallpapers bundled with the app as drawable resources. Each key is encoded
 * into the stored wallpaper "source" string as "builtin:key".
 */
object BuiltInWallpapers {
    /**
     * Keys, not resource ids, are what get stored, and they need not match the drawable names
     * ("ios" points to R.drawable.ios_wallpaper); renaming or removing a key makes earlier stored
     * strings resolve to null.
     */
    val all: List<BuiltInWallpaper> = listOf(
        BuiltInWallpaper("ocean", R.drawable.wallpaper_ocean),
        BuiltInWallpaper("minimal_one", R.drawable.wallpaper_minimal_one),
        BuiltInWallpaper("minimal_two", R.drawable.wallpaper_minimal_two),
        BuiltInWallpaper("fog", R.drawable.wallpaper_fog),
        BuiltInWallpaper("peaks", R.drawable.wallpaper_peaks),
        BuiltInWallpaper("layers", R.drawable.wallpaper_layers),
        BuiltInWallpaper("nordic", R.drawable.wallpaper_nordic),
        BuiltInWallpaper("cabin", R.drawable.wp_cabin),
        BuiltInWallpaper("fog_forest", R.drawable.wp_fog_forest),
        BuiltInWallpaper("sky_forest", R.drawable.wp_sky_forest),
        BuiltInWallpaper("sky_forest2", R.drawable.wp_sky_forest2),
        BuiltInWallpaper("atmospheric", R.drawable.wp_atmospheric),
        BuiltInWallpaper("ios", R.drawable.ios_wallpaper),
        BuiltInWallpaper("ios2", R.drawable.ios_wallpaper_2),
        BuiltInWallpaper("pastel", R.drawable.pastel),
        BuiltInWallpaper("alpine_peaks", R.drawable.wp_alpine_peaks),
        BuiltInWallpaper("evergreen", R.drawable.wp_evergreen),
        BuiltInWallpaper("mountains_fog", R.drawable.wp_mountains_fog),
        BuiltInWallpaper("glacier", R.drawable.wp_glacier),
        BuiltInWallpaper("volcano", R.drawable.wp_volcano),
        BuiltInWallpaper("abstract", R.drawable.wp_abstract),
        BuiltInWallpaper("premium", R.drawable.wp_premium),
        BuiltInWallpaper("premium2", R.drawable.wp_premium2),
        BuiltInWallpaper("ultra_premium", R.drawable.wp_ultra_premium),
        BuiltInWallpaper("aston_martin", R.drawable.wp_aston_martin),
        BuiltInWallpaper("bmw_concept", R.drawable.wp_bmw_concept),
        BuiltInWallpaper("porsche", R.drawable.wp_porsche),
        BuiltInWallpaper("kore_01", R.drawable.wp_kore_01),
        BuiltInWallpaper("kore_02", R.drawable.wp_kore_02),
        BuiltInWallpaper("kore_03", R.drawable.wp_kore_03),
        BuiltInWallpaper("kore_04", R.drawable.wp_kore_04),
        BuiltInWallpaper("kore_05", R.drawable.wp_kore_05),
        BuiltInWallpaper("kore_06", R.drawable.wp_kore_06),
        BuiltInWallpaper("kore_07", R.drawable.wp_kore_07),
        BuiltInWallpaper("kore_08", R.drawable.wp_kore_08),
        BuiltInWallpaper("kore_09", R.drawable.wp_kore_09),
        BuiltInWallpaper("kore_10", R.drawable.wp_kore_10),
        BuiltInWallpaper("kore_11", R.drawable.wp_kore_11),
        BuiltInWallpaper("kore_12", R.drawable.wp_kore_12),
        BuiltInWallpaper("noctavia", R.drawable.noctivia),
        BuiltInWallpaper("sunset", R.drawable.sunset),
        BuiltInWallpaper("pixel", R.drawable.pixel),
    )

    /** Resolves a stored source string ("builtin:key") to a drawable id, or null. */
    fun resForSource(source: String): Int? {
        // The check is exact and case-sensitive, so "Builtin:ocean" or a plain "ocean" returns
        // null here.
        if (!source.startsWith("builtin:")) return null
        // Only one leading prefix is removed: "builtin:builtin:ocean" leaves "builtin:ocean",
        // which matches no entry.
        val key = source.removePrefix("builtin:")
        // Linear search where the first entry with an equal key wins; an unknown key gives null
        // rather than any fallback wallpaper.
        return all.firstOrNull { it.key == key }?.resId
    }

    /**
     * Inverse of resForSource: the "ocean" entry becomes "builtin:ocean", which resForSource maps
     * back to R.drawable.wallpaper_ocean.
     */
    fun sourceFor(wallpaper: BuiltInWallpaper): String = "builtin:${wallpaper.key}"
}
