/*
 * Picks which full-screen themed home, if any, replaces the grid pages and dock, and draws it from
 * the same HomeScreenArgs. themedHomeFor checks the home flags in a fixed order and, when none is
 * set, looks the theme id up in homeByThemeId; null means the grid stays. ThemedHome routes each
 * kind to its own home composable, which gets its share of the apps, weather and callbacks. Every
 * home draws the curated apps, or every app when no apps are curated.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo

/** The full-screen homes a theme draws in place of the grid pages and the dock. */
enum class ThemedHomeKind {
    /**
     * Only DAYCUT, SCENIC, PASTEL, MONOCHROME_MODULAR and AGENDA are missing from homeByThemeId,
     * so only their flags select them. TERMINAL, KLWP_DARK and KLWP_LIGHT can come from a flag or
     * a theme id, and the rest only from a theme id.
     */
    DAYCUT, SCENIC, TERMINAL, PASTEL, KLWP_DARK, KLWP_LIGHT, MONOCHROME_MODULAR,
    MARBLE, SKYLINE, EDITORIAL_DATE, TIME_CARD, ORBIT_INDEX, BAUHAUS_LEDGER, AURORA_ARCH,
    SIGNAL_RIBBON, NEON_DRIVE, FIELD_NOTES, POCKET, GALLERY_WALL, BLUEPRINT, TRANSIT, GRID,
    GAUGE, TATEGAKI, AGENDA,
}

/**
 * Theme ids whose preset draws its own home though it sets no home flag. The console themes
 * (terminal, linux, hacker) share the terminal home, which takes its colours from the accent.
 */
private val homeByThemeId: Map<String, ThemedHomeKind> = mapOf(
    "terminal" to ThemedHomeKind.TERMINAL,
    "linux" to ThemedHomeKind.TERMINAL,
    "hacker" to ThemedHomeKind.TERMINAL,
    "klwp_dark" to ThemedHomeKind.KLWP_DARK,
    "klwp_light" to ThemedHomeKind.KLWP_LIGHT,
    "marble" to ThemedHomeKind.MARBLE,
    "skyline" to ThemedHomeKind.SKYLINE,
    "editorial_date" to ThemedHomeKind.EDITORIAL_DATE,
    "time_card" to ThemedHomeKind.TIME_CARD,
    "orbit_index" to ThemedHomeKind.ORBIT_INDEX,
    "bauhaus_ledger" to ThemedHomeKind.BAUHAUS_LEDGER,
    "aurora_arch" to ThemedHomeKind.AURORA_ARCH,
    "signal_ribbon" to ThemedHomeKind.SIGNAL_RIBBON,
    "neon_drive" to ThemedHomeKind.NEON_DRIVE,
    "field_notes" to ThemedHomeKind.FIELD_NOTES,
    "pocket" to ThemedHomeKind.POCKET,
    "gallery_wall" to ThemedHomeKind.GALLERY_WALL,
    "blueprint" to ThemedHomeKind.BLUEPRINT,
    "transit" to ThemedHomeKind.TRANSIT,
    "grid" to ThemedHomeKind.GRID,
    "gauge" to ThemedHomeKind.GAUGE,
    "tategaki" to ThemedHomeKind.TATEGAKI,
)

/**
 * The themed home to show, or null for the grid. A home flag (set by applying its theme, or
 * turned on by hand) wins over the theme id; the first flag set in this order is taken.
 */
fun themedHomeFor(args: HomeScreenArgs): ThemedHomeKind? = when {
    // Agenda is tested first, so with both agendaHomeEnabled and dayCutHomeEnabled on, the agenda
    // home is shown and the day cut flag has no effect.
    args.agendaHomeEnabled -> ThemedHomeKind.AGENDA
    args.dayCutHomeEnabled -> ThemedHomeKind.DAYCUT
    args.scenicHomeEnabled -> ThemedHomeKind.SCENIC
    args.terminalHomeEnabled -> ThemedHomeKind.TERMINAL
    args.pastelHomeEnabled -> ThemedHomeKind.PASTEL
    args.klwpDarkHomeEnabled -> ThemedHomeKind.KLWP_DARK
    args.klwpLightHomeEnabled -> ThemedHomeKind.KLWP_LIGHT
    // With no flag set, the theme id is looked up. An id missing from the map gives null, so the
    // grid is drawn.
    args.monochromeModularHomeEnabled -> ThemedHomeKind.MONOCHROME_MODULAR
    else -> homeByThemeId[args.themeId]
}

/**
 * Draws [kind] full screen with the home's apps (the curated ones, else every app), the weather
 * and the home's callbacks; a long press on an app goes to [onAppLongClick], one on a clock the
 * home draws to [onClockLongPress].
 */
@Composable
fun ThemedHome(
    kind: ThemedHomeKind,
    args: HomeScreenArgs,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier = Modifier,
    onClockLongPress: () -> Unit,
) {
    // An empty curated list falls back to every app rather than leaving the home without apps.
    val apps = args.curatedApps.ifEmpty { args.allApps }
    val temp = args.weatherTempC
    val desc = args.weatherDesc
    val click = args.onAppClick
    val drawer = args.onOpenDrawer
    when (kind) {
        ThemedHomeKind.DAYCUT -> DayCutHome(apps, temp, click, onAppLongClick, modifier)
        ThemedHomeKind.SCENIC -> ScenicHome(temp, desc, args.onOpenSettings, modifier)
        ThemedHomeKind.TERMINAL -> TerminalHome(apps, click, onAppLongClick, args.onOpenSettings, modifier)
        ThemedHomeKind.PASTEL -> PastelHome(click, modifier)
        // Three kinds share ReferenceCardsHome. The inner when only sees those three, so its else
        // branch is MONOCHROME_MODULAR alone.
        ThemedHomeKind.KLWP_DARK, ThemedHomeKind.KLWP_LIGHT, ThemedHomeKind.MONOCHROME_MODULAR -> ReferenceCardsHome(
            style = when (kind) {
                ThemedHomeKind.KLWP_DARK -> ReferenceHomeStyle.KLWP_DARK
                ThemedHomeKind.KLWP_LIGHT -> ReferenceHomeStyle.KLWP_LIGHT
                else -> ReferenceHomeStyle.MONOCHROME
            },
            apps = apps,
            weatherTempC = temp,
            weatherDesc = desc,
            events = args.calendarEvents,
            nowPlayingProvider = args.nowPlayingProvider,
            onToggleMusic = args.onToggleMusic,
            onNextTrack = args.onNextTrack,
            onOpenMusic = args.onOpenMusic,
            onAppClick = click,
            onAppLongClick = onAppLongClick,
            onOpenDrawer = drawer,
            onOpenSearch = args.onOpenSearch,
            modifier = modifier,
        )
        // Marble gets no app list or app callbacks. Besides the weather and humidity, it only
        // opens settings or the drawer.
        ThemedHomeKind.MARBLE -> MarbleHome(temp, desc, args.weatherHumidity, args.profile, args.onOpenSettings, drawer, modifier)
        ThemedHomeKind.SKYLINE -> SkylineHome(
            apps, args.profile, click, onAppLongClick, drawer, args.onOpenSettings, args.onOpenThemes,
            args.onOpenWallpaper, args.onOpenStudio, modifier,
        )
        ThemedHomeKind.EDITORIAL_DATE -> EditorialDateHome(apps, temp, desc, click, onAppLongClick, modifier)
        ThemedHomeKind.TIME_CARD -> TimeCardHome(apps, temp, desc, click, onAppLongClick, drawer, modifier)
        // Orbit index alone gets the description with null turned into an empty string. The other
        // homes receive it as it is, possibly null.
        ThemedHomeKind.ORBIT_INDEX -> OrbitIndexHome(apps, temp, desc.orEmpty(), click, onAppLongClick, drawer, modifier)
        ThemedHomeKind.BAUHAUS_LEDGER -> BauhausLedgerHome(apps, temp, desc, click, onAppLongClick, drawer, modifier)
        ThemedHomeKind.AURORA_ARCH -> AuroraArchHome(apps, temp, desc, click, onAppLongClick, drawer, modifier)
        ThemedHomeKind.SIGNAL_RIBBON -> SignalRibbonHome(apps, temp, desc, click, onAppLongClick, drawer, modifier)
        ThemedHomeKind.NEON_DRIVE -> NeonDriveHome(apps, temp, desc, click, onAppLongClick, drawer, modifier)
        ThemedHomeKind.FIELD_NOTES -> FieldNotesHome(apps, temp, desc, click, onAppLongClick, drawer, modifier)
        ThemedHomeKind.POCKET -> PocketHome(apps, temp, desc, click, onAppLongClick, drawer, modifier)
        ThemedHomeKind.GALLERY_WALL -> GalleryWallHome(apps, temp, desc, click, onAppLongClick, drawer, modifier)
        ThemedHomeKind.BLUEPRINT -> BlueprintHome(apps, temp, desc, click, onAppLongClick, drawer, modifier)
        ThemedHomeKind.TRANSIT -> TransitHome(apps, temp, desc, click, onAppLongClick, drawer, modifier)
        // The grid, gauge and tategaki homes take no weather, only the apps and the app and drawer
        // callbacks.
        ThemedHomeKind.GRID -> GridHome(apps, click, onAppLongClick, drawer, modifier)
        ThemedHomeKind.GAUGE -> GaugeHome(apps, click, onAppLongClick, drawer, modifier)
        ThemedHomeKind.TATEGAKI -> TategakiHome(apps, click, onAppLongClick, drawer, modifier)
        // The agenda home is the only one that gets onClockLongPress. It also draws the clock from
        // the home's clock settings and asks for calendar access through onRequestCalendar.
        ThemedHomeKind.AGENDA -> AgendaHome(
            apps, args.dashboardTasks, args.calendarEvents, args.calendarGranted, args.onRequestCalendar,
            args.clockHidden, args.clockSize, args.clockScale, args.clockStyle, args.clockAlignment,
            args.agendaMusicCard, args.onAgendaMusicCard, click, onAppLongClick, args.onOpenSearch,
            args.onEditMinimal, onClockLongPress, modifier,
        )
    }
}
