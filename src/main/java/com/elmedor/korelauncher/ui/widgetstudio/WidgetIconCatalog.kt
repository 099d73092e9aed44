/*
 * Resolves short string keys to Tabler vector icons for the widget studio. The ordered list `all`
 * pairs each key with an icon, and `icon` scans it for a key, using the star as the fallback icon.
 * Nothing here is mutable, so it needs no setup and no call order.
 */
package com.elmedor.korelauncher.ui.widgetstudio

import androidx.compose.ui.graphics.vector.ImageVector
import compose.icons.TablerIcons
import compose.icons.tablericons.Activity
import compose.icons.tablericons.BatteryCharging
import compose.icons.tablericons.Bell
import compose.icons.tablericons.Bluetooth
import compose.icons.tablericons.Bolt
import compose.icons.tablericons.CalendarEvent
import compose.icons.tablericons.Camera
import compose.icons.tablericons.Clock
import compose.icons.tablericons.Cloud
import compose.icons.tablericons.CloudRain
import compose.icons.tablericons.Droplet
import compose.icons.tablericons.Heart
import compose.icons.tablericons.Home
import compose.icons.tablericons.Mail
import compose.icons.tablericons.MapPin
import compose.icons.tablericons.Music
import compose.icons.tablericons.Phone
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.PlayerTrackNext
import compose.icons.tablericons.PlayerTrackPrev
import compose.icons.tablericons.Settings
import compose.icons.tablericons.Star
import compose.icons.tablericons.Sun
import compose.icons.tablericons.Wifi

/**
 * Curated Tabler icons that can be picked by name.
 * Unknown names resolve to the star icon.
 */
object WidgetIconCatalog {
    /**
     * Keys are lookup names, not icon names: "battery" gives BatteryCharging and "steps" gives
     * Activity. All 25 keys are distinct today. If a key were repeated, the entry nearer the top
     * would shadow the later one in `icon`.
     */
    val all: List<Entry> = listOf(
        Entry("wifi", TablerIcons.Wifi),
        Entry("bluetooth", TablerIcons.Bluetooth),
        Entry("battery", TablerIcons.BatteryCharging),
        Entry("bolt", TablerIcons.Bolt),
        Entry("music", TablerIcons.Music),
        Entry("sun", TablerIcons.Sun),
        Entry("cloud", TablerIcons.Cloud),
        Entry("rain", TablerIcons.CloudRain),
        Entry("calendar", TablerIcons.CalendarEvent),
        Entry("clock", TablerIcons.Clock),
        Entry("bell", TablerIcons.Bell),
        Entry("heart", TablerIcons.Heart),
        Entry("star", TablerIcons.Star),
        Entry("location", TablerIcons.MapPin),
        Entry("settings", TablerIcons.Settings),
        Entry("camera", TablerIcons.Camera),
        Entry("phone", TablerIcons.Phone),
        Entry("mail", TablerIcons.Mail),
        Entry("home", TablerIcons.Home),
        Entry("droplet", TablerIcons.Droplet),
        Entry("steps", TablerIcons.Activity),
        Entry("play", TablerIcons.PlayerPlay),
        Entry("pause", TablerIcons.PlayerPause),
        Entry("next", TablerIcons.PlayerTrackNext),
        Entry("prev", TablerIcons.PlayerTrackPrev),
    )

    /**
     * Does a linear, case-sensitive equality scan. Every stored name is non-null, so a null
     * argument matches nothing and returns Star. For example, "wifi" gives Wifi, while "Wifi" or
     * "" falls through to Star.
     */
    fun icon(name: String?): ImageVector =
        all.firstOrNull { it.name == name }?.icon ?: TablerIcons.Star

    /**
     * A data class, so two entries are equal when both name and icon match.
     */
    data class Entry(val name: String, val icon: ImageVector)
}
