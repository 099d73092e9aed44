package com.elmedor.korelauncher.data.icons

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.content.res.XmlResourceParser
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Discovers installed icon packs and reads their `appfilter.xml` mapping — resolving the
 * packages an icon pack targets (by component name) to the drawable names it supplies.
 *
 * Discovery is broad: every pack that answers any common icon-pack intent qualifies.
 * Parsing is defensive — packs vary wildly, and a pack whose mapping cannot be read
 * yields whatever entries were parsed rather than an error.
 */
class IconPackManager(private val context: Context) {

    /**
     * Installed icon packs, sorted by label, each with its resolved label and a preview bitmap.
     * Previews come from the resolved activity's icon; a pack without one gets a null bitmap.
     */
    fun availablePacks(): List<IconPackInfo> {
        val pm = context.packageManager
        val found = mutableMapOf<String, IconPackInfo>()
        // A pack answering several actions is listed once, with label and icon taken from the
        // first action in INTENT_ACTIONS that returned it.
        for (action in INTENT_ACTIONS) {
            // A failing query counts as no results for that action, and the remaining actions are
            // still tried.
            val activities = runCatching {
                pm.queryIntentActivities(Intent(action), 0)
            }.getOrNull().orEmpty()
            for (ri in activities) {
                val pkg = ri.activityInfo?.packageName ?: continue
                if (pkg in found) continue
                // Falls back to the package name only when the label is null or loading throws; an
                // empty label is kept as is.
                val label = runCatching { ri.loadLabel(pm)?.toString() }.getOrNull() ?: pkg
                val icon = runCatching {
                    // The preview is scaled to ICON_SIZE_PX square (144 x 144); any failure leaves
                    // it null.
                    ri.loadIcon(pm)?.toBitmap(ICON_SIZE_PX, ICON_SIZE_PX)?.asImageBitmap()
                }.getOrNull()
                found[pkg] = IconPackInfo(pkg, label, icon)
            }
        }
        // Sorted case-insensitively; sortedBy is stable, so equal labels keep discovery order.
        return found.values.sortedBy { it.label.lowercase() }
    }

    /**
     * Load [packageName]'s mapping. Returns null when the pack can't be opened at all.
     */
    fun load(packageName: String): LoadedIconPack? {
        if (packageName.isBlank()) return null
        val pm = context.packageManager
        // Fails for a package that isn't installed, which is the only case besides a blank name
        // where load returns null.
        val res: Resources = runCatching {
            pm.getResourcesForApplication(packageName)
        }.getOrNull() ?: return null

        val entries = HashMap<String, String>()

        // Read appfilter.xml (res/xml first, then assets); a missing file leaves the mapping empty.
        runCatching {
            // Any parse error ends the loop, but the entries read so far are kept.
            val parser = openAppFilter(res, packageName)
            if (parser != null) try {
                var event = parser.eventType
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG && parser.name == "item") {
                        val component = parser.getAttributeValue(null, "component")
                        val drawable = parser.getAttributeValue(null, "drawable")
                        if (!component.isNullOrBlank() && !drawable.isNullOrBlank()) {
                            // A repeated component keeps the last drawable seen.
                            entries[component] = drawable
                        }
                    }
                    event = parser.next()
                }
            } finally {
                (parser as? XmlResourceParser)?.close()
            }
        }
        // Non-null even with an empty mapping, so callers can tell a pack without appfilter from
        // one that can't be opened.
        return LoadedIconPack(packageName, res, entries)
    }

    /** Finds appfilter.xml whether the pack keeps it in res/xml or in its assets. */
    private fun openAppFilter(res: Resources, packageName: String): XmlPullParser? {
        // getIdentifier returns 0 when the pack has no res/xml/appfilter.
        val id = res.getIdentifier("appfilter", "xml", packageName)
        if (id != 0) return res.getXml(id)
        // A missing asset yields null rather than an exception.
        return runCatching {
            val stream: InputStream = res.assets.open("appfilter.xml").use { it.readBytes() }.inputStream()
            XmlPullParserFactory.newInstance().newPullParser().apply {
                setInput(stream, "utf-8")
            }
        }.getOrNull()
    }

    companion object {
        const val ICON_SIZE_PX = 144

        /** Intents icon packs advertise themselves under. */
        private val INTENT_ACTIONS = listOf(
            "org.adw.launcher.THEMES",
            "com.gau.go.launcherex.theme",
            "com.novalauncher.THEME",
            "com.anddoes.launcher.THEME",
            "com.teslacoilsw.launcher.THEME",
            "ch.deletescape.lawnchair.ICONPACK",
        )
    }
}
