/*
 * Describes a saved home-screen theme (look settings, dock styling, background and pages of placed
 * elements) and converts it to and from JSON. create seeds a document from the current launcher
 * settings and app list, and fromJson rebuilds one from text. Both toJson and fromJson pass
 * through normalized, so what is written and what is read always has clamped values, at least one
 * page and an in-range currentPage. ThemeBackground and ThemePage handle their own JSON and
 * normalization.
 */
package com.elmedor.korelauncher.data.theme

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.AccentChoice
import com.elmedor.korelauncher.data.settings.FontChoice
import com.elmedor.korelauncher.data.settings.IconShape
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.settings.ThemeMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Immutable value; with no arguments it is a one-page dark document whose id comes from
 * newId("studio") and whose updatedAt is the creation time.
 */
data class ThemeDocument(
    val studioVersion: Int = CURRENT_VERSION,
    val id: String = newId("studio"),
    val name: String = "My Theme",
    val updatedAt: Long = System.currentTimeMillis(),
    val themeMode: ThemeMode = ThemeMode.DARK,
    val accent: AccentChoice = AccentChoice.INDIGO,
    val iconShape: IconShape = IconShape.SQUIRCLE,
    val fontChoice: FontChoice = FontChoice.INTER,
    val iconPackPackage: String = "",
    val showDock: Boolean = true,
    val layoutLocked: Boolean = false,
    val dockOpacity: Float = 0.22f,
    val dockCorner: Float = 1f,
    val dockIconScale: Float = 1f,
    val dockAppKeys: List<String> = emptyList(),
    val background: ThemeBackground = ThemeBackground(),
    val pages: List<ThemePage> = listOf(ThemePage()),
    val currentPage: Int = 0
) {
    /**
     * Returns a copy with every field forced into range, e.g. dockIconScale 2.0 becomes 1.6, and a
     * name of "  " becomes "My Theme"; dock keys are deduplicated before the first 10 are kept.
     */
    fun normalized(): ThemeDocument {
        // Computed before copy so pages and the currentPage clamp use the same list; on an empty
        // list lastIndex would be -1 and coerceIn(0, -1) would throw.
        val safePages = pages.ifEmpty { listOf(ThemePage()) }
        return copy(
            name = name.trim().ifBlank { "My Theme" }.take(60),
            dockOpacity = dockOpacity.coerceIn(0f, 1f),
            dockCorner = dockCorner.coerceIn(0f, 1f),
            dockIconScale = dockIconScale.coerceIn(0.65f, 1.6f),
            dockAppKeys = dockAppKeys.distinct().take(10),
            background = background.normalized(),
            pages = safePages.map { it.normalized() },
            currentPage = currentPage.coerceIn(0, safePages.lastIndex)
        )
    }

    /**
     * Serializes the normalized copy, not this instance, so stored JSON never holds out-of-range
     * values.
     */
    fun toJson(): JSONObject = normalized().let { theme ->
        JSONObject().apply {
            put("studioVersion", theme.studioVersion)
            put("id", theme.id)
            put("name", theme.name)
            put("updatedAt", theme.updatedAt)
            // Accent is written twice, as a hex colour and as the enum name; fromJson reads back
            // only accentChoice.
            put("accent", theme.accent.toHex())
            put("accentChoice", theme.accent.name)
            put("themeMode", theme.themeMode.name)
            put("iconShape", theme.iconShape.name)
            put("font", theme.fontChoice.name)
            put("iconPack", theme.iconPackPackage)
            // The showDock flag is stored as a style string; fromJson treats any value other than
            // "none", including a missing key, as a shown dock.
            put("dockStyle", if (theme.showDock) "glass" else "none")
            // Float fields are widened to Double for JSONObject.
            put("dockOpacity", theme.dockOpacity.toDouble())
            // dockCorner is stored under the key dockRadius, which fromJson reads back.
            put("dockRadius", theme.dockCorner.toDouble())
            put("dockIconScale", theme.dockIconScale.toDouble())
            put("dockApps", JSONArray(theme.dockAppKeys))
            put("layoutLocked", theme.layoutLocked)
            put("background", theme.background.toJson())
            put("pages", JSONArray().apply {
                theme.pages.forEach { put(it.toJson()) }
            })
            put("currentPage", theme.currentPage)
        }
    }

    companion object {
        const val CURRENT_VERSION = 1

        fun create(
            settings: LauncherSettings,
            apps: List<AppInfo>,
            homeAppKeys: List<String>
        ): ThemeDocument {
            // Map used only to test whether a key belongs to a known app.
            val owned = apps.associateBy { it.key }
            // Home-screen keys come first, then every other app, with duplicates and unknown keys
            // dropped; e.g. home [b, x] and apps [a, b, c] give [b, a, c].
            val ordered = (homeAppKeys + apps.map { it.key }).distinct()
                .filter { owned.containsKey(it) }
            // The grid takes the first six of the same order the dock takes four from, so the
            // leading apps appear in both.
            val gridApps = ordered.take(6)
            // dockIconScale and dockOpacity are copied unclamped here; normalized clamps them when
            // the document is serialized.
            return ThemeDocument(
                themeMode = settings.themeMode,
                accent = settings.accent,
                iconShape = settings.iconShape,
                fontChoice = settings.fontChoice,
                iconPackPackage = settings.iconPackPackage.orEmpty(),
                showDock = settings.dockEnabled && !settings.dockHidden,
                layoutLocked = settings.homeLayoutLocked,
                dockOpacity = settings.dockOpacity,
                dockCorner = settings.dockCorner.coerceIn(0f, 1f),
                dockIconScale = settings.dockHeightScale,
                dockAppKeys = ordered.take(4),
                background = when {
                    // A non-blank background source becomes an image background, otherwise the
                    // default background is used.
                    settings.backgroundSource.isNotBlank() -> ThemeBackground(
                        kind = StudioBackgroundKind.IMAGE,
                        imageSource = settings.backgroundSource
                    )
                    else -> ThemeBackground()
                },
                pages = listOf(
                    ThemePage(
                        name = "Home",
                        elements = listOf(
                            ThemeElement(
                                kind = StudioElementKind.CLOCK,
                                x = 0.08f,
                                y = 0.09f,
                                width = 0.84f,
                                height = 0.2f,
                                clockPreset = StudioClockPreset.EDITORIAL,
                                showDate = true
                            ),
                            ThemeElement(
                                kind = StudioElementKind.APP_GRID,
                                x = 0.12f,
                                y = 0.40f,
                                width = 0.76f,
                                height = 0.30f,
                                appKeys = gridApps,
                                columns = 3,
                                spacing = 0.25f,
                                showLabels = true
                            )
                        )
                    )
                )
            )
        }

        /**
         * Any exception while parsing, such as malformed JSON, makes the result null instead of
         * propagating.
         */
        fun fromJson(text: String): ThemeDocument? = runCatching {
            val root = JSONObject(text)
            // This return leaves fromJson itself, so text without a positive studioVersion yields
            // null.
            if (root.optInt("studioVersion", 0) <= 0) return null
            val pagesJson = root.optJSONArray("pages") ?: JSONArray()
            val pages = buildList {
                for (index in 0 until pagesJson.length()) {
                    // Entries that are not JSON objects are skipped rather than failing the whole
                    // parse.
                    pagesJson.optJSONObject(index)?.let { add(ThemePage.fromJson(it)) }
                }
            }
            // Enum fields match their stored name exactly and fall back to the defaults when
            // missing or unknown; the trailing normalized call repairs an out-of-range currentPage
            // or dock value.
            ThemeDocument(
                studioVersion = root.optInt("studioVersion", CURRENT_VERSION),
                id = root.optString("id").ifBlank { newId("studio") },
                name = root.optString("name").ifBlank { "My Theme" },
                updatedAt = root.optLong("updatedAt", System.currentTimeMillis()),
                themeMode = root.optString("themeMode").let { name -> ThemeMode.values().firstOrNull { it.name == name } } ?: ThemeMode.DARK,
                accent = root.optString("accentChoice").let { name -> AccentChoice.values().firstOrNull { it.name == name } } ?: AccentChoice.INDIGO,
                iconShape = root.optString("iconShape").let { name -> IconShape.values().firstOrNull { it.name == name } } ?: IconShape.SQUIRCLE,
                fontChoice = root.optString("font").let { name -> FontChoice.values().firstOrNull { it.name == name } } ?: FontChoice.INTER,
                iconPackPackage = root.optString("iconPack"),
                showDock = root.optString("dockStyle", "glass") != "none",
                layoutLocked = root.optBoolean("layoutLocked", false),
                dockOpacity = root.optDouble("dockOpacity", 0.22).toFloat(),
                dockCorner = root.optDouble("dockRadius", 1.0).toFloat(),
                dockIconScale = root.optDouble("dockIconScale", 1.0).toFloat(),
                dockAppKeys = root.optJSONArray("dockApps").stringList(),
                background = root.optJSONObject("background")?.let { ThemeBackground.fromJson(it) } ?: ThemeBackground(),
                pages = pages.ifEmpty { listOf(ThemePage()) },
                currentPage = root.optInt("currentPage", 0)
            ).normalized()
        }.getOrNull()
    }
}
