package com.elmedor.korelauncher.data.icons

import android.content.res.Resources
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap

/**
 * A resolved icon pack: its mappings read once, icons fetched lazily.
 */
class LoadedIconPack(
    val packageName: String,
    private val res: Resources,
    private val componentMap: Map<String, String>,   // "ComponentInfo{pkg/Activity}" -> drawable name
) {
    val hasMappings: Boolean get() = componentMap.isNotEmpty()

    /**
     * Returns the pack's icon for an app, or null so the caller keeps the real launcher icon. When
     * [dark] is true and the pack ships a `_dark` variant, that variant is used.
     */
    fun iconFor(pkg: String, activity: String, dark: Boolean = false): ImageBitmap? {
        // Lookup order is the exact component, then an activity named like the package, then any
        // mapping for the package. Null if none matches.
        val drawableName = componentMap["ComponentInfo{$pkg/$activity}"]
            ?: componentMap["ComponentInfo{$pkg/$pkg}"]
            // Fallback: any mapping for this package (first match).
            ?: componentMap.entries.firstOrNull { it.key.startsWith("ComponentInfo{$pkg/") }?.value
            ?: return null

        // getIdentifier returns 0 for a missing resource, so the dark variant is used only when
        // the pack actually ships it.
        val effective = if (dark && res.getIdentifier("${drawableName}_dark", "drawable", packageName) != 0) {
            "${drawableName}_dark"
        } else {
            drawableName
        }
        val id = res.getIdentifier(effective, "drawable", packageName)
        if (id == 0) return null
        // A drawable that fails to load or convert yields null, so the caller keeps the real icon.
        return runCatching {
            ResourcesCompat.getDrawable(res, id, null)
                ?.toBitmap(144, 144)
                ?.asImageBitmap()
        }.getOrNull()
    }
}
