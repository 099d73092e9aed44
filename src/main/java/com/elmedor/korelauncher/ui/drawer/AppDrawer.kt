package com.elmedor.korelauncher.ui.drawer

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.DrawerTab
import com.elmedor.korelauncher.data.settings.DrawerLayout
import com.elmedor.korelauncher.data.settings.DrawerScrollMode
import com.elmedor.korelauncher.data.settings.DrawerSort
import com.elmedor.korelauncher.data.settings.DrawerViewMode
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.settings.SearchBarPosition
import com.elmedor.korelauncher.ui.AppsUiState
import com.elmedor.korelauncher.ui.CategoryRailSetter
import com.elmedor.korelauncher.ui.DismissDrawerBannerAction
import com.elmedor.korelauncher.ui.LauncherViewModel
import com.elmedor.korelauncher.ui.components.KoreAppIconImage
import com.elmedor.korelauncher.ui.components.KoreDialog
import com.elmedor.korelauncher.ui.components.KoreIconButton
import com.elmedor.korelauncher.ui.components.KorePrimaryButton
import com.elmedor.korelauncher.ui.components.KoreSearchBar
import com.elmedor.korelauncher.ui.components.KoreSecondaryButton
import com.elmedor.korelauncher.ui.components.KoreTextInput
import com.elmedor.korelauncher.ui.components.LocalIconOverrides
import com.elmedor.korelauncher.ui.settings.SettingsUiState
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.EyeOff
import compose.icons.tablericons.Home
import compose.icons.tablericons.InfoCircle
import compose.icons.tablericons.LayoutBottombar
import compose.icons.tablericons.Lock
import compose.icons.tablericons.LockOpen
import compose.icons.tablericons.Pencil
import compose.icons.tablericons.Photo
import compose.icons.tablericons.Pin
import compose.icons.tablericons.Refresh
import compose.icons.tablericons.Trash
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * The app drawer: the search bar (at the top or bottom, as set), the tab strip when tabs are on,
 * and the apps in the chosen layout: Kore's grid or list with its A–Z rail, the App Library, or
 * the category list or dock. While a query is typed, the unified search results stand in for the
 * apps. A tap launches; a long press opens the app's menu. Only the focus apps show while focus
 * mode is on. An app dragged out of the grid goes to home and the drawer closes ([onClose]).
 * [onOpenHiddenApps] opens Hidden apps.
 */
@Composable
fun AppDrawer(
    model: LauncherViewModel,
    settings: LauncherSettings,
    onOpenHiddenApps: () -> Unit,
    modifier: Modifier = Modifier,
    onClose: () -> Unit = {},
) {
    val state by model.appsState.collectAsStateWithLifecycle()
    val query by model.searchQuery.collectAsStateWithLifecycle()
    val results by model.searchResults.collectAsStateWithLifecycle()
    val tabs by model.drawerTabs.collectAsStateWithLifecycle()
    val allApps by model.launcherApps.collectAsStateWithLifecycle()
    val focusPending by model.searchFocusPending.collectAsStateWithLifecycle()
    val focusKeys by model.focusApps.collectAsStateWithLifecycle()
    var selectedTab by rememberSaveable { mutableStateOf<String?>(null) }
    var menu by remember { mutableStateOf<DrawerMenuRequest?>(null) }
    // The app a grid cell holds pressed: its menu shows until a drag lifts the app.
    val pressedApp = remember { mutableStateOf<AppInfo?>(null) }
    // The tab being edited; a tab with an empty id stands for a new one.
    var editingTab by remember { mutableStateOf<DrawerTab?>(null) }
    // Tab slam: a picked tab's apps drop away, then slam back up to the top (1 = dropped).
    val slam = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()

    val sorted = (state as? AppsUiState.Success)?.apps.orEmpty()
    // Keyed on the focus apps and settings so a change there filters again.
    val apps = remember(sorted, focusKeys, settings) { model.focusFilter(sorted) }
    val tab = tabs.firstOrNull { it.id == selectedTab }
    val shown = if (tab == null) apps else apps.filter { it.key in tab.appKeys }
    val onClick: (AppInfo) -> Unit = { model.launchApp(it) }
    val onLongClick: (AppInfo, Offset) -> Unit = { app, at -> menu = DrawerMenuRequest(app, at) }
    val onDropOnHome: (AppInfo) -> Unit = { app ->
        model.pinApp(app)
        onClose()
    }
    // A drag orders only the apps shown (a tab, focus mode); the rest keep their places.
    val onReorder: (List<String>) -> Unit = { keys ->
        val moved = keys.toSet()
        val next = keys.iterator()
        model.setDrawerOrder(sorted.map { if (it.key in moved && next.hasNext()) next.next() else it.key })
        if (settings.drawerSort != DrawerSort.CUSTOM) model.setDrawerSort(DrawerSort.CUSTOM)
    }

    val searchBar = @Composable {
        KoreSearchBar(
            query = query,
            onQueryChange = model::onSearchQueryChange,
            modifier = Modifier.fillMaxWidth().padding(KoreTheme.dimens.spaceMd),
            requestFocus = focusPending,
            onFocusConsumed = model::consumeSearchFocus,
            trailing = {
                val hiddenApps = stringResource(R.string.settings_hidden_apps)
                KoreIconButton(onClick = onOpenHiddenApps, contentDescription = hiddenApps) {
                    Icon(TablerIcons.EyeOff, contentDescription = null, tint = KoreTheme.colors.onSurface)
                }
            },
        )
    }

    Column(modifier.fillMaxSize()) {
        if (settings.searchBarPosition == SearchBarPosition.TOP) searchBar()
        if (settings.drawerTabsEnabled && query.isBlank()) {
            DrawerTabsBar(
                tabs = tabs,
                selectedId = tab?.id,
                onSelect = {
                    selectedTab = it
                    if (settings.drawerTabSlam) scope.launch { slam.snapTo(1f); slam.animateTo(0f, spring(0.45f, 700f)) }
                },
                onAddTab = { editingTab = DrawerTab("", "", emptyList()) },
                onEditTab = { editingTab = it },
                counts = tabs.associate { t -> t.id to apps.count { it.key in t.appKeys } } + (null to apps.size),
            )
        }
        // The one-time notices: on the first open, that the drawer's style and layout can be
        // changed; after a few opens, whether to have its haptics. Either answer ends each for good.
        if (!settings.drawerBannerSeen) {
            DrawerNotice(
                R.string.drawer_banner_title, R.string.drawer_banner_body, R.string.drawer_banner_enable, R.string.drawer_banner_dismiss,
                onConfirm = {
                    model.dismissDrawerBanner()
                    SettingsUiState.getActiveRoute().value = "drawer"
                    model.requestNav(MainActivity.NAV_SETTINGS)
                },
                onDismiss = DismissDrawerBannerAction(model),
            )
        } else if (!settings.drawerHapticPromptDone && settings.drawerOpenCount >= DRAWER_HAPTIC_PROMPT_OPENS) {
            DrawerNotice(
                R.string.drawer_haptic_prompt_title, R.string.drawer_haptic_prompt_body,
                R.string.drawer_haptic_prompt_keep, R.string.drawer_haptic_prompt_off,
                onConfirm = { model.resolveDrawerHapticPrompt(true) },
                onDismiss = { model.resolveDrawerHapticPrompt(false) },
            )
        }
        Box(Modifier.weight(1f).fillMaxWidth().graphicsLayer { translationY = slam.value * TAB_SLAM_DROP.toPx() }) {
            when {
                query.isNotBlank() -> SearchResultsList(
                    results = results,
                    sectionOf = model.app.searchEngine::sectionOf,
                    onResultClick = model::openSearchResult,
                    onAppLongClick = onLongClick,
                    modifier = Modifier.fillMaxSize(),
                )
                settings.drawerLayout == DrawerLayout.APP_LIBRARY -> LibraryPane(model, shown, onClick, onLongClick)
                settings.drawerLayout == DrawerLayout.CATEGORY_LIST ->
                    CategoryListDrawer(appGroups(shown), settings.gridColumns, settings.showLabels, onClick, onLongClick, Modifier.fillMaxSize())
                settings.drawerLayout == DrawerLayout.CATEGORY_DOCK ->
                    CategoryDockDrawer(
                        appGroups(shown), settings.gridColumns, settings.showLabels, onClick, onLongClick,
                        placement = settings.chrome.categoryRail,
                        onPlacement = CategoryRailSetter(model),
                        modifier = Modifier.fillMaxSize(),
                    )
                else -> KoreAppsPane(shown, settings, onClick, onLongClick, onReorder, onDropOnHome, pressedApp)
            }
        }
        if (settings.searchBarPosition != SearchBarPosition.TOP) searchBar()
    }

    (menu?.app ?: pressedApp.value)?.let { app ->
        AppMenu(model, app, onDismiss = { menu = null; pressedApp.value = null })
    }
    editingTab?.let { editing ->
        val isNew = editing.id.isEmpty()
        TabEditorDialog(
            title = if (isNew) stringResource(R.string.drawer_tab_new) else editing.name,
            initialName = editing.name,
            allApps = allApps,
            initialSelected = editing.appKeys.toSet(),
            onConfirm = { name, keys ->
                if (isNew) {
                    model.createDrawerTab(name, keys)
                } else {
                    if (name != editing.name) model.renameDrawerTab(editing.id, name)
                    model.setDrawerTabApps(editing.id, keys)
                }
                editingTab = null
            },
            onDelete = if (isNew) null else {
                {
                    model.deleteDrawerTab(editing.id)
                    if (selectedTab == editing.id) selectedTab = null
                    editingTab = null
                }
            },
            onDismiss = { editingTab = null },
        )
    }
}

/** The apps in their categories, in [AppCategories.order]; empty categories are left out. */
internal fun appGroups(apps: List<AppInfo>): List<AppGroup> {
    val byBucket = apps.groupBy { AppCategories.bucket(it.category) }
    return AppCategories.order.mapNotNull { bucket ->
        byBucket[bucket]?.let { AppGroup(AppCategories.titleRes(bucket), it) }
    }
}

/**
 * The App Library, its groups in the order the user dragged them to: a card held and dragged
 * onto another takes that card's place.
 */
@Composable
private fun LibraryPane(
    model: LauncherViewModel,
    apps: List<AppInfo>,
    onClick: (AppInfo) -> Unit,
    onLongClick: (AppInfo, Offset) -> Unit,
) {
    val order by model.libraryOrder.collectAsStateWithLifecycle()
    // Groups not yet placed by a drag keep their category order, after the placed ones.
    val groups = appGroups(apps).sortedBy { g -> order.indexOf(g.titleRes).let { if (it < 0) Int.MAX_VALUE else it } }
    val bounds = remember { HashMap<Int, Rect>() }
    var dragged by remember { mutableStateOf<AppGroup?>(null) }
    var at by remember { mutableStateOf(Offset.Zero) }
    AppLibrary(
        groups = groups,
        onAppClick = onClick,
        onAppLongClick = onLongClick,
        onGroupDragStart = { group, start -> dragged = group; at = start },
        onGroupDragMove = { at = it },
        onGroupDragEnd = {
            val moved = dragged
            val target = groups.firstOrNull { bounds[it.titleRes]?.contains(at) == true }
            if (moved != null && target != null) model.moveLibraryGroup(groups.map { it.titleRes }, moved.titleRes, target.titleRes)
            dragged = null
        },
        onGroupDragCancel = { dragged = null },
        modifier = Modifier.fillMaxSize(),
        groupBounds = bounds,
    )
}

/**
 * Kore's own layout: a list, or a grid that scrolls on or turns in pages as
 * [LauncherSettings.drawerViewMode] and [LauncherSettings.drawerScrollMode] say, with a letter
 * rail beside the list or scrolling grid while the apps are sorted A–Z.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun KoreAppsPane(
    apps: List<AppInfo>,
    settings: LauncherSettings,
    onClick: (AppInfo) -> Unit,
    onLongClick: (AppInfo, Offset) -> Unit,
    onReorder: (List<String>) -> Unit,
    onDropOnHome: (AppInfo) -> Unit,
    pressedApp: MutableState<AppInfo?>,
) {
    val dimens = KoreTheme.dimens
    val scope = rememberCoroutineScope()
    val gridState = rememberLazyGridState()
    val listState = rememberLazyListState()
    val list = settings.drawerViewMode == DrawerViewMode.LIST
    val paged = !list && settings.drawerScrollMode == DrawerScrollMode.PAGED
    Row(Modifier.fillMaxSize()) {
        if (list) {
            LazyColumn(Modifier.weight(1f).fillMaxHeight(), state = listState) {
                items(apps, key = { it.key }) { app ->
                    var rowOrigin by remember { mutableStateOf(Offset.Zero) }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .combinedClickable(onClick = { onClick(app) }, onLongClick = { onLongClick(app, rowOrigin) })
                            .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceSm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        KoreAppIconImage(app, Modifier.size(dimens.appIconSize))
                        Text(
                            text = app.label,
                            style = KoreTheme.typography.body,
                            color = KoreTheme.colors.onBackground,
                            modifier = Modifier.padding(start = dimens.spaceMd),
                        )
                    }
                }
            }
        } else if (paged) {
            PagedAppGrid(
                apps = apps,
                columns = settings.gridColumns,
                rows = settings.gridRows,
                showLabels = settings.showLabels,
                onClick = onClick,
                onLongClick = onLongClick,
                onReorder = onReorder,
                onDropOnHome = onDropOnHome,
                modifier = Modifier.weight(1f).fillMaxHeight(),
            )
        } else {
            ScrollingAppGrid(apps, settings, gridState, onClick, onDropOnHome, pressedApp, Modifier.weight(1f).fillMaxHeight())
        }
        if (settings.drawerSort == DrawerSort.ALPHABETICAL && apps.isNotEmpty() && !paged) {
            AzRail(apps) { index ->
                scope.launch { if (list) listState.scrollToItem(index) else gridState.scrollToItem(index) }
            }
        }
    }
}

/**
 * The scrolling grid. A cell held down shows the app's menu ([pressedApp]); dragged on, the app
 * follows the finger, and dropped above the grid it goes to home ([onDropOnHome]).
 */
@Composable
private fun ScrollingAppGrid(
    apps: List<AppInfo>,
    settings: LauncherSettings,
    gridState: LazyGridState,
    onClick: (AppInfo) -> Unit,
    onDropOnHome: (AppInfo) -> Unit,
    pressedApp: MutableState<AppInfo?>,
    modifier: Modifier,
) {
    val dimens = KoreTheme.dimens
    val dragApp = remember { mutableStateOf<AppInfo?>(null) }
    val dragPos = remember { mutableStateOf(Offset.Zero) }
    val bounds = remember { mutableStateOf(Rect.Zero) }
    // The pixel drawer's own layout: its jumbo icons, in as many fewer columns as they are larger.
    val pixelLayout = settings.pixelDrawer && settings.pixelDrawerLayout
    val content = remember(apps, settings, onClick) {
        DrawerItemContent(
            items = apps,
            showLabels = settings.showLabels,
            onAppClick = onClick,
            onCellDragEnd = {
                val app = dragApp.value
                dragApp.value = null
                if (app != null && dragPos.value.y < bounds.value.top) onDropOnHome(app)
            },
            gridState = gridState,
            wakeTurbulence = settings.drawerWake,
            depthLayers = settings.drawerDepthLayers,
            pixelVisualActive = settings.pixelDrawer,
            pixelLayout = pixelLayout,
            selectedApp = pressedApp,
            onCellDragStart = { app, at -> dragApp.value = app; dragPos.value = at },
            dragPos = dragPos,
            dragApp = dragApp,
        )
    }
    Box(modifier.onGloballyPositioned { bounds.value = it.boundsInWindow() }) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(if (pixelLayout) (settings.gridColumns / PIXEL_ICON_SCALE).roundToInt() else settings.gridColumns),
            state = gridState,
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(dimens.spaceSm),
        ) {
            items(apps.size, key = { apps[it].key }) { index -> content(this, index) }
        }
        dragApp.value?.let { app ->
            val half = with(LocalDensity.current) { (dimens.gridIconSize / 2).roundToPx() }
            KoreAppIconImage(
                app,
                Modifier
                    .offset {
                        IntOffset(
                            (dragPos.value.x - bounds.value.left).roundToInt() - half,
                            (dragPos.value.y - bounds.value.top).roundToInt() - half,
                        )
                    }
                    .size(dimens.gridIconSize),
            )
        }
    }
}

/** A card over the drawer's apps with [title], [body] and two answers. */
@Composable
private fun DrawerNotice(
    @StringRes title: Int,
    @StringRes body: Int,
    @StringRes confirm: Int,
    @StringRes dismiss: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val dimens = KoreTheme.dimens
    Column(
        Modifier
            .padding(horizontal = dimens.spaceMd)
            .fillMaxWidth()
            .background(KoreTheme.colors.surface, RoundedCornerShape(dimens.radiusLg))
            .padding(dimens.spaceMd),
    ) {
        Text(stringResource(title), style = KoreTheme.typography.title, color = KoreTheme.colors.onSurface)
        Text(stringResource(body), style = KoreTheme.typography.bodyMuted, color = KoreTheme.colors.onSurfaceMuted)
        Row(Modifier.padding(top = dimens.spaceSm), horizontalArrangement = Arrangement.spacedBy(dimens.spaceSm)) {
            KoreSecondaryButton(stringResource(dismiss), onClick = onDismiss)
            KorePrimaryButton(stringResource(confirm), onClick = onConfirm)
        }
    }
}

/** The drawer opens this many times before it asks about its haptics. */
private const val DRAWER_HAPTIC_PROMPT_OPENS = 3

/** How far a slammed tab's apps drop before they slam back up. */
private val TAB_SLAM_DROP = 64.dp

/** The A–Z rail: touching or dragging over a letter jumps to its first app. */
@Composable
private fun AzRail(apps: List<AppInfo>, onPick: (Int) -> Unit) {
    val indexFor = remember(apps) {
        HashMap<Char, Int>().apply {
            apps.forEachIndexed { i, app -> putIfAbsent(railLetter(app), i) }
        }
    }
    val letters = remember(indexFor) { indexFor.keys.sorted() }
    val railHeight = remember { mutableStateOf(0) }
    val scrubIndex = remember { mutableStateOf<Float?>(null) }
    Column(
        modifier = Modifier
            .width(24.dp)
            .fillMaxHeight()
            .onSizeChanged { railHeight.value = it.height }
            .pointerInput(letters, AzScrollRailDragHandler(letters, indexFor, onPick, railHeight, scrubIndex)),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        letters.forEachIndexed { i, letter ->
            Text(
                text = letter.toString(),
                style = KoreTheme.typography.caption,
                color = if (scrubIndex.value?.toInt() == i) KoreTheme.colors.accent else KoreTheme.colors.onSurfaceMuted,
                modifier = Modifier.clickable { indexFor[letter]?.let(onPick) },
            )
        }
    }
}

/** The rail letter of [app]: its label's first letter, upper-cased, or '#' for anything else. */
private fun railLetter(app: AppInfo): Char =
    app.label.firstOrNull()?.uppercaseChar()?.takeIf { it.isLetter() } ?: '#'

/**
 * The app's long-press menu: its shortcuts (a tap starts one), then app info, uninstall, hide,
 * pin to the drawer's top, rename, add to home, add to or take off the dock, lock (or, for a
 * locked app, remove its lock), and pick an image as its icon (or reset a picked one).
 */
@Composable
private fun AppMenu(model: LauncherViewModel, app: AppInfo, onDismiss: () -> Unit) {
    val shortcuts by produceState(emptyList(), app) { value = model.loadShortcuts(app) }
    val lockState by model.appLockState.collectAsStateWithLifecycle()
    var renaming by remember { mutableStateOf(false) }
    var name by remember(app) { mutableStateOf(app.label) }
    // The menu stays up while the photo picker is open, so the picked image reaches this app.
    val pickIcon = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { model.setCustomIcon(app, it) }
        onDismiss()
    }
    val hasCustomIcon = app.key in LocalIconOverrides.current
    KoreDialog(onDismiss = onDismiss) { exitThen ->
        // The exit animation runs the action alone; the menu is closed with it.
        val dismissThen: (() -> Unit) -> Unit = { action -> exitThen { onDismiss(); action() } }
        Text(app.label, style = KoreTheme.typography.title, color = KoreTheme.colors.onSurface)
        if (renaming) {
            KoreTextInput(label = app.label, value = name, onValueChange = { name = it })
            Row(Modifier.padding(top = KoreTheme.dimens.spaceMd), horizontalArrangement = Arrangement.spacedBy(KoreTheme.dimens.spaceSm)) {
                KoreSecondaryButton(stringResource(R.string.action_cancel), onClick = { renaming = false })
                KorePrimaryButton(stringResource(R.string.action_save), onClick = { dismissThen { model.renameApp(app, name) } })
            }
            return@KoreDialog
        }
        shortcuts.forEach { shortcut ->
            Text(
                text = shortcut.label,
                style = KoreTheme.typography.body,
                color = KoreTheme.colors.onSurface,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { dismissThen { model.launchShortcut(shortcut) } }
                    .padding(vertical = KoreTheme.dimens.spaceSm),
            )
        }
        Row(
            Modifier.fillMaxWidth().padding(top = KoreTheme.dimens.spaceMd),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            MenuAction(TablerIcons.InfoCircle, stringResource(R.string.app_info_title)) { dismissThen { model.openAppInfo(app) } }
            // Uninstall, pin and rename have no strings of their own: their icons name them.
            MenuAction(TablerIcons.Trash, "") { dismissThen { model.uninstallApp(app) } }
            MenuAction(TablerIcons.EyeOff, stringResource(R.string.hint_hidden_apps_title)) { dismissThen { model.hideApp(app) } }
            MenuAction(TablerIcons.Pin, "") { dismissThen { model.toggleDrawerPin(app) } }
            MenuAction(TablerIcons.Pencil, "") { renaming = true }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            MenuAction(TablerIcons.Home, stringResource(R.string.widget_add_to_home)) { dismissThen { model.pinApp(app) } }
            MenuAction(TablerIcons.LayoutBottombar, stringResource(R.string.tut_dock_title)) { dismissThen { model.toggleDock(app) } }
            if (app.key in lockState.lockedKeys) {
                MenuAction(TablerIcons.LockOpen, stringResource(R.string.lock_remove)) { dismissThen { model.unlockApp(app) } }
            } else {
                // The root's lock flow asks for the lock to use, then sets it.
                MenuAction(TablerIcons.Lock, stringResource(R.string.lock_setup_title, app.label)) { dismissThen { model.requestLockApp(app) } }
            }
            MenuAction(TablerIcons.Photo, stringResource(R.string.custom_icon_pick)) {
                pickIcon.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
            if (hasCustomIcon) MenuAction(TablerIcons.Refresh, stringResource(R.string.custom_icon_reset)) { dismissThen { model.clearCustomIcon(app) } }
        }
    }
}

@Composable
private fun MenuAction(icon: ImageVector, description: String, onClick: () -> Unit) {
    KoreIconButton(onClick = onClick, contentDescription = description) {
        Icon(icon, contentDescription = null, tint = KoreTheme.colors.onSurface)
    }
}
