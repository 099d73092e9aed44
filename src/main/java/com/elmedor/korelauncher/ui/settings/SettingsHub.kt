package com.elmedor.korelauncher.ui.settings

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.AccentChoice
import com.elmedor.korelauncher.data.settings.AmbientEffect
import com.elmedor.korelauncher.data.settings.AppLanguages
import com.elmedor.korelauncher.data.settings.AppOpenAnimation
import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.BlurStyle
import com.elmedor.korelauncher.data.settings.ClockSize
import com.elmedor.korelauncher.data.settings.ControlCenterGesture
import com.elmedor.korelauncher.data.settings.DoubleTapAction
import com.elmedor.korelauncher.data.settings.DrawerAnimation
import com.elmedor.korelauncher.data.settings.DrawerBackgroundMode
import com.elmedor.korelauncher.data.settings.DrawerLayout
import com.elmedor.korelauncher.data.settings.ProfileCard
import com.elmedor.korelauncher.data.settings.DrawerScrollMode
import com.elmedor.korelauncher.data.settings.DrawerSort
import com.elmedor.korelauncher.data.settings.DrawerViewMode
import com.elmedor.korelauncher.data.settings.FolderAnimation
import com.elmedor.korelauncher.data.settings.GestureAction
import com.elmedor.korelauncher.data.settings.IconBackdrop
import com.elmedor.korelauncher.data.settings.IconShape
import com.elmedor.korelauncher.data.settings.IslandAnimation
import com.elmedor.korelauncher.data.settings.KoreIconStyle
import com.elmedor.korelauncher.data.settings.LabelPosition
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.settings.PerformanceChoice
import com.elmedor.korelauncher.data.settings.RemovalAnimation
import com.elmedor.korelauncher.data.settings.SearchBarPosition
import com.elmedor.korelauncher.data.settings.SwapAnimation
import com.elmedor.korelauncher.data.settings.ThemeMode
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.ui.LauncherViewModel
import com.elmedor.korelauncher.ui.NAV_APP_PAIRS
import com.elmedor.korelauncher.ui.NAV_FOCUS
import com.elmedor.korelauncher.ui.PreferredMusicAppSetter
import com.elmedor.korelauncher.ui.ProfileAvatarSetter
import com.elmedor.korelauncher.ui.ProfileLocationSetter
import com.elmedor.korelauncher.ui.ProfileNameSetter
import com.elmedor.korelauncher.ui.ProfileSubtitleSetter
import com.elmedor.korelauncher.ui.SetAiApiKeyRef
import com.elmedor.korelauncher.ui.SetCoreIntelligenceRef
import com.elmedor.korelauncher.ui.SetFolderSwipeRef
import com.elmedor.korelauncher.ui.components.KoreSearchBar
import com.elmedor.korelauncher.ui.components.KoreTextInputDialog
import com.elmedor.korelauncher.ui.NAV_CUSTOM_ICONS
import com.elmedor.korelauncher.ui.NAV_ICONS
import com.elmedor.korelauncher.ui.NAV_ISLAND
import com.elmedor.korelauncher.ui.NAV_SHARE_HOME
import com.elmedor.korelauncher.ui.NAV_THEME
import com.elmedor.korelauncher.ui.NAV_THEME_STUDIO
import com.elmedor.korelauncher.ui.NAV_WALLPAPER
import com.elmedor.korelauncher.ui.exportBackupAction
import com.elmedor.korelauncher.ui.BackupPreview
import com.elmedor.korelauncher.ui.setGridColumns
import com.elmedor.korelauncher.ui.setGridRows
import com.elmedor.korelauncher.ui.setMinimalEnabled
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.produceState
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.ClearCustomIconRef
import com.elmedor.korelauncher.ui.IconPackLayer
import com.elmedor.korelauncher.ui.SetCustomIconRef
import com.elmedor.korelauncher.ui.WallpaperLayer
import com.elmedor.korelauncher.ui.components.LocalIconOverrides
import com.elmedor.korelauncher.ui.icons.CustomIconScreen
import com.elmedor.korelauncher.ui.icons.IconEditingScreen
import com.elmedor.korelauncher.ui.lock.AppLockManagementScreen
import com.elmedor.korelauncher.ui.lockedApps
import com.elmedor.korelauncher.ui.share.ShareHomeScreen
import compose.icons.tablericons.Settings

/** The hub's title for each section route; the hub lists them in this order. */
internal val SECTION_TITLES = mapOf(
    "default" to "Default launcher",
    "language" to "Language",
    "appearance" to "Appearance",
    "themes" to "Themes",
    "background" to "Background",
    "home" to "Home screen",
    "layout" to "Layout",
    "icons" to "Icons",
    "icons2" to "Icon details",
    "text_colors" to "Text colours",
    "fonts" to "Fonts",
    "drawer" to "App drawer",
    "apps" to "Apps",
    "widget" to "Widgets",
    "weather" to "Weather",
    "appopen" to "Motion & effects",
    "gestures" to "Gestures",
    "control_center" to "Control centre",
    "island" to "Dynamic island",
    "notifications" to "Status bar & notifications",
    "productivity" to "Productivity",
    "backup" to "Backup & restore",
    "applock" to "App lock",
    "reset" to "Tutorials & reset",
    "about" to "About",
    "appinfo" to "App info & updates",
)

/** Pages opened from a section rather than the hub, with the section Back returns to. */
private val SUB_PAGES = mapOf(
    "licenses" to "about",
)

/**
 * The settings: a hub listing the sections of [SettingsSections.all], and each section's page of
 * rows, which write through [model]'s setters. Back goes from a page to its section or the hub;
 * the hub's own Back (system or arrow) calls [onClose].
 */
@Composable
fun SettingsScreen(
    model: LauncherViewModel,
    settings: LauncherSettings,
    onClose: () -> Unit,
) {
    val active = SettingsUiState.getActiveRoute()
    val route = active.value
    val back: () -> Unit = { active.value = SUB_PAGES[route] }
    BackHandler(enabled = route != null, onBack = back)
    // Settings open on the hub next time, however they were left.
    DisposableEffect(Unit) { onDispose { active.value = null } }
    val open: (String) -> Unit = {
        SettingsUiState.recordRoute(it)
        active.value = it
    }
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(KoreTheme.colors.background)
            .statusBarsPadding(),
    ) {
        // A wide window shows the hub beside the open section, as a list beside its detail.
        if (maxWidth >= TWO_PANE_MIN_WIDTH) {
            Row(Modifier.fillMaxSize()) {
                Box(Modifier.weight(0.4f)) { SettingsHub(model, settings, onOpen = open, onClose = onClose) }
                if (route == null) {
                    `ComposableSingletons$SettingsExperienceKt`.`lambda$-198241559`(Modifier.weight(0.6f).fillMaxHeight())
                } else {
                    Box(Modifier.weight(0.6f)) { SettingsPage(route, model, settings, open, back) }
                }
            }
        } else if (route == null) {
            SettingsHub(model, settings, onOpen = open, onClose = onClose)
        } else {
            SettingsPage(route, model, settings, open, back)
        }
    }
}

/** The window width from which the hub and a section show side by side. */
private val TWO_PANE_MIN_WIDTH = 840.dp

/** What the detail pane shows while no section is open. */
@Composable
internal fun SettingsEmptyDetail(modifier: Modifier = Modifier) {
    Column(
        modifier.padding(KoreTheme.dimens.spaceLg),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(TablerIcons.Settings, contentDescription = null, tint = KoreTheme.colors.onSurfaceMuted)
        Text(
            "Choose a section",
            style = KoreTheme.typography.body,
            color = KoreTheme.colors.onSurfaceMuted,
            modifier = Modifier.padding(top = KoreTheme.dimens.spaceMd),
        )
    }
}

/** The page of section [route]: a few sections are screens of their own, with their own header. */
@Composable
private fun SettingsPage(
    route: String,
    model: LauncherViewModel,
    settings: LauncherSettings,
    open: (String) -> Unit,
    back: () -> Unit,
) {
    when (route) {
        "about" -> AboutScreen(onBack = back, onOpenLicenses = { open("licenses") })
        "licenses" -> LicensesScreen(onBack = back)
        "appinfo" -> AppInfoScreen(onBack = back)
        "fonts" -> FontGalleryScreen(
            activeChoice = settings.fontChoice,
            fontPath = settings.fontPath,
            fontScale = settings.fontScale,
            onSelect = model::setFontChoice,
            onImport = model::importFont,
            onScale = model::setFontScale,
            onBack = back,
        )
        "applock" -> {
            val apps by model.launcherApps.collectAsStateWithLifecycle()
            val lockState by model.lockState.collectAsStateWithLifecycle()
            val locked by produceState(emptyList<AppInfo>(), apps, lockState) { value = lockedApps(apps, lockState) }
            AppLockManagementScreen(lockedApps = locked, onUnlock = model::unlockApp, onBack = back)
        }
        else -> SectionPage(SECTION_TITLES[route] ?: route, back) { SectionRows(route, model, settings, open) }
    }
}

/**
 * The hub: a search over the sections, the profile card, the sections opened last under
 * "Recent", then the other sections; while a query is typed only the sections whose title
 * holds it stay.
 */
@Composable
private fun SettingsHub(model: LauncherViewModel, settings: LauncherSettings, onOpen: (String) -> Unit, onClose: () -> Unit) {
    SectionPage("Settings", onClose) {
        var query by rememberSaveable { mutableStateOf("") }
        KoreSearchBar(query = query, onQueryChange = { query = it }, hint = "Search settings")
        val routes = SECTION_TITLES.keys.filter { it in SettingsSections.all || it == "appinfo" }
            .filter { SECTION_TITLES.getValue(it).contains(query.trim(), ignoreCase = true) }
        if (query.isBlank()) ProfileRows(model, settings.profile)
        val recent = SettingsUiState.getRecentRoutes().filter { it in routes }
        if (recent.isNotEmpty()) HubSections(recent, onOpen, header = stringResource(R.string.search_section_recents))
        HubSections(routes - recent.toSet(), onOpen)
    }
}

/** A card of section rows, under [header] if one is given. */
@Composable
private fun HubSections(routes: List<String>, onOpen: (String) -> Unit, header: String? = null) {
    if (routes.isEmpty()) return
    SettingsCard {
        if (header != null) SettingsRow(title = header)
        routes.forEachIndexed { i, route ->
            if (i > 0) SettingsDivider(inset = KoreTheme.dimens.spaceLg)
            SettingsRow(
                title = SECTION_TITLES.getValue(route),
                onClick = { onOpen(route) },
                trailing = `ComposableSingletons$SettingsScreenKt`.`lambda$1637195535`,
            )
        }
    }
}

/** The profile card the dashboard homes show: its three texts and the photo. */
@Composable
private fun ProfileRows(model: LauncherViewModel, profile: ProfileCard) {
    val avatar = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) ProfileAvatarSetter(model)(uri)
    }
    ProfileField.entries.forEach { field ->
        when (field) {
            ProfileField.NAME -> TextRow("Your name", profile.name, ProfileNameSetter(model))
            ProfileField.SUBTITLE -> TextRow("Subtitle", profile.subtitle, ProfileSubtitleSetter(model))
            ProfileField.LOCATION -> TextRow("Location", profile.location, ProfileLocationSetter(model))
        }
    }
    ActionRow("Profile photo", profile.avatarUri.ifBlank { null }?.let { "Set" }) { avatar.launch(arrayOf("image/*")) }
}

/** A row showing [value] that opens a text dialog; Save hands the text to [onSave]. */
@Composable
private fun TextRow(title: String, value: String, onSave: (String) -> Unit, summary: String? = value.ifBlank { null }, maxLength: Int = 60) {
    var editing by remember { mutableStateOf(false) }
    ActionRow(title, summary) { editing = true }
    if (editing) {
        KoreTextInputDialog(title = title, initialValue = value, onSave = onSave, onDismiss = { editing = false }, maxLength = maxLength)
    }
}

/** A page: a back arrow and [title], then [content] scrolling under them. */
@Composable
private fun SectionPage(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val dimens = KoreTheme.dimens
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = dimens.spaceLg),
        verticalArrangement = Arrangement.spacedBy(dimens.spaceMd),
    ) {
        Row(Modifier.padding(vertical = dimens.spaceLg), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = TablerIcons.ArrowLeft,
                contentDescription = "Back",
                tint = KoreTheme.colors.onBackground,
                modifier = Modifier.clickable(onClick = onBack).padding(end = dimens.spaceMd),
            )
            Text(title, style = KoreTheme.typography.titleLarge, color = KoreTheme.colors.onBackground)
        }
        content()
    }
}

/** An enum entry as a label: DOUBLE_SWIPE_DOWN reads "Double swipe down". */
private fun label(value: Enum<*>): String = value.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }

@Composable
private fun Toggle(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    SettingsCard {
        SettingsRow(title = title, trailing = { KoreToggle(checked = checked, onCheckedChange = onChange) })
    }
}

@Composable
private fun <T : Enum<T>> Choice(title: String, options: List<T>, selected: T, onSelect: (T) -> Unit) {
    SettingsCard {
        Text(
            title,
            style = KoreTheme.typography.body,
            color = KoreTheme.colors.onSurface,
            modifier = Modifier.padding(KoreTheme.dimens.spaceLg),
        )
        KoreSegmented(
            options = options,
            selected = selected,
            label = { label(it) },
            onSelected = onSelect,
            scrollable = options.size > 3,
            modifier = Modifier.padding(KoreTheme.dimens.spaceMd),
        )
    }
}

/** A slider over [range]; the value is written once the drag ends, not on every step. */
@Composable
private fun SliderRow(title: String, value: Float, range: ClosedFloatingPointRange<Float>, onChange: (Float) -> Unit) {
    var current by remember(value) { mutableFloatStateOf(value.coerceIn(range)) }
    SettingsCard {
        SettingsRow(title = title, summary = "%.2f".format(current))
        Slider(
            value = current,
            onValueChange = { current = it },
            valueRange = range,
            onValueChangeFinished = { onChange(current) },
            modifier = Modifier.padding(horizontal = KoreTheme.dimens.spaceLg),
        )
    }
}

@Composable
private fun ActionRow(title: String, summary: String? = null, onClick: () -> Unit) {
    SettingsCard { SettingsRow(title = title, summary = summary, onClick = onClick, trailing = { GestureChevron() }) }
}

/** The colours a text-colour row offers: 0 follows the theme. */
private val TEXT_COLORS = listOf(0L to "Theme", 0xFFFFFFFF to "White", 0xFF000000 to "Black")

@Composable
private fun ColorChoice(title: String, argb: Long, onSelect: (Long) -> Unit) {
    SettingsCard {
        Text(title, style = KoreTheme.typography.body, color = KoreTheme.colors.onSurface, modifier = Modifier.padding(KoreTheme.dimens.spaceLg))
        KoreSegmented(
            options = TEXT_COLORS.map { it.first },
            selected = argb,
            label = { v -> TEXT_COLORS.first { it.first == v }.second },
            onSelected = onSelect,
            modifier = Modifier.padding(KoreTheme.dimens.spaceMd),
        )
    }
}

/** The rows of one section, each showing a stored setting and writing it through [model]. */
@Composable
private fun SectionRows(route: String, model: LauncherViewModel, s: LauncherSettings, open: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    when (route) {
        "default" -> ActionRow("Choose the default home app") {
            context.startActivity(Intent(Settings.ACTION_HOME_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        "language" -> SettingsCard {
            AppLanguages.all.forEach { lang ->
                SettingsRow(
                    title = lang.nativeName,
                    summary = if (lang.tag == s.appLanguage) "✓" else null,
                    onClick = { model.setAppLanguage(lang.tag) },
                )
            }
        }
        "appearance" -> {
            Choice("Theme", ThemeMode.entries, s.themeMode, model::setThemeMode)
            if (s.themeMode == ThemeMode.SCHEDULED) {
                SliderRow("Dark from (hour)", s.scheduleDarkStart.toFloat(), 0f..23f) { model.setScheduleDarkStart(it.toInt()) }
                SliderRow("Dark until (hour)", s.scheduleDarkEnd.toFloat(), 0f..23f) { model.setScheduleDarkEnd(it.toInt()) }
            }
            Choice("Accent", AccentChoice.entries, s.accent, model::setAccent)
            Toggle("Dynamic colour", s.dynamicColor, model::setDynamicColor)
            Choice("Performance", PerformanceChoice.entries, PerformanceChoice.entries.firstOrNull {
                it.mode == s.performanceMode && it.flatSurfaces == s.flatSurfaces
            } ?: PerformanceChoice.FULL, model::setPerformanceChoice)
            Choice("Blur style", BlurStyle.entries, s.blurStyle, model::setBlurStyle)
            SliderRow("Blur intensity", s.blurIntensity, 0f..1f, model::setBlurIntensity)
            SliderRow("Glass opacity", s.glassOpacity, 0f..1f, model::setGlassOpacity)
            Toggle("Flat surfaces", s.flatSurfaces, model::setFlatSurfaces)
            Toggle("Blur scroll edges", s.blurScrollEdges, model::setBlurScrollEdges)
            Toggle("Liquid Glass", s.liquidGlassEnabled, model::setLiquidGlass)
            if (s.liquidGlassEnabled) {
                SliderRow("Liquid Glass blur", s.liquidGlassBlur, 0f..1f, model::setLiquidGlassBlur)
                SliderRow("Liquid Glass tint", s.liquidGlassTint, 0f..1f, model::setLiquidGlassTint)
                SliderRow("Liquid Glass reflection", s.liquidGlassReflection, 0f..1f, model::setLiquidGlassReflection)
            }
        }
        "themes" -> {
            // ── themes ── the full-screen theme, studio and share screens open over home.
            ActionRow(stringResource(R.string.theme_title)) { model.requestNav(NAV_THEME) }
            ActionRow(stringResource(R.string.hint_theme_studio_title)) { model.requestNav(NAV_THEME_STUDIO) }
            ActionRow(stringResource(R.string.hint_widget_studio_title)) { model.requestNav(MainActivity.NAV_WIDGET_STUDIO) }
            ActionRow(stringResource(R.string.share_home_title)) { model.requestNav(NAV_SHARE_HOME) }
            val theme = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
                if (uri != null) model.importKoreThemeResult(uri) { ok -> say(context, if (ok) "Theme applied" else "Not a theme file") }
            }
            ActionRow(stringResource(R.string.theme_import)) { theme.launch(arrayOf("application/json", "application/octet-stream")) }
            Toggle("Icon rain when a theme is applied", s.iconRainOnApply, model::setIconRainOnApply)
        }
        "background" -> {
            val video = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
                if (uri != null) model.importVideoBackground(uri)
            }
            Choice("Background", BackgroundType.entries, s.backgroundType, model::setBackgroundType)
            ActionRow(stringResource(R.string.settings_builtin_wallpapers)) { model.requestNav(NAV_WALLPAPER) }
            ActionRow(stringResource(R.string.settings_pick_video)) { video.launch("video/*") }
            SliderRow("Dim", s.backgroundDim, 0f..1f, model::setBackgroundDim)
            SliderRow("Blur", s.backgroundBlur, 0f..1f, model::setBackgroundBlur)
            SliderRow("Wallpaper zoom", s.wallpaperZoom, 1f..2.5f, model::setWallpaperZoom)
            Toggle("Parallax", s.wallpaperParallax, model::setWallpaperParallax)
            Toggle("Breathing", s.wallpaperBreathing, model::setWallpaperBreathing)
            Toggle("Zoom on unlock", s.wallpaperUnlockZoom, model::setWallpaperUnlockZoom)
            Toggle("Rain effect", s.rainEffectEnabled, model::setRainEffect)
            Choice("Ambient effect", AmbientEffect.entries, s.ambientEffect, model::setAmbientEffect)
        }
        "home" -> {
            // The minimal home is refused while the dashboard is on (setMinimalEnabled).
            Toggle("Minimal home", s.minimalEnabled) { scope.launch { model.setMinimalEnabled(it) } }
            Toggle("Show labels", s.showLabels, model::setShowLabels)
            Toggle("Lock home layout", s.homeLayoutLocked, model::setHomeLayoutLocked)
            Toggle("Hide page dots", s.chrome.pageDotsHidden, model::setPageDotsHidden)
            Toggle("Infinite scroll", s.infiniteScroll, model::setInfiniteScroll)
            Choice("Clock size", ClockSize.entries, s.clockSize, model::setClockSize)
            SliderRow("Clock scale", s.clockScale, 0.6f..2.5f, model::setClockScale)
            val dock = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
                if (uri != null) model.importDockBackground(uri)
            }
            ActionRow("Dock background image", s.dockBackgroundImage?.let { "Set" }) { dock.launch("image/*") }
            if (s.dockBackgroundImage != null) ActionRow("Clear dock background", onClick = model::clearDockBackground)
        }
        "layout" -> {
            SliderRow("Columns", s.gridColumns.toFloat(), 3f..6f) { scope.launch { model.setGridColumns(it.toInt()) } }
            SliderRow("Rows", s.gridRows.toFloat(), 4f..7f) { scope.launch { model.setGridRows(it.toInt()) } }
            Toggle("Separate home and drawer icon sizes", s.separateIconSizes, model::setSeparateIconSizes)
        }
        "icons" -> {
            ActionRow(stringResource(R.string.theme_iconpacks_link_title)) { model.requestNav(NAV_ICONS) }
            ActionRow("Custom icons") { model.requestNav(NAV_CUSTOM_ICONS) }
            Choice("Icon shape", IconShape.entries, s.iconShape, model::setIconShape)
            SliderRow("Icon size", s.iconScale, 0.1f..1f, model::setIconScale)
            Toggle("Icon light effect", s.iconFxEnabled, model::setIconFxEnabled)
            ActionRow("Reset icon light effect", onClick = model::resetIconFx)
            Choice("Icon backdrop", IconBackdrop.entries, s.iconBackdrop, model::setIconBackdrop)
        }
        "icons2" -> {
            SliderRow("Icon padding", s.iconPadding, 0f..0.35f, model::setIconPadding)
            Choice("Label position", LabelPosition.entries, s.labelPosition, model::setLabelPosition)
            Choice("Kore icon style", KoreIconStyle.entries, s.koreIconStyle, model::setKoreIconStyle)
            Toggle("Themed icons", s.themedIcons, model::setThemedIcons)
            Toggle("Grayscale icons", s.grayscaleIcons, model::setGrayscaleIcons)
            Toggle("Liquid icons", s.liquidIcons, model::setLiquidIcons)
        }
        "text_colors" -> {
            ColorChoice("Home labels", s.homeLabelColorArgb, model::setHomeLabelColor)
            ColorChoice("Drawer labels", s.drawerLabelColorArgb, model::setDrawerLabelColor)
            ColorChoice("Widget text", s.widgetTextColorArgb, model::setWidgetTextColor)
            ColorChoice("Badges", s.badgeColorArgb, model::setBadgeColor)
        }
        "drawer" -> {
            val image = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
                if (uri != null) model.importDrawerBackground(uri)
            }
            // Off, every app is placed on home (drawerless); a locked home layout can't take them.
            SettingsCard {
                SettingsRow(
                    title = stringResource(R.string.drawer_enabled_title),
                    summary = stringResource(if (s.homeLayoutLocked) R.string.drawer_enabled_locked else R.string.drawer_enabled_summary),
                    trailing = { KoreToggle(s.drawerEnabled, model::setDrawerEnabled, enabled = !s.homeLayoutLocked) },
                )
            }
            Choice("Layout", DrawerLayout.entries, s.drawerLayout, model::setDrawerLayout)
            Choice("Sort", DrawerSort.entries, s.drawerSort, model::setDrawerSort)
            Choice("View", DrawerViewMode.entries, s.drawerViewMode, model::setDrawerViewMode)
            Choice("Scrolling", DrawerScrollMode.entries, s.drawerScrollMode, model::setDrawerScrollMode)
            Choice("Opening animation", DrawerAnimation.entries, s.drawerAnimation, model::setDrawerAnimation)
            Choice("Search bar", SearchBarPosition.entries, s.searchBarPosition, model::setSearchBarPosition)
            Choice("Background", DrawerBackgroundMode.entries, s.drawerBackgroundMode, model::setDrawerBackgroundMode)
            ActionRow(stringResource(R.string.settings_pick_wallpaper)) { image.launch("image/*") }
            SliderRow("Background blur", s.drawerBlur, 0f..1f, model::setDrawerBlur)
            Toggle("Tabs", s.drawerTabsEnabled, model::setDrawerTabsEnabled)
            Toggle("Haptics", s.drawerHaptics, model::setDrawerHaptics)
            Toggle("Wake effect", s.drawerWake, model::setDrawerWake)
            Toggle("Depth layers", s.drawerDepthLayers, model::setDrawerDepthLayers)
            Toggle("Tab slam", s.drawerTabSlam, model::setDrawerTabSlam)
            Toggle("Hide the search icon", s.chrome.searchIconHidden, model::setSearchIconHidden)
            // Search covers contacts and media only once their access is granted.
            val access = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}
            ActionRow("Search contacts and media") { access.launch(model.app.searchEngine.requiredPermissions()) }
            ActionRow("Clear recent searches", onClick = model::clearRecentSearches)
        }
        "apps" -> {
            Toggle("Add new apps to home", s.newAppsToHome, model::setNewAppsToHome)
            Toggle("Music card in the agenda", s.agendaMusicCard, model::setAgendaMusicCard)
            MusicAppRows(model, s.preferredMusicApp.orEmpty())
        }
        "widget" -> {
            Toggle("Blurred widgets", s.widgetBlurEnabled, model::setWidgetBlurEnabled)
            SliderRow("Widget opacity", s.widgetOpacity, 0.35f..1f, model::setWidgetOpacity)
            SliderRow("Widget corners", s.widgetCorner, 0f..1f, model::setWidgetCorner)
            Toggle("Monochrome widgets", s.widgetMonochrome, model::setWidgetMonochrome)
            Toggle("Show details", s.widgetShowDetail, model::setWidgetShowDetail)
            Toggle("Lock widgets in place", s.lockWidgets, model::setLockWidgets)
        }
        "weather" -> Toggle("Weather icons", s.weatherIcons, model::setWeatherIcons)
        "appopen" -> {
            Choice("App opening", AppOpenAnimation.entries, s.appOpenAnimation, model::setAppOpenAnimation)
            Choice("Removal", RemovalAnimation.entries, s.removalAnimation, model::setRemovalAnimation)
            Choice("Folders", FolderAnimation.entries, s.folderAnimation, model::setFolderAnimation)
            Choice("Swapping", SwapAnimation.entries, s.swapAnimation, model::setSwapAnimation)
            PageTransitionGallery(selected = s.pageTransition, onSelect = model::setPageTransition)
            Toggle("Gravity well", s.gravityWell, model::setGravityWell)
            Toggle("Neon drag trail", s.neonDragTrail, model::setNeonDragTrail)
            Toggle("Seismic tap wave", s.tapSeismicWave, model::setTapSeismicWave)
            Toggle("Quantum tunnel", s.quantumTunnel, model::setQuantumTunnel)
            Toggle("Dust on unused apps", s.unusedDust, model::setUnusedDust)
            Toggle("Force-stop fracture", s.forceStopFracture, model::setForceStopFracture)
            Toggle("Constellation when idle", s.constellationIdle, model::setConstellationIdle)
            Toggle("Idle shimmer", s.idleShimmer, model::setIdleShimmer)
            Toggle("Dock magnification", s.dockMagnify, model::setDockMagnify)
        }
        "gestures" -> {
            Choice("Double tap", DoubleTapAction.entries, s.doubleTapAction, model::setDoubleTapAction)
            Choice("Two-finger swipe", GestureAction.entries, s.twoFingerSwipeAction) {
                model.setTwoFingerSwipe(it, s.twoFingerSwipeApp.orEmpty())
            }
            Choice("Three-finger swipe", GestureAction.entries, s.threeFingerSwipeAction) {
                model.setThreeFingerSwipe(it, s.threeFingerSwipeApp.orEmpty())
            }
            Choice("Notch tap", GestureAction.entries, s.notchTapAction) { model.setNotchTap(it, s.notchTapApp.orEmpty()) }
            Choice("Two-finger hold", GestureAction.entries, s.twoFingerHoldAction) {
                model.setTwoFingerHold(it, s.twoFingerHoldApp.orEmpty())
            }
            Choice("Three-finger hold", GestureAction.entries, s.threeFingerHoldAction) {
                model.setThreeFingerHold(it, s.threeFingerHoldApp.orEmpty())
            }
            SliderRow("Swipe-down sensitivity", s.swipeDownSensitivity, 0f..1f, model::setSwipeDownSensitivity)
            // A swipe on a folder icon, one action a direction; each keeps the app it has.
            val folderSwipe = SetFolderSwipeRef(model)
            SettingsCard {
                SettingsRow(title = stringResource(R.string.gesture_folder_title), summary = stringResource(R.string.gesture_folder_summary))
            }
            Choice(stringResource(R.string.gesture_folder_up), GestureAction.entries, s.folderSwipeUpAction) {
                folderSwipe("up", it, s.folderSwipeUpApp.orEmpty())
            }
            Choice(stringResource(R.string.gesture_folder_down), GestureAction.entries, s.folderSwipeDownAction) {
                folderSwipe("down", it, s.folderSwipeDownApp.orEmpty())
            }
            Choice(stringResource(R.string.gesture_folder_left), GestureAction.entries, s.folderSwipeLeftAction) {
                folderSwipe("left", it, s.folderSwipeLeftApp.orEmpty())
            }
            Choice(stringResource(R.string.gesture_folder_right), GestureAction.entries, s.folderSwipeRightAction) {
                folderSwipe("right", it, s.folderSwipeRightApp.orEmpty())
            }
        }
        "control_center" -> {
            Toggle("Control centre", s.controlCenterEnabled, model::setControlCenterEnabled)
            Choice("Opened by", ControlCenterGesture.entries, s.controlCenterGesture, model::setControlCenterGesture)
        }
        "island" -> {
            Toggle("Dynamic island", s.dynamicIslandEnabled, model::setDynamicIslandEnabled)
            Choice("Animation", IslandAnimation.entries, s.islandAnimation, model::setIslandAnimation)
            Toggle("Hide when idle", s.islandAutoHide, model::setIslandAutoHide)
            Toggle("Frosted", s.islandFrosted, model::setIslandFrosted)
            Toggle("Around the notch", s.islandNotchMode, model::setIslandNotchMode)
            SliderRow("Size", s.islandScale, 0.7f..1.3f, model::setIslandScale)
            SliderRow("Width", s.islandWidthScale, 0.7f..1.6f, model::setIslandWidthScale)
            SliderRow("Height", s.islandHeightScale, 0.7f..1.6f, model::setIslandHeightScale)
            ActionRow(stringResource(R.string.island_preview_hint)) { model.requestNav(NAV_ISLAND) }
        }
        "notifications" -> {
            Toggle("Notification badges", s.badgesEnabled, model::setBadgesEnabled)
            StatusBarSettingsScreen(
                settings = s,
                onImmersiveMode = model::setImmersiveMode,
                onEnabled = model::setStatusBarEnabled,
                onBatteryStyle = model::setStatusBarBatteryStyle,
                onBatteryPercent = model::setStatusBarShowBatteryPercent,
                onWifi = model::setStatusBarShowWifi,
                onCellular = model::setStatusBarShowCellular,
                onBackground = model::setStatusBarBackground,
                onBackgroundOpacity = model::setStatusBarBackgroundOpacity,
                onDate = model::setStatusBarShowDate,
                onSeconds = model::setStatusBarShowSeconds,
                onNotifications = model::setStatusBarShowNotifications,
                onNotificationStyle = model::setStatusBarNotificationStyle,
                onScale = model::setStatusBarScale,
            )
        }
        "productivity" -> {
            Toggle("Dashboard", s.dashboardEnabled, model::setDashboardEnabled)
            Toggle("Summary card", s.dashCardSummary) { model.setDashCard("summary", it) }
            Toggle("Quote card", s.dashCardQuote) { model.setDashCard("quote", it) }
            Toggle("Now playing card", s.dashCardNowPlaying) { model.setDashCard("now_playing", it) }
            Toggle("Countdown card", s.dashCardCountdown) { model.setDashCard("countdown", it) }
            Toggle("Focus mode", s.focusModeEnabled, model::setFocusModeEnabled)
            ActionRow(stringResource(R.string.focus_pick_apps), stringResource(R.string.focus_subtitle)) { model.requestNav(NAV_FOCUS) }
            ActionRow(stringResource(R.string.pairs_title), stringResource(R.string.pairs_subtitle)) { model.requestNav(NAV_APP_PAIRS) }
            Toggle("Zen mode", s.zenModeEnabled, model::setZenModeEnabled)
            Toggle("Kore Intelligence", s.coreIntelligenceEnabled, SetCoreIntelligenceRef(model))
            // The assistant's key is shown only as set or not.
            TextRow("Assistant API key", s.aiApiKey, SetAiApiKeyRef(model), summary = s.aiApiKey.ifBlank { null }?.let { "Saved" }, maxLength = 200)
        }
        "backup" -> BackupRows(model)
        "reset" -> {
            TutorialsContent(onResetHints = model::resetHints)
            ActionRow("Reset icon light effect", onClick = model::resetIconFx)
            val changes by model.recentChanges.collectAsStateWithLifecycle()
            changes.forEach { change -> ActionRow("Undo: ${change.label}") { model.undoChange(change) } }
        }
    }
}

/** The installed music apps; the one picked opens first from the music cards. */
@Composable
private fun MusicAppRows(model: LauncherViewModel, selected: String) {
    val apps by model.launcherApps.collectAsStateWithLifecycle()
    val music = apps.filter { it.category == ApplicationInfo.CATEGORY_AUDIO }.distinctBy { it.packageName }
    if (music.isEmpty()) return
    SettingsCard {
        SettingsRow(title = "Music app")
        music.forEach { app ->
            SettingsRow(
                title = app.label,
                summary = if (app.packageName == selected) "✓" else null,
                onClick = { PreferredMusicAppSetter(model)(app.packageName) },
            )
        }
    }
}

private fun say(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

/**
 * Backup rows: export writes a Kore backup to a document the user creates; restore reads a picked
 * backup, asks which parts to take back, then restores them; a backup of another launcher places
 * its apps on home.
 */
@Composable
private fun BackupRows(model: LauncherViewModel) {
    val context = LocalContext.current
    var preview by remember { mutableStateOf<BackupPreview?>(null) }
    val export = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri: Uri? ->
        if (uri != null) model.exportBackupAction(uri) { ok -> say(context, if (ok) "Backup saved" else "Backup failed") }
    }
    val restore = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) model.inspectBackupFlow(uri) { found -> if (found == null) say(context, "Not a Kore backup") else preview = found }
    }
    val other = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) model.importLauncherBackupFlow(uri) { report -> say(context, report.summary) }
    }
    ActionRow("Export a backup") { export.launch("kore-backup.json") }
    ActionRow(stringResource(R.string.restore_preview_title)) { restore.launch(arrayOf("application/json", "application/octet-stream")) }
    // Other launchers export XML, JSON, databases or zips, so any file may be picked.
    ActionRow("Import from another launcher") { other.launch(arrayOf("*/*")) }
    preview?.let { found ->
        BackupRestoreDialog(
            preview = found,
            onConfirm = { settings, home, files ->
                preview = null
                model.restoreBackupOk(found.uri, files, settings, home) { ok, wallpaperMissing ->
                    say(
                        context,
                        when {
                            !ok -> "Restore failed"
                            wallpaperMissing -> "Restored; pick the wallpaper again"
                            else -> "Backup restored"
                        },
                    )
                }
            },
            onDismiss = { preview = null },
        )
    }
}
