/*
 * Builds the launcher's settings screen in Compose: a hub that lists sections by route, and a page
 * of rows for each section. Each row shows a field of LauncherSettings and writes changes through
 * a LauncherViewModel setter. The open route lives in SettingsUiState, where null means the hub.
 * Opening a section also records it there, and the hub reads those records back for its Recent
 * card. Back returns a page to its SUB_PAGES parent or to the hub; only the hub's arrow calls
 * onClose. Pickers, permission requests and toasts run through activity-result launchers that hand
 * their results to the model.
 */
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
import com.elmedor.korelauncher.data.settings.BadgeStyle
import com.elmedor.korelauncher.data.settings.BlurStyle
import com.elmedor.korelauncher.data.settings.ClockHourFormat
import com.elmedor.korelauncher.data.settings.ClockSize
import com.elmedor.korelauncher.data.settings.ControlCenterGesture
import com.elmedor.korelauncher.data.settings.DoubleTapAction
import com.elmedor.korelauncher.data.settings.DrawerAnimation
import com.elmedor.korelauncher.data.settings.DrawerBackgroundMode
import com.elmedor.korelauncher.data.settings.DrawerLayout
import com.elmedor.korelauncher.data.settings.ProfileCard
import com.elmedor.korelauncher.data.settings.DrawerScrollMode
import com.elmedor.korelauncher.data.settings.DrawerSort
import com.elmedor.korelauncher.data.settings.DrawerStyle
import com.elmedor.korelauncher.data.settings.DrawerViewMode
import com.elmedor.korelauncher.data.settings.FolderAnimation
import com.elmedor.korelauncher.data.settings.FolderOpenStyle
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
import kotlin.math.roundToInt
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
    "default" to R.string.settings_section_default,
    "language" to R.string.settings_section_language,
    "appearance" to R.string.settings_section_appearance,
    "themes" to R.string.settings_section_theme,
    "background" to R.string.settings_group_background,
    "home" to R.string.settings_section_home,
    "layout" to R.string.settings_section_layout,
    "icons" to R.string.settings_section_icons,
    "icons2" to R.string.settings_section_icons2,
    "text_colors" to R.string.settings_section_text_colors,
    "fonts" to R.string.settings_section_fonts,
    "drawer" to R.string.settings_section_drawer,
    "apps" to R.string.settings_section_apps,
    "widget" to R.string.settings_section_widgets,
    "weather" to R.string.nw_weather,
    "appopen" to R.string.settings_section_app_open,
    "gestures" to R.string.settings_section_gestures,
    "control_center" to R.string.settings_section_control_center,
    "island" to R.string.settings_section_island,
    "notifications" to R.string.settings_section_notifications,
    "productivity" to R.string.settings_section_productivity,
    "backup" to R.string.settings_section_backup,
    "applock" to R.string.tut_applock_title,
    "reset" to R.string.settings_section_reset,
    "about" to R.string.settings_section_about,
    "appinfo" to R.string.app_info_title,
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
    // The route is kept in SettingsUiState rather than in state local to this composable. Null
    // means the hub is showing; any other value names the section or sub-page to draw.
    val active = SettingsUiState.getActiveRoute()
    val route = active.value
    // Back maps the current route through SUB_PAGES. "licenses" gives "about", so it returns to
    // the About page. Any other route is absent from the map, gives null, and so returns to the
    // hub. The lambda is rebuilt on each recomposition, so it uses the route on screen at that
    // time.
    val back: () -> Unit = { active.value = SUB_PAGES[route] }
    // The handler is only on while a page is open. On the hub it is off, so a system Back there is
    // left to handlers outside this screen.
    BackHandler(enabled = route != null, onBack = back)
    // Settings open on the hub next time, however they were left.
    DisposableEffect(Unit) { onDispose { active.value = null } }
    // Every way of opening a page goes through here. The route is passed to recordRoute before it
    // becomes active, and the hub later reads SettingsUiState.getRecentRoutes for its Recent card.
    val open: (String) -> Unit = {
        SettingsUiState.recordRoute(it)
        active.value = it
    }
    // BoxWithConstraints exposes maxWidth, the space this screen actually gets, so the layout
    // choice below follows the window rather than the device. statusBarsPadding only insets the
    // top, so it does not change that width.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(KoreTheme.colors.background)
            .statusBarsPadding(),
    ) {
        // A wide window shows the hub beside the open section, as a list beside its detail.
        if (maxWidth >= TWO_PANE_MIN_WIDTH) {
            // The two panes split the row 0.4 to 0.6 by weight. In a 1000dp window the hub gets
            // 400dp and the page 600dp; at 839dp the single-pane branch is taken instead.
            Row(Modifier.fillMaxSize()) {
                // In two panes the hub stays composed while a section is open. Tapping another
                // section only swaps the right pane, and the hub's arrow still closes the whole
                // screen through onClose.
                Box(Modifier.weight(0.4f)) { SettingsHub(model, settings, onOpen = open, onClose = onClose) }
                // With no route there is no page to show, yet the row keeps its 0.6 share so the
                // hub does not jump in width when a section opens or closes.
                if (route == null) {
                    // A placeholder fills the detail side with the same weight and full height
                    // that a page would take.
                    SettingsExperienceSingletons.EmptyDetail(Modifier.weight(0.6f).fillMaxHeight())
                } else {
                    // Back here sets the route to null or to a SUB_PAGES parent. In two panes that
                    // leaves the hub in place and shows the placeholder or the parent page on the
                    // right.
                    Box(Modifier.weight(0.6f)) { SettingsPage(route, model, settings, open, back) }
                }
            }
        } else if (route == null) {
            // Narrow windows show one thing at a time: the hub while no route is open.
            SettingsHub(model, settings, onOpen = open, onClose = onClose)
        } else {
            // Otherwise the page replaces the hub entirely, and its own arrow or the system Back
            // (via the handler above) goes back.
            SettingsPage(route, model, settings, open, back)
        }
    }
}

/** The window width from which the hub and a section show side by side. */
private val TWO_PANE_MIN_WIDTH = 840.dp

/** What the detail pane shows while no section is open. */
@Composable
internal fun SettingsEmptyDetail(modifier: Modifier = Modifier) {
    // The icon and message are stacked and centred both ways within whatever size the caller's
    // modifier gives the pane, inset by the large spacing.
    Column(
        modifier.padding(KoreTheme.dimens.spaceLg),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no content description because the text below it carries the message for
        // screen readers.
        Icon(TablerIcons.Settings, contentDescription = null, tint = KoreTheme.colors.onSurfaceMuted)
        Text(
            stringResource(R.string.settings_choose_section),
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
    // Most routes are wrapped in SectionPage, which draws the arrow and title. The routes listed
    // before else are full screens with their own header, so they take back directly and are not
    // wrapped, which would draw a second header.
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
            // Both flows are collected only while the lifecycle is at least started. Their current
            // values feed the list of locked apps below.
            val apps by model.launcherApps.collectAsStateWithLifecycle()
            val lockState by model.lockState.collectAsStateWithLifecycle()
            // produceState restarts its producer whenever apps or lockState changes and recomputes
            // the list through lockedApps. It starts as an empty list, so the screen can first
            // draw with no locked apps before the producer runs.
            val locked by produceState(emptyList<AppInfo>(), apps, lockState) { value = lockedApps(apps, lockState) }
            // Unlocking goes straight to the model. The lockState flow then changes, which re-keys
            // produceState and drops the app from the list.
            AppLockManagementScreen(lockedApps = locked, onUnlock = model::unlockApp, onBack = back)
        }
        else -> SectionPage(SECTION_TITLES[route]?.let { stringResource(it) } ?: route, back) { SectionRows(route, model, settings, open) }
    }
}

/**
 * The hub: a search over the sections, the profile card, the sections opened last under
 * "Recent", then the other sections; while a query is typed only the sections whose title
 * holds it stay.
 */
@Composable
private fun SettingsHub(model: LauncherViewModel, settings: LauncherSettings, onOpen: (String) -> Unit, onClose: () -> Unit) {
    // The hub uses the same page frame as the sections, but its arrow calls onClose instead of
    // going back a level.
    SectionPage(stringResource(R.string.settings_title), onClose) {
        // rememberSaveable keeps the typed query across recreation of the activity, such as a
        // rotation, so the filtered list survives it.
        var query by rememberSaveable { mutableStateOf("") }
        KoreSearchBar(query = query, onQueryChange = { query = it }, hint = stringResource(R.string.settings_search_hint))
        // Titles are resolved in the app's current language. mapValues keeps the insertion order
        // of SECTION_TITLES, and that order becomes the hub's order.
        val titles = SECTION_TITLES.mapValues { stringResource(it.value) }
        // A route is listed if it is in SettingsSections.all, or if it is "appinfo", which is
        // added by name. It then has to contain the trimmed query in its title, ignoring case. An
        // empty or blank query trims to "", which every title contains, so nothing is filtered
        // out. For example, " icon " matches any title holding "Icon".
        val routes = titles.keys.filter { it in SettingsSections.all || it == "appinfo" }
            .filter { titles.getValue(it).contains(query.trim(), ignoreCase = true) }
        // The profile rows only show while no query is typed, because they are not sections and
        // have no title to match against.
        if (query.isBlank()) ProfileRows(model, settings.profile)
        // Recent routes are narrowed to the ones that passed both filters, keeping the order
        // getRecentRoutes gives. A recent section that the query hides, or that is not listed,
        // drops out of the Recent card too.
        val recent = SettingsUiState.getRecentRoutes().filter { it in routes }
        // The Recent card is skipped when nothing recent survives the filter, so no empty header
        // appears.
        if (recent.isNotEmpty()) HubSections(recent, onOpen, header = stringResource(R.string.search_section_recents))
        // Subtracting the recent set shows each section once. If "layout" is recent it shows only
        // under Recent, and the others keep SECTION_TITLES order.
        HubSections(routes - recent.toSet(), onOpen)
    }
}

/** A card of section rows, under [header] if one is given. */
@Composable
private fun HubSections(routes: List<String>, onOpen: (String) -> Unit, header: String? = null) {
    // An empty list draws nothing at all. A query that matches no title therefore leaves no blank
    // card behind.
    if (routes.isEmpty()) return
    SettingsCard {
        // The header is a plain row with no click handler, placed as the card's first line above
        // the section rows.
        if (header != null) SettingsRow(title = header)
        routes.forEachIndexed { i, route ->
            if (i > 0) SettingsDivider(inset = KoreTheme.dimens.spaceLg)
            SettingsRow(
                title = stringResource(SECTION_TITLES.getValue(route)),
                onClick = { onOpen(route) },
                trailing = SettingsScreenSingletons.RouteChevron,
            )
        }
    }
}

/** The profile card the dashboard homes show: its three texts and the photo. */
@Composable
private fun ProfileRows(model: LauncherViewModel, profile: ProfileCard) {
    // The document picker hands back a Uri, or null when the user cancels. A null is ignored and
    // leaves the stored photo as it was.
    val avatar = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) ProfileAvatarSetter(model)(uri)
    }
    // The three text rows follow the declaration order of ProfileField.entries. Each row passes
    // its edit through the matching setter built from model.
    ProfileField.entries.forEach { field ->
        when (field) {
            // Each field gets a TextRow with the default 60-character limit and shows its stored
            // text as the summary, or no summary when that text is blank.
            ProfileField.NAME -> TextRow(stringResource(R.string.profile_name_title), profile.name, ProfileNameSetter(model))
            ProfileField.SUBTITLE -> TextRow(stringResource(R.string.profile_subtitle_title), profile.subtitle, ProfileSubtitleSetter(model))
            ProfileField.LOCATION -> TextRow(stringResource(R.string.profile_location_title), profile.location, ProfileLocationSetter(model))
        }
    }
    // The summary only says that a photo is set: a blank avatarUri becomes null, and so no
    // summary. Tapping opens the picker for any image type.
    ActionRow(stringResource(R.string.profile_photo_title), profile.avatarUri.ifBlank { null }?.let { stringResource(R.string.dock_bg_image_set) }) { avatar.launch(arrayOf("image/*")) }
}

/** A row showing [value] that opens a text dialog; Save hands the text to [onSave] and ends the edit. */
@Composable
private fun TextRow(title: String, value: String, onSave: (String) -> Unit, summary: String? = value.ifBlank { null }, maxLength: Int = 60) {
    // The editing flag is remembered per row, so each row opens and closes its own dialog
    // independently.
    var editing by remember { mutableStateOf(false) }
    // Tapping the row only raises the flag; the dialog below is composed on the next
    // recomposition.
    ActionRow(title, summary) { editing = true }
    if (editing) {
        // The dialog starts from the stored value rather than from the summary. This matters for
        // the key row, whose summary hides the text. Save writes and closes, while dismiss closes
        // without writing.
        KoreTextInputDialog(title = title, initialValue = value, onSave = { onSave(it); editing = false }, onDismiss = { editing = false }, maxLength = maxLength)
    }
}

/** A page: a back arrow and [title], then [content] scrolling under them. */
@Composable
private fun SectionPage(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The theme's spacing is read once here and reused for the padding, the header and the gaps
    // between items.
    val dimens = KoreTheme.dimens
    // The header scrolls with the content rather than staying fixed, because it sits inside the
    // same vertically scrolling column.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = dimens.spaceLg),
        verticalArrangement = Arrangement.spacedBy(dimens.spaceMd),
    ) {
        // The arrow's clickable comes before its end padding, so the padding lies inside the touch
        // target and the gap before the title is tappable too.
        Row(Modifier.padding(vertical = dimens.spaceLg), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = TablerIcons.ArrowLeft,
                contentDescription = stringResource(R.string.cd_back),
                tint = KoreTheme.colors.onBackground,
                modifier = Modifier.clickable(onClick = onBack).padding(end = dimens.spaceMd),
            )
            Text(title, style = KoreTheme.typography.titleLarge, color = KoreTheme.colors.onBackground)
        }
        // The content runs in this ColumnScope, so each card it emits is separated by the medium
        // spacing.
        content()
    }
}

/**
 * An enum entry as a label: its enum's labelRes, read in the app's language; an entry of an enum
 * without one reads by its name (DOUBLE_SWIPE_DOWN reads "Double swipe down").
 */
@Composable
private fun label(value: Enum<*>): String = labelRes(value)?.let { stringResource(it) }
    ?: value.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }

/** The label of a choice row's entry, for the enums that carry one (they share no type that names it). */
private fun labelRes(value: Enum<*>): Int? = when (value) {
    is AccentChoice -> value.labelRes
    is AmbientEffect -> value.labelRes
    is AppOpenAnimation -> value.labelRes
    is BackgroundType -> value.labelRes
    is BadgeStyle -> value.labelRes
    is BlurStyle -> value.labelRes
    is ClockHourFormat -> value.labelRes
    is ClockSize -> value.labelRes
    is ControlCenterGesture -> value.labelRes
    is DoubleTapAction -> value.labelRes
    is DrawerAnimation -> value.labelRes
    is DrawerBackgroundMode -> value.labelRes
    is DrawerLayout -> value.labelRes
    is DrawerScrollMode -> value.labelRes
    is DrawerSort -> value.labelRes
    is DrawerStyle -> value.labelRes
    is DrawerViewMode -> value.labelRes
    is FolderAnimation -> value.labelRes
    is FolderOpenStyle -> value.labelRes
    is GestureAction -> value.labelRes
    is IconBackdrop -> value.labelRes
    is IconShape -> value.labelRes
    is IslandAnimation -> value.labelRes
    is KoreIconStyle -> value.labelRes
    is LabelPosition -> value.labelRes
    is PerformanceChoice -> value.labelRes
    is RemovalAnimation -> value.labelRes
    is SearchBarPosition -> value.labelRes
    is SwapAnimation -> value.labelRes
    is ThemeMode -> value.labelRes
    else -> null
}

/**
 * A card with one row whose trailing switch shows checked. The row itself is given no onClick, so
 * only the switch passes a flip to onChange.
 */
@Composable
private fun Toggle(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    SettingsCard {
        SettingsRow(title = title, trailing = { KoreToggle(checked = checked, onCheckedChange = onChange) })
    }
}

/**
 * A titled card with a segmented control over options. Labels come from label, so each enum's own
 * string resource is used where it has one.
 */
@Composable
private fun <T : Enum<T>> Choice(title: String, options: List<T>, selected: T, onSelect: (T) -> Unit) {
    SettingsCard {
        Text(
            title,
            style = KoreTheme.typography.body,
            color = KoreTheme.colors.onSurface,
            modifier = Modifier.padding(KoreTheme.dimens.spaceLg),
        )
        // Above three options the control scrolls. Four or more entries, such as
        // GestureAction.entries, scroll sideways, while three or fewer stay fixed.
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

/**
 * A gesture's action; while it is "Open an app", a row below picks the app, listing the
 * installed apps when tapped. [onSet] takes the action and the app's package.
 */
@Composable
private fun GestureChoice(model: LauncherViewModel, title: String, action: GestureAction, app: String?, onSet: (GestureAction, String) -> Unit) {
    // Changing the action keeps the app chosen before, with null turned into "". Switching away
    // from "Open an app" and back therefore finds the earlier package still stored.
    Choice(title, GestureAction.entries, action) { onSet(it, app.orEmpty()) }
    // An early return is used: for any other action, no app row and no collection of apps takes
    // place.
    if (action != GestureAction.OPEN_APP) return
    // The installed apps are collected only while this row is visible and the lifecycle is
    // started.
    val apps by model.launcherApps.collectAsStateWithLifecycle()
    // picking is local to this row, so each gesture's list opens on its own.
    var picking by remember { mutableStateOf(false) }
    SettingsCard {
        // The summary is the label of the first app whose package equals the stored one. With no
        // match, for example when the package is not installed or is "", there is no summary.
        SettingsRow(
            title = stringResource(R.string.gesture_choose_app),
            summary = apps.firstOrNull { it.packageName == app }?.label,
            onClick = { picking = !picking },
        )
        // The list is narrowed to one row per package, keeping the first entry of each. Picking an
        // app stores the current action with its package and closes the list.
        if (picking) apps.distinctBy { it.packageName }.forEach { a ->
            SettingsRow(title = a.label, onClick = { onSet(action, a.packageName); picking = false })
        }
    }
}

/** A slider over [range]; the value is written once the drag ends, not on every step. */
@Composable
private fun SliderRow(title: String, value: Float, range: ClosedFloatingPointRange<Float>, onChange: (Float) -> Unit) {
    // The slider keeps its own position while dragging. remember(value) resets it whenever the
    // stored value changes, and coerceIn keeps it inside range: a stored 3.0 on a 0..1 slider
    // starts at 1.0.
    var current by remember(value) { mutableFloatStateOf(value.coerceIn(range)) }
    SettingsCard {
        // The summary shows the live position to two decimals, using the default locale, so some
        // locales show a comma. Hour sliders read like "21.00".
        SettingsRow(title = title, summary = "%.2f".format(current))
        // The slider only updates current while dragging. onChange runs once, when
        // onValueChangeFinished fires, and hands over the final position. Callers that need whole
        // numbers round it, so 21.4 is stored as 21.
        Slider(
            value = current,
            onValueChange = { current = it },
            valueRange = range,
            onValueChangeFinished = { onChange(current) },
            modifier = Modifier.padding(horizontal = KoreTheme.dimens.spaceLg),
        )
    }
}

/**
 * A card with one clickable row and a chevron. It serves both for navigation and for one-shot
 * actions.
 */
@Composable
private fun ActionRow(title: String, summary: String? = null, onClick: () -> Unit) {
    SettingsCard { SettingsRow(title = title, summary = summary, onClick = onClick, trailing = { GestureChevron() }) }
}

/** The colours a text-colour row offers: 0 follows the theme. */
private val TEXT_COLORS = listOf(0L to R.string.text_color_auto, 0xFFFFFFFF to R.string.text_color_white, 0xFF000000 to R.string.text_color_black)

/**
 * The options are ARGB values as Long. 0 means the colour follows the theme, and the other entries
 * are opaque white and black.
 */
@Composable
private fun ColorChoice(title: String, argb: Long, onSelect: (Long) -> Unit) {
    SettingsCard {
        Text(title, style = KoreTheme.typography.body, color = KoreTheme.colors.onSurface, modifier = Modifier.padding(KoreTheme.dimens.spaceLg))
        // Each option's label is found by matching its value in TEXT_COLORS. The options come from
        // that same list, so the lookup always finds an entry.
        KoreSegmented(
            options = TEXT_COLORS.map { it.first },
            selected = argb,
            label = { v -> stringResource(TEXT_COLORS.first { it.first == v }.second) },
            onSelected = onSelect,
            modifier = Modifier.padding(KoreTheme.dimens.spaceMd),
        )
    }
}

/** The rows of one section, each showing a stored setting and writing it through [model]. */
@Composable
private fun SectionRows(route: String, model: LauncherViewModel, s: LauncherSettings, open: (String) -> Unit) {
    // The context is used for the home-settings intent and for the toasts in this section.
    val context = LocalContext.current
    // The scope is used to launch the setters that this code only calls inside scope.launch:
    // minimal home, grid columns and grid rows. It is cancelled when these rows leave the
    // composition.
    val scope = rememberCoroutineScope()
    // Routes with no branch here draw an empty page under their title.
    when (route) {
        "default" -> ActionRow(stringResource(R.string.settings_default_action)) {
            // ACTION_HOME_SETTINGS opens the system screen for choosing the home app.
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from whatever Context the composition
            // provides.
            context.startActivity(Intent(Settings.ACTION_HOME_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        "language" -> SettingsCard {
            // One row per language in AppLanguages.all, titled in that language's own name. A
            // check mark appears as the summary on the entry whose tag equals the stored
            // appLanguage.
            AppLanguages.all.forEach { lang ->
                SettingsRow(
                    title = lang.nativeName,
                    summary = if (lang.tag == s.appLanguage) "✓" else null,
                    onClick = { model.setAppLanguage(lang.tag) },
                )
            }
        }
        "appearance" -> {
            // Choosing SCHEDULED reveals the two hour sliders below on the next recomposition.
            Choice(stringResource(R.string.settings_theme), ThemeMode.entries, s.themeMode, model::setThemeMode)
            if (s.themeMode == ThemeMode.SCHEDULED) {
                // Hours run from 0 to 23 and are rounded when the drag ends. A start of 21 and an
                // end of 6 are stored as whole numbers.
                SliderRow(stringResource(R.string.settings_theme_schedule_start), s.scheduleDarkStart.toFloat(), 0f..23f) { model.setScheduleDarkStart(it.roundToInt()) }
                SliderRow(stringResource(R.string.settings_theme_schedule_end), s.scheduleDarkEnd.toFloat(), 0f..23f) { model.setScheduleDarkEnd(it.roundToInt()) }
            }
            Choice(stringResource(R.string.settings_accent), AccentChoice.entries, s.accent, model::setAccent)
            Toggle(stringResource(R.string.settings_dynamic_color), s.dynamicColor, model::setDynamicColor)
            // The performance choice is not stored as such; it is derived from two stored fields.
            // The first entry whose mode and flatSurfaces both match is selected, and FULL is
            // shown when no entry matches.
            Choice(stringResource(R.string.perf_mode_title), PerformanceChoice.entries, PerformanceChoice.entries.firstOrNull {
                it.mode == s.performanceMode && it.flatSurfaces == s.flatSurfaces
            } ?: PerformanceChoice.FULL, model::setPerformanceChoice)
            Choice(stringResource(R.string.blur_style_title), BlurStyle.entries, s.blurStyle, model::setBlurStyle)
            // Blur intensity and glass opacity are fractions from 0 to 1, written once the drag
            // ends.
            SliderRow(stringResource(R.string.blur_intensity_title), s.blurIntensity, 0f..1f, model::setBlurIntensity)
            SliderRow(stringResource(R.string.glass_opacity_title), s.glassOpacity, 0f..1f, model::setGlassOpacity)
            // This toggle writes flatSurfaces directly, which is one of the two fields the
            // performance choice above is derived from.
            Toggle(stringResource(R.string.flat_surfaces_title), s.flatSurfaces, model::setFlatSurfaces)
            Toggle(stringResource(R.string.blur_scroll_edges_title), s.blurScrollEdges, model::setBlurScrollEdges)
            Toggle(stringResource(R.string.settings_tooltip_frosted), s.tooltipFrosted, model::setTooltipFrosted)
            Toggle(stringResource(R.string.liquid_glass_title), s.liquidGlassEnabled, model::setLiquidGlass)
            // The three liquid-glass sliders only show while liquid glass is enabled; each runs
            // from 0 to 1.
            if (s.liquidGlassEnabled) {
                SliderRow(stringResource(R.string.liquid_glass_blur), s.liquidGlassBlur, 0f..1f, model::setLiquidGlassBlur)
                SliderRow(stringResource(R.string.liquid_glass_tint), s.liquidGlassTint, 0f..1f, model::setLiquidGlassTint)
                SliderRow(stringResource(R.string.liquid_glass_reflection), s.liquidGlassReflection, 0f..1f, model::setLiquidGlassReflection)
            }
        }
        "themes" -> {
            // ── themes ── the full-screen theme, studio and share screens open over home.
            ActionRow(stringResource(R.string.theme_title)) { model.requestNav(NAV_THEME) }
            // Requests such as these ask the model to navigate with a route constant. The screen
            // for that route is not drawn by this file.
            ActionRow(stringResource(R.string.hint_theme_studio_title)) { model.requestNav(NAV_THEME_STUDIO) }
            ActionRow(stringResource(R.string.hint_widget_studio_title)) { model.requestNav(MainActivity.NAV_WIDGET_STUDIO) }
            ActionRow(stringResource(R.string.share_home_title)) { model.requestNav(NAV_SHARE_HOME) }
            // A picked theme file goes to importKoreThemeResult. Its callback reports success or
            // failure, which is shown as a short toast. Cancelling returns null and does nothing.
            val theme = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
                if (uri != null) model.importKoreThemeResult(uri) { ok -> say(context, if (ok) context.getString(R.string.theme_applied) else context.getString(R.string.theme_import_failed)) }
            }
            // The picker accepts files typed as JSON or as generic binary data.
            ActionRow(stringResource(R.string.theme_import)) { theme.launch(arrayOf("application/json", "application/octet-stream")) }
            // This toggle stores iconRainOnApply.
            Toggle(stringResource(R.string.settings_icon_rain_title), s.iconRainOnApply, model::setIconRainOnApply)
        }
        "background" -> {
            // Unlike the document pickers, GetContent takes a single MIME type and returns the
            // chosen content Uri to importVideoBackground.
            val video = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
                if (uri != null) model.importVideoBackground(uri)
            }
            // The background type is stored on its own. The wallpaper and video rows below open
            // pickers without changing it.
            Choice(stringResource(R.string.settings_background), BackgroundType.entries, s.backgroundType, model::setBackgroundType)
            ActionRow(stringResource(R.string.settings_builtin_wallpapers)) { model.requestNav(NAV_WALLPAPER) }
            ActionRow(stringResource(R.string.settings_pick_video)) { video.launch("video/*") }
            // Dim and blur run from 0 to 1.
            SliderRow(stringResource(R.string.settings_background_dim), s.backgroundDim, 0f..1f, model::setBackgroundDim)
            SliderRow(stringResource(R.string.settings_background_blur), s.backgroundBlur, 0f..1f, model::setBackgroundBlur)
            // Zoom runs from 1 to 2.5, so the wallpaper is never scaled below its own size.
            SliderRow(stringResource(R.string.settings_wallpaper_zoom), s.wallpaperZoom, 1f..2.5f, model::setWallpaperZoom)
            Toggle(stringResource(R.string.settings_parallax_title), s.wallpaperParallax, model::setWallpaperParallax)
            Toggle(stringResource(R.string.settings_breathing_title), s.wallpaperBreathing, model::setWallpaperBreathing)
            Toggle(stringResource(R.string.settings_unlock_zoom_title), s.wallpaperUnlockZoom, model::setWallpaperUnlockZoom)
            Toggle(stringResource(R.string.rain_effect_title), s.rainEffectEnabled, model::setRainEffect)
            // The ambient effect is a choice of its own, stored separately from the rain toggle
            // above it.
            Choice(stringResource(R.string.ambient_effect_title), AmbientEffect.entries, s.ambientEffect, model::setAmbientEffect)
        }
        "home" -> {
            // The minimal home is refused while the dashboard is on (setMinimalEnabled).
            Toggle(stringResource(R.string.settings_minimal), s.minimalEnabled) { scope.launch { model.setMinimalEnabled(it) } }
            // The bento and terminal toggles store their flags independently of the minimal toggle
            // above.
            Toggle(stringResource(R.string.settings_bento), s.bentoModeEnabled, model::setBentoMode)
            Toggle(stringResource(R.string.settings_terminal), s.terminalHomeEnabled, model::setTerminalHome)
            Toggle(stringResource(R.string.settings_show_labels), s.showLabels, model::setShowLabels)
            Toggle(stringResource(R.string.home_lock_title), s.homeLayoutLocked, model::setHomeLayoutLocked)
            // This setting is stored as pageDotsHidden inside s.chrome, so the toggle's checked
            // state means the dots are hidden.
            Toggle(stringResource(R.string.chrome_page_dots_title), s.chrome.pageDotsHidden, model::setPageDotsHidden)
            Toggle(stringResource(R.string.home_infinite_title), s.infiniteScroll, model::setInfiniteScroll)
            // There is a preset clock size and also a free scale from 0.6 to 2.5, and each is
            // stored separately.
            Choice(stringResource(R.string.clock_size), ClockSize.entries, s.clockSize, model::setClockSize)
            SliderRow(stringResource(R.string.clock_size_slider), s.clockScale, 0.6f..2.5f, model::setClockScale)
            Choice(stringResource(R.string.clock_hour_title), ClockHourFormat.entries, s.clockHourFormat, model::setClockHourFormat)
            Toggle(stringResource(R.string.clock_first_page_title), s.clockFirstPageOnly, model::setClockFirstPageOnly)
            // This scale, from 0.6 to 1.8, is stored separately from the clock scale above.
            SliderRow(stringResource(R.string.clock_widget_content_size), s.nativeClockScale, 0.6f..1.8f, model::setNativeClockScale)
            Toggle(stringResource(R.string.clock_remove_background), s.nativeClockRemoveBackground, model::setNativeClockRemoveBackground)
            // The dock image goes through the same GetContent picker pattern, handing the Uri to
            // importDockBackground.
            val dock = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
                if (uri != null) model.importDockBackground(uri)
            }
            // While an image is set, its summary says so. A null dockBackgroundImage gives no
            // summary.
            ActionRow(stringResource(R.string.dock_bg_image_title), s.dockBackgroundImage?.let { stringResource(R.string.dock_bg_image_set) }) { dock.launch("image/*") }
            // The remove row only exists while an image is set, and it calls clearDockBackground
            // directly.
            if (s.dockBackgroundImage != null) ActionRow(stringResource(R.string.dock_bg_image_remove), onClick = model::clearDockBackground)
            // The dock's own rows show while it is on.
            Toggle(stringResource(R.string.settings_dock), s.dockEnabled, model::setDockEnabled)
            // The rows below are composed only while dockEnabled is on. Turning the dock off hides
            // them without changing their stored values.
            if (s.dockEnabled) {
                Toggle(stringResource(R.string.dock_hidden_title), s.dockHidden, model::setDockHidden)
                Toggle(stringResource(R.string.dock_tabs_title), s.dockTabsEnabled, model::setDockTabs)
                Toggle(stringResource(R.string.settings_hide_dock_labels), s.dockLabelsHidden, model::setDockLabelsHidden)
                Toggle(stringResource(R.string.scrollable_dock_title), s.scrollableDock, model::setScrollableDock)
                Toggle(stringResource(R.string.smart_dock_title), s.smartDockEnabled, model::setSmartDock)
                Toggle(stringResource(R.string.dock_allapps_title), s.showAllAppsButton, model::setShowAllAppsButton)
                SliderRow(stringResource(R.string.settings_dock_opacity), s.dockOpacity, 0f..1f, model::setDockOpacity)
                SliderRow(stringResource(R.string.settings_dock_radius), s.dockCorner, 0f..1f, model::setDockCorner)
                // Width scale runs from 0.5 to 1 and height scale from 0.7 to 1.4.
                SliderRow(stringResource(R.string.settings_dock_width), s.dockWidthScale, 0.5f..1f, model::setDockWidthScale)
                SliderRow(stringResource(R.string.settings_dock_height), s.dockHeightScale, 0.7f..1.4f, model::setDockHeightScale)
                // Horizontal offset is from -1 to 1, centred at 0. Vertical offset is from 0 to 1.
                SliderRow(stringResource(R.string.settings_dock_pos_x), s.dockOffsetX, -1f..1f, model::setDockOffsetX)
                SliderRow(stringResource(R.string.settings_dock_pos_y), s.dockOffsetY, 0f..1f, model::setDockOffsetY)
            }
        }
        "layout" -> {
            // The column count runs from 3 to 6 and is rounded, so a drag ending at 4.6 stores 5.
            // The write is launched in scope.
            SliderRow(stringResource(R.string.settings_columns), s.gridColumns.toFloat(), 3f..6f) { scope.launch { model.setGridColumns(it.roundToInt()) } }
            // The row count runs from 4 to 7, rounded and written the same way as the columns.
            SliderRow(stringResource(R.string.settings_rows), s.gridRows.toFloat(), 4f..7f) { scope.launch { model.setGridRows(it.roundToInt()) } }
            Toggle(stringResource(R.string.icon_size_separate_title), s.separateIconSizes, model::setSeparateIconSizes)
            // While separate sizes are on, these home and drawer sliders appear here, and the
            // icons section hides its shared Icon size slider. Both run from 0.1 to 1.
            if (s.separateIconSizes) {
                SliderRow(stringResource(R.string.icon_size_home), s.homeIconScale, 0.1f..1f, model::setHomeIconScale)
                SliderRow(stringResource(R.string.icon_size_drawer), s.drawerIconScale, 0.1f..1f, model::setDrawerIconScale)
            }
        }
        "icons" -> {
            // Icon packs and custom icons open as screens of their own through requestNav.
            ActionRow(stringResource(R.string.theme_iconpacks_link_title)) { model.requestNav(NAV_ICONS) }
            ActionRow(stringResource(R.string.custom_icons_title)) { model.requestNav(NAV_CUSTOM_ICONS) }
            Choice(stringResource(R.string.settings_icon_shape), IconShape.entries, s.iconShape, model::setIconShape)
            // Separate home and drawer sizes (Layout) stand in for the shared one.
            if (!s.separateIconSizes) SliderRow(stringResource(R.string.settings_icon_size), s.iconScale, 0.1f..1f, model::setIconScale)
            // The icon-effects toggle only enables editing. The row below resets every edit
            // through resetIconFx, the same call the reset section makes.
            Toggle(stringResource(R.string.icon_editing_enable), s.iconFxEnabled, model::setIconFxEnabled)
            ActionRow(stringResource(R.string.icon_editing_reset_all), onClick = model::resetIconFx)
            Choice(stringResource(R.string.icon_backdrop_title), IconBackdrop.entries, s.iconBackdrop, model::setIconBackdrop)
        }
        "icons2" -> {
            // Icon padding runs from 0 to 0.35.
            SliderRow(stringResource(R.string.icon_padding_title), s.iconPadding, 0f..0.35f, model::setIconPadding)
            Choice(stringResource(R.string.icon_label_pos_title), LabelPosition.entries, s.labelPosition, model::setLabelPosition)
            Choice(stringResource(R.string.kore_icons_title), KoreIconStyle.entries, s.koreIconStyle, model::setKoreIconStyle)
            // The themed, grayscale and liquid icon flags are three separate toggles, each stored
            // on its own.
            Toggle(stringResource(R.string.icon_themed_title), s.themedIcons, model::setThemedIcons)
            Toggle(stringResource(R.string.icon_grayscale_title), s.grayscaleIcons, model::setGrayscaleIcons)
            Toggle(stringResource(R.string.icon_liquid_title), s.liquidIcons, model::setLiquidIcons)
        }
        "text_colors" -> {
            // Each text colour row stores its own ARGB value. 0 means automatic and follows the
            // theme.
            ColorChoice(stringResource(R.string.settings_text_home), s.homeLabelColorArgb, model::setHomeLabelColor)
            ColorChoice(stringResource(R.string.settings_text_drawer), s.drawerLabelColorArgb, model::setDrawerLabelColor)
            ColorChoice(stringResource(R.string.settings_text_widget), s.widgetTextColorArgb, model::setWidgetTextColor)
            ColorChoice(stringResource(R.string.icon_badge_color_title), s.badgeColorArgb, model::setBadgeColor)
        }
        "drawer" -> {
            // The drawer image uses a GetContent picker and hands the Uri to
            // importDrawerBackground.
            val image = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
                if (uri != null) model.importDrawerBackground(uri)
            }
            // Off, every app is placed on home (drawerless); a locked home layout can't take them.
            SettingsCard {
                // The summary switches to the locked text while the home layout is locked. The
                // switch itself is disabled then, so drawerEnabled cannot be changed until the
                // lock is off.
                SettingsRow(
                    title = stringResource(R.string.drawer_enabled_title),
                    summary = stringResource(if (s.homeLayoutLocked) R.string.drawer_enabled_locked else R.string.drawer_enabled_summary),
                    trailing = { KoreToggle(s.drawerEnabled, model::setDrawerEnabled, enabled = !s.homeLayoutLocked) },
                )
            }
            // The drawer's layout and style are separate enum choices, each with its own setter.
            Choice(stringResource(R.string.settings_drawer_layout), DrawerLayout.entries, s.drawerLayout, model::setDrawerLayout)
            Choice(stringResource(R.string.settings_drawer_style), DrawerStyle.entries, s.drawerStyle, model::setDrawerStyle)
            Toggle(stringResource(R.string.fade_drawer_title), s.fadeDrawerOpen, model::setFadeDrawerOpen)
            Toggle(stringResource(R.string.settings_pixel_drawer_title), s.pixelDrawer, model::setPixelDrawer)
            // The Pixel layout toggle only shows while the Pixel drawer is on.
            if (s.pixelDrawer) Toggle(stringResource(R.string.settings_pixel_layout_title), s.pixelDrawerLayout, model::setPixelDrawerLayout)
            Choice(stringResource(R.string.drawer_sort_title), DrawerSort.entries, s.drawerSort, model::setDrawerSort)
            Choice(stringResource(R.string.drawer_view_title), DrawerViewMode.entries, s.drawerViewMode, model::setDrawerViewMode)
            Choice(stringResource(R.string.drawer_scroll_title), DrawerScrollMode.entries, s.drawerScrollMode, model::setDrawerScrollMode)
            Choice(stringResource(R.string.settings_drawer_anim_title), DrawerAnimation.entries, s.drawerAnimation, model::setDrawerAnimation)
            Choice(stringResource(R.string.drawer_searchpos_title), SearchBarPosition.entries, s.searchBarPosition, model::setSearchBarPosition)
            // This row reuses the general Background title, but it stores drawerBackgroundMode.
            Choice(stringResource(R.string.settings_background), DrawerBackgroundMode.entries, s.drawerBackgroundMode, model::setDrawerBackgroundMode)
            ActionRow(stringResource(R.string.settings_pick_wallpaper)) { image.launch("image/*") }
            // Drawer blur runs from 0 to 1.
            SliderRow(stringResource(R.string.drawer_blur_title), s.drawerBlur, 0f..1f, model::setDrawerBlur)
            Toggle(stringResource(R.string.drawer_tabs_title), s.drawerTabsEnabled, model::setDrawerTabsEnabled)
            Toggle(stringResource(R.string.drawer_haptic_title), s.drawerHaptics, model::setDrawerHaptics)
            Toggle(stringResource(R.string.settings_drawer_wake_title), s.drawerWake, model::setDrawerWake)
            Toggle(stringResource(R.string.settings_drawer_depth_title), s.drawerDepthLayers, model::setDrawerDepthLayers)
            Toggle(stringResource(R.string.settings_drawer_tabslam_title), s.drawerTabSlam, model::setDrawerTabSlam)
            // This setting is stored as searchIconHidden inside s.chrome, so the toggle's checked
            // state means the search icon is hidden.
            Toggle(stringResource(R.string.chrome_search_icon_title), s.chrome.searchIconHidden, model::setSearchIconHidden)
            // Search covers contacts and media only once their access is granted.
            val access = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}
            // The permissions come from the search engine's requiredPermissions. The launcher's
            // result callback is empty, so nothing on this page changes when they are granted or
            // refused.
            ActionRow(stringResource(R.string.search_access_title)) { access.launch(model.app.searchEngine.requiredPermissions()) }
            // Clearing recent searches is a one-shot call with no confirmation step.
            ActionRow(stringResource(R.string.search_clear_recents), onClick = model::clearRecentSearches)
        }
        "apps" -> {
            // These two toggles store newAppsToHome and agendaMusicCard.
            Toggle(stringResource(R.string.home_newapps_title), s.newAppsToHome, model::setNewAppsToHome)
            Toggle(stringResource(R.string.agenda_card_music), s.agendaMusicCard, model::setAgendaMusicCard)
            // A null preferred app becomes "", which matches no package, so no row gets the check
            // mark.
            MusicAppRows(model, s.preferredMusicApp.orEmpty())
        }
        "widget" -> {
            Toggle(stringResource(R.string.widget_style_blur), s.widgetBlurEnabled, model::setWidgetBlurEnabled)
            // Widget opacity starts at 0.35 rather than 0, so it cannot be set below that.
            SliderRow(stringResource(R.string.widget_style_opacity), s.widgetOpacity, 0.35f..1f, model::setWidgetOpacity)
            SliderRow(stringResource(R.string.widget_style_corner), s.widgetCorner, 0f..1f, model::setWidgetCorner)
            Toggle(stringResource(R.string.widget_style_mono), s.widgetMonochrome, model::setWidgetMonochrome)
            Toggle(stringResource(R.string.widget_style_detail), s.widgetShowDetail, model::setWidgetShowDetail)
            Toggle(stringResource(R.string.settings_lock_widgets), s.lockWidgets, model::setLockWidgets)
            Toggle(stringResource(R.string.snap_to_grid), s.snapToGrid, model::setSnapToGrid)
        }
        "weather" -> Toggle(stringResource(R.string.settings_weather_icons_title), s.weatherIcons, model::setWeatherIcons)
        "appopen" -> {
            // Each of these animation choices stores its own enum through its own setter.
            Choice(stringResource(R.string.app_open_title), AppOpenAnimation.entries, s.appOpenAnimation, model::setAppOpenAnimation)
            Choice(stringResource(R.string.settings_removal_anim_title), RemovalAnimation.entries, s.removalAnimation, model::setRemovalAnimation)
            Choice(stringResource(R.string.settings_folder_anim_title), FolderAnimation.entries, s.folderAnimation, model::setFolderAnimation)
            Choice(stringResource(R.string.settings_folder_open), FolderOpenStyle.entries, s.folderOpenStyle, model::setFolderOpenStyle)
            Choice(stringResource(R.string.settings_swap_anim_title), SwapAnimation.entries, s.swapAnimation, model::setSwapAnimation)
            // The page-transition picker is a gallery drawn by PageTransitionGallery. It receives
            // the stored value and the setter.
            PageTransitionGallery(selected = s.pageTransition, onSelect = model::setPageTransition)
            // Each effect below is an independent on/off flag, stored on its own.
            Toggle(stringResource(R.string.settings_gravity_well_title), s.gravityWell, model::setGravityWell)
            Toggle(stringResource(R.string.settings_neon_trail_title), s.neonDragTrail, model::setNeonDragTrail)
            Toggle(stringResource(R.string.settings_seismic_title), s.tapSeismicWave, model::setTapSeismicWave)
            Toggle(stringResource(R.string.settings_quantum_title), s.quantumTunnel, model::setQuantumTunnel)
            Toggle(stringResource(R.string.settings_dust_title), s.unusedDust, model::setUnusedDust)
            Toggle(stringResource(R.string.settings_fracture_title), s.forceStopFracture, model::setForceStopFracture)
            Toggle(stringResource(R.string.settings_constellation_title), s.constellationIdle, model::setConstellationIdle)
            Toggle(stringResource(R.string.settings_idle_shimmer_title), s.idleShimmer, model::setIdleShimmer)
            Toggle(stringResource(R.string.settings_dock_magnify_title), s.dockMagnify, model::setDockMagnify)
        }
        "gestures" -> {
            // Double tap uses a plain Choice, so it has no app row. Each gesture after it can
            // point to an app.
            Choice(stringResource(R.string.home_doubletap_title), DoubleTapAction.entries, s.doubleTapAction, model::setDoubleTapAction)
            // Each finger gesture passes its stored action and app to GestureChoice. Its setter
            // receives the chosen action and package together.
            GestureChoice(model, stringResource(R.string.gesture_two_finger_title), s.twoFingerSwipeAction, s.twoFingerSwipeApp, model::setTwoFingerSwipe)
            GestureChoice(model, stringResource(R.string.gesture_three_finger_title), s.threeFingerSwipeAction, s.threeFingerSwipeApp, model::setThreeFingerSwipe)
            GestureChoice(model, stringResource(R.string.gesture_notch_tap_title), s.notchTapAction, s.notchTapApp, model::setNotchTap)
            GestureChoice(model, stringResource(R.string.gesture_two_hold_title), s.twoFingerHoldAction, s.twoFingerHoldApp, model::setTwoFingerHold)
            GestureChoice(model, stringResource(R.string.gesture_three_hold_title), s.threeFingerHoldAction, s.threeFingerHoldApp, model::setThreeFingerHold)
            // Swipe-down has an on/off flag, a covered area from 0.1 to 1, and a sensitivity from
            // 0 to 1.
            Toggle(stringResource(R.string.settings_swipe_down), s.swipeDownEnabled, model::setSwipeDownEnabled)
            SliderRow(stringResource(R.string.settings_swipe_down_area), s.swipeDownArea, 0.1f..1f, model::setSwipeDownArea)
            SliderRow(stringResource(R.string.settings_swipe_down_sensitivity), s.swipeDownSensitivity, 0f..1f, model::setSwipeDownSensitivity)
            // A swipe on a folder icon, one action a direction.
            val folderSwipe = SetFolderSwipeRef(model)
            // This card is only a heading with a summary for the four folder directions below; it
            // has no click handler.
            SettingsCard {
                SettingsRow(title = stringResource(R.string.gesture_folder_title), summary = stringResource(R.string.gesture_folder_summary))
            }
            // The four folder swipes share one setter. Each adapts it by passing its direction
            // name, "up", "down", "left" or "right", before the action and the package.
            GestureChoice(model, stringResource(R.string.gesture_folder_up), s.folderSwipeUpAction, s.folderSwipeUpApp) { a, app -> folderSwipe("up", a, app) }
            GestureChoice(model, stringResource(R.string.gesture_folder_down), s.folderSwipeDownAction, s.folderSwipeDownApp) { a, app -> folderSwipe("down", a, app) }
            GestureChoice(model, stringResource(R.string.gesture_folder_left), s.folderSwipeLeftAction, s.folderSwipeLeftApp) { a, app -> folderSwipe("left", a, app) }
            GestureChoice(model, stringResource(R.string.gesture_folder_right), s.folderSwipeRightAction, s.folderSwipeRightApp) { a, app -> folderSwipe("right", a, app) }
        }
        "control_center" -> {
            // The control centre has an on/off flag and a separate choice of gesture.
            Toggle(stringResource(R.string.control_center_enable_title), s.controlCenterEnabled, model::setControlCenterEnabled)
            Choice(stringResource(R.string.control_center_gesture_title), ControlCenterGesture.entries, s.controlCenterGesture, model::setControlCenterGesture)
        }
        "island" -> {
            Toggle(stringResource(R.string.island_title), s.dynamicIslandEnabled, model::setDynamicIslandEnabled)
            Choice(stringResource(R.string.island_animation), IslandAnimation.entries, s.islandAnimation, model::setIslandAnimation)
            Toggle(stringResource(R.string.island_autohide_title), s.islandAutoHide, model::setIslandAutoHide)
            Toggle(stringResource(R.string.island_frosted_title), s.islandFrosted, model::setIslandFrosted)
            Toggle(stringResource(R.string.island_notch_title), s.islandNotchMode, model::setIslandNotchMode)
            // Island size runs from 0.7 to 1.3, while width and height each run from 0.7 to 1.6.
            SliderRow(stringResource(R.string.island_size), s.islandScale, 0.7f..1.3f, model::setIslandScale)
            SliderRow(stringResource(R.string.island_width), s.islandWidthScale, 0.7f..1.6f, model::setIslandWidthScale)
            SliderRow(stringResource(R.string.island_height), s.islandHeightScale, 0.7f..1.6f, model::setIslandHeightScale)
            // The preview opens a screen of its own through NAV_ISLAND.
            ActionRow(stringResource(R.string.island_preview_hint)) { model.requestNav(NAV_ISLAND) }
        }
        "notifications" -> {
            // Badges have an on/off flag and a style choice. The badge colour is set in the text
            // colours section.
            Toggle(stringResource(R.string.settings_badges), s.badgesEnabled, model::setBadgesEnabled)
            Choice(stringResource(R.string.settings_badge_style), BadgeStyle.entries, s.badgeStyle, model::setBadgeStyle)
            // The status-bar controls are drawn by StatusBarSettingsScreen, which is embedded
            // inside this section's page. Each of its callbacks is wired straight to a model
            // setter.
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
            Toggle(stringResource(R.string.settings_dashboard), s.dashboardEnabled, model::setDashboardEnabled)
            // All four dashboard cards go through the one setDashCard setter, each named by its
            // string key.
            Toggle(stringResource(R.string.dash_summary), s.dashCardSummary) { model.setDashCard("summary", it) }
            Toggle(stringResource(R.string.dash_quote), s.dashCardQuote) { model.setDashCard("quote", it) }
            Toggle(stringResource(R.string.dash_now_playing), s.dashCardNowPlaying) { model.setDashCard("now_playing", it) }
            Toggle(stringResource(R.string.dash_countdowns), s.dashCardCountdown) { model.setDashCard("countdown", it) }
            Toggle(stringResource(R.string.focus_title), s.focusModeEnabled, model::setFocusModeEnabled)
            // The focus and pairs rows show a subtitle and open their own screens through
            // requestNav.
            ActionRow(stringResource(R.string.focus_pick_apps), stringResource(R.string.focus_subtitle)) { model.requestNav(NAV_FOCUS) }
            ActionRow(stringResource(R.string.pairs_title), stringResource(R.string.pairs_subtitle)) { model.requestNav(NAV_APP_PAIRS) }
            Toggle(stringResource(R.string.settings_zen), s.zenModeEnabled, model::setZenModeEnabled)
            // The intelligence switch hands each flip to the setter that SetCoreIntelligenceRef
            // builds from model.
            Toggle(stringResource(R.string.intelligence_enable_title), s.coreIntelligenceEnabled, SetCoreIntelligenceRef(model))
            // The assistant's key is shown only as set or not.
            TextRow(stringResource(R.string.intelligence_ai_title), s.aiApiKey, SetAiApiKeyRef(model), summary = s.aiApiKey.ifBlank { null }?.let { stringResource(R.string.intelligence_ai_key_saved) }, maxLength = 200)
        }
        "backup" -> BackupRows(model)
        "reset" -> {
            // The reset section shows the tutorial content with a hint reset, the icon-effects
            // reset, and one undo row per recent change.
            TutorialsContent(onResetHints = model::resetHints)
            ActionRow(stringResource(R.string.icon_editing_reset_all), onClick = model::resetIconFx)
            // Recent changes are collected from the model. The list of undo rows therefore changes
            // as changes are made or undone.
            val changes by model.recentChanges.collectAsStateWithLifecycle()
            // Each row's title is built from a format string and the change's label. Tapping it
            // passes that change to undoChange.
            changes.forEach { change -> ActionRow(stringResource(R.string.settings_changed_undo, change.label)) { model.undoChange(change) } }
        }
    }
}

/** The installed music apps; the one picked opens first from the music cards. */
@Composable
private fun MusicAppRows(model: LauncherViewModel, selected: String) {
    // The apps are collected only while these rows are visible and the lifecycle is started.
    val apps by model.launcherApps.collectAsStateWithLifecycle()
    // Only apps whose category equals ApplicationInfo.CATEGORY_AUDIO are listed, one row per
    // package, keeping the first entry for each.
    val music = apps.filter { it.category == ApplicationInfo.CATEGORY_AUDIO }.distinctBy { it.packageName }
    // With no audio apps, the section draws no music card at all.
    if (music.isEmpty()) return
    SettingsCard {
        SettingsRow(title = stringResource(R.string.settings_music_app_title))
        // A check mark marks the stored package. Tapping a row stores that package through the
        // setter built from model.
        music.forEach { app ->
            SettingsRow(
                title = app.label,
                summary = if (app.packageName == selected) "✓" else null,
                onClick = { PreferredMusicAppSetter(model)(app.packageName) },
            )
        }
    }
}

/**
 * Every result message in this file goes through this short toast.
 */
private fun say(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

/**
 * Backup rows: export writes a Kore backup to a document the user creates; restore reads a picked
 * backup, asks which parts to take back, then restores them; a backup of another launcher places
 * its apps on home.
 */
@Composable
private fun BackupRows(model: LauncherViewModel) {
    // The context is used to read message strings and to show toasts from the picker callbacks.
    val context = LocalContext.current
    // A non-null preview is what opens the restore dialog. It is remembered, so the dialog
    // survives recomposition while the user chooses.
    var preview by remember { mutableStateOf<BackupPreview?>(null) }
    // Export creates a new JSON document. The model writes the backup to it and reports success or
    // failure as a toast.
    val export = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri: Uri? ->
        if (uri != null) model.exportBackupAction(uri) { ok -> say(context, if (ok) context.getString(R.string.backup_done) else context.getString(R.string.backup_failed)) }
    }
    val restore = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) model.inspectBackupFlow(uri) { found -> if (found == null) say(context, context.getString(R.string.backup_not_kore)) else preview = found }
    }
    // A backup from another launcher bypasses the preview. Its import report's summary is shown as
    // the toast.
    val other = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) model.importLauncherBackupFlow(uri) { report -> say(context, report.summary) }
    }
    // The create-document picker suggests "kore-backup.json" as the file name, and the user can
    // change it.
    ActionRow(stringResource(R.string.backup_export_title)) { export.launch("kore-backup.json") }
    // The restore picker accepts JSON or generic binary files, like the theme import.
    ActionRow(stringResource(R.string.restore_preview_title)) { restore.launch(arrayOf("application/json", "application/octet-stream")) }
    // Other launchers export XML, JSON, databases or zips, so any file may be picked.
    ActionRow(stringResource(R.string.launcher_import_title)) { other.launch(arrayOf("*/*")) }
    // The dialog shows while a preview is held. Confirm clears the preview first, so the dialog
    // closes before the restore finishes. The settings, home and files choices are then passed in
    // the order restoreBackupOk takes them, after the backup's Uri.
    preview?.let { found ->
        BackupRestoreDialog(
            preview = found,
            onConfirm = { settings, home, files ->
                preview = null
                model.restoreBackupOk(found.uri, files, settings, home) { ok, wallpaperMissing ->
                    say(
                        context,
                        when {
                            // Failure is checked first, so a failed restore never reports the
                            // wallpaper message.
                            !ok -> context.getString(R.string.backup_restore_failed)
                            // After a successful restore with the wallpaper missing, the toast
                            // asks the user to choose the wallpaper again.
                            wallpaperMissing -> context.getString(R.string.backup_restored_wallpaper_reselect)
                            else -> context.getString(R.string.backup_restored)
                        },
                    )
                }
            },
            onDismiss = { preview = null },
        )
    }
}
