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
    /** Look settings the preset pins when applied; null keeps applyTheme's fallback. */
    val forceMode: ThemeMode? = null,
    val forceAccent: AccentChoice? = null,
    val forceIconShape: IconShape? = null,
    val forcePageTransition: PageTransition? = null,
    val forceFolderColor: FolderColor? = null,
    val forceBadgeStyle: BadgeStyle? = null,
    /** Dock corner radius. */
    val dockCorner: Float? = null,
    /** Dock opacity. */
    val dockOpacity: Float? = null,
    val themedIcons: Boolean? = null,
    val minimalEnabled: Boolean? = null,
    /** Turns the Minimal setup home on. */
    val forceMinimalLayout: Boolean? = null,
    /** Named theme homes. */
    val forceAgendaLayout: Boolean? = null,
    val forceDaycutLayout: Boolean? = null,
    val forceScenicLayout: Boolean? = null,
    val terminalHomeEnabled: Boolean? = null,
    val forceRetroStyle: Boolean? = null,
    val forcePastelStyle: Boolean? = null,
    val noctaviaHomeEnabled: Boolean? = null,
    val klwpDarkHomeEnabled: Boolean? = null,
    val klwpLightHomeEnabled: Boolean? = null,
    val forceMonochromeModular: Boolean? = null,
    /** Built-in backdrop wallpaper key, or null. */
    val wallpaperAsset: String? = null,
    /** Flat wallpaper colour (ARGB); wins over [wallpaperAsset]. */
    val forceBackdropColor: Long? = null,
    /** Wallpaper zoom applied with the theme (1 = unzoomed). */
    val forceBackdropScale: Float? = null,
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
    val forceHomeLayoutStyle: HomeLayoutStyle? = null,
    val homeLayoutAppCount: Int? = null,
    val homeListShowIcons: Boolean? = null,
    /** Shows (true) or hides (false) the dock. */
    val forceDock: Boolean? = null,
    /** Shows (true) or hides (false) the home page dots. */
    val forceHomeDots: Boolean? = null,
    /** Shows the home clock. */
    val forceClock: Boolean? = null,
    /** Greyscale icons. */
    val forceMonochrome: Boolean? = null,
    /**
     * How the theme's home is drawn; read by the themed homes, not stored as settings: the clock's
     * vertical offset as a fraction of the screen, the mascot, the location row, whether the
     * layout carries its own clock, the expressive outline, the drop-shadow alpha, light or dark
     * icon artwork, the deck card spread, and the focus / minimal home chrome.
     */
    val clockYOffsetFactor: Float = 0f,
    val forceMascot: Boolean? = null,
    val forceLocationRow: Boolean? = null,
    val hasClock: Boolean = false,
    val expressiveStroke: Boolean = false,
    val forceShadowAlpha: Float? = null,
    val forceLightIcons: Boolean? = null,
    val forceDarkIcons: Boolean? = null,
    val forceDeckSpread: Float? = null,
    val forceFocusLayout: Boolean? = null,
    val forceMinimalHomeChrome: Boolean? = null,
)
