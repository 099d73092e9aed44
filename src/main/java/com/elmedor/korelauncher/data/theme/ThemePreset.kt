package com.elmedor.korelauncher.data.theme

import com.elmedor.korelauncher.data.settings.AccentChoice
import com.elmedor.korelauncher.data.settings.BadgeStyle
import com.elmedor.korelauncher.data.settings.DrawerLayout
import com.elmedor.korelauncher.data.settings.DrawerStyle
import com.elmedor.korelauncher.data.settings.FolderColor
import com.elmedor.korelauncher.data.settings.HomeLayoutStyle
import com.elmedor.korelauncher.data.settings.IconBackdrop
import com.elmedor.korelauncher.data.settings.IconShape
import com.elmedor.korelauncher.data.settings.PageTransition
import com.elmedor.korelauncher.data.settings.ThemeMode

/**
 * A theme preset: a named set of look settings applied together.
 * Optional settings default to null.
 */
data class ThemePreset(
    val id: String,
    val nameRes: Int,
    val descRes: Int,
    /** Colours previewed as a swatch strip. */
    val swatches: List<Long>,
    /** Dynamic colour preset. */
    val dynamic: Boolean = false,
    val themeMode: ThemeMode? = null,
    val accent: AccentChoice? = null,
    val iconShape: IconShape? = null,
    val pageTransition: PageTransition? = null,
    val folderColor: FolderColor? = null,
    val badgeStyle: BadgeStyle? = null,
    /** Dock corner radius. */
    val dockCorner: Float? = null,
    /** Dock opacity. */
    val dockOpacity: Float? = null,
    val themedIcons: Boolean? = null,
    val minimalEnabled: Boolean? = null,
    val minimalSetupEnabled: Boolean? = null,
    /** Named theme homes. */
    val agendaHomeEnabled: Boolean? = null,
    val dayCutHomeEnabled: Boolean? = null,
    val scenicHomeEnabled: Boolean? = null,
    val terminalHomeEnabled: Boolean? = null,
    val retroHomeEnabled: Boolean? = null,
    val pastelHomeEnabled: Boolean? = null,
    val noctaviaHomeEnabled: Boolean? = null,
    val klwpDarkHomeEnabled: Boolean? = null,
    val klwpLightHomeEnabled: Boolean? = null,
    val monochromeModularHomeEnabled: Boolean? = null,
    /** Built-in backdrop wallpaper key, or null. */
    val backgroundBuiltin: String? = null,
    /** Flat wallpaper colour (ARGB). */
    val backgroundSolid: Long? = null,
    /** Home layout seed entries. */
    val homeSeed: List<Triple<String, Pair<Int, Int>, Int>> = emptyList(),
    /** App-drawer options. */
    val drawerLayout: DrawerLayout? = null,
    val drawerStyle: DrawerStyle? = null,
    val showLabels: Boolean? = null,
    val iconScale: Float? = null,
    val clockHidden: Boolean? = null,
    val flatSurfaces: Boolean? = null,
    val liquidGlass: Boolean? = null,
    val homeBatteryWidget: Boolean? = null,
    val iconPadding: Float? = null,
    val liquidGlassReflection: Float? = null,
    val iconBackdrop: IconBackdrop? = null,
    val drawerEnabled: Boolean? = null,
    /** Home-screen content: layout style and list options. */
    val homeLayoutStyle: HomeLayoutStyle? = null,
    val homeLayoutAppCount: Int? = null,
    val homeListShowIcons: Boolean? = null,
)
