package com.elmedor.korelauncher.ui.home

import android.appwidget.AppWidgetHostView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.zIndex
import androidx.compose.runtime.rememberUpdatedState
import kotlin.math.roundToInt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.LocalPinnableContainer
import androidx.compose.ui.layout.PinnableContainer
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil3.compose.AsyncImage
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.AppShortcut
import com.elmedor.korelauncher.data.FreePage
import com.elmedor.korelauncher.data.AppUsageInfo
import com.elmedor.korelauncher.data.settings.ClockAlignment
import com.elmedor.korelauncher.data.settings.ClockSize
import com.elmedor.korelauncher.data.settings.ClockStyle
import com.elmedor.korelauncher.data.settings.DoubleTapAction
import com.elmedor.korelauncher.data.settings.FolderAnimation
import com.elmedor.korelauncher.data.settings.FolderColor
import com.elmedor.korelauncher.data.settings.FolderOpenStyle
import com.elmedor.korelauncher.data.settings.HomeLayoutStyle
import com.elmedor.korelauncher.launcher.GestureActions
import com.elmedor.korelauncher.launcher.ScreenLocker
import com.elmedor.korelauncher.launcher.SystemPanels
import com.elmedor.korelauncher.ui.components.AppGridItem
import com.elmedor.korelauncher.ui.components.LocalDockLabelsHidden
import com.elmedor.korelauncher.ui.components.LocalFolderSwipes
import com.elmedor.korelauncher.ui.components.LocalIconOverrides
import com.elmedor.korelauncher.ui.components.ScrimBottomCard
import com.elmedor.korelauncher.ui.components.KoreTextInputDialog
import com.elmedor.korelauncher.ui.components.LocalWidgetsLocked
import com.elmedor.korelauncher.ui.discovery.KoreTourCallout
import com.elmedor.korelauncher.ui.discovery.KoreTourStep
import com.elmedor.korelauncher.ui.drawer.AppGroup
import com.elmedor.korelauncher.ui.statusbar.LocalKoreStatusBarInset
import com.elmedor.korelauncher.ui.theme.KoreTheme
import com.elmedor.korelauncher.ui.widgetstudio.KoreWidgetView
import compose.icons.TablerIcons
import compose.icons.tablericons.Apps
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** A labelled action in one of the home's menus. */
private class HomeAction(val label: String, val run: () -> Unit)

/**
 * The home screen: the pages of the grid in a pager, the page dots and the dock, with the
 * long-press menus, the folder popups and the page manager over them. Swipes, double taps and
 * multi-finger gestures on empty space go to the home gesture handlers.
 */
@Composable
fun HomeScreen(args: HomeScreenArgs) {
    // The built-in widgets read the home's clock settings and open search through these.
    CompositionLocalProvider(
        LocalNativeClockSettings provides NativeClockSettings(
            alignment = args.clockAlignment,
            style = args.clockStyle,
            showDate = args.clockShowDate,
            showBattery = args.clockShowBattery,
            contentScale = args.nativeClockScale,
            removeBackground = args.nativeClockRemoveBackground,
        ),
        LocalNativeClockActions provides NativeClockActions(onContentScale = args.onClockScale),
        LocalNativeWidgetActions provides NativeWidgetActions(onOpenSearch = args.onOpenSearch),
    ) { HomeScreenContent(args) }
}

@Composable
private fun HomeScreenContent(args: HomeScreenArgs) {
    val context = LocalContext.current
    val haptics = LocalHapticFeedback.current
    val widgetsLocked = LocalWidgetsLocked.current
    val showPageManager = remember { mutableStateOf(false) }
    var menu by remember { mutableStateOf<Pair<String, List<HomeAction>>?>(null) }
    var openFolder by remember { mutableStateOf<HomeCell.Folder?>(null) }
    var openDockFolder by remember { mutableStateOf<DockItem.Folder?>(null) }
    var showAppPicker by remember { mutableStateOf(false) }
    var showWidgetSheet by remember { mutableStateOf(false) }
    // The Android widget picker, open on a package ("" for all providers) while non-null.
    var systemPickerFor by remember { mutableStateOf<String?>(null) }
    var showLayoutPicker by remember { mutableStateOf(false) }
    var showMultiSelect by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf<Pair<String, (String) -> Unit>?>(null) }
    // The page open in the free-layout editor, and where the pager shows each page in this box.
    var freeEditPageId by remember { mutableStateOf<String?>(null) }
    val pageBounds = remember { mutableStateMapOf<String, Rect>() }
    var homeOrigin by remember { mutableStateOf(Offset.Zero) }
    // A second menu a menu entry opens (sizes, clock styles), shown once the first one closes.
    var subMenu by remember { mutableStateOf<Pair<String, List<HomeAction>>?>(null) }
    // The app whose menu is open; its menu tells how often the launcher opened it.
    var menuApp by remember { mutableStateOf<AppInfo?>(null) }
    // The folder whose image the photo picker is choosing; a null uri means the pick was cancelled.
    var imageFolderId by remember { mutableStateOf<String?>(null) }
    val pickFolderImage = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        imageFolderId?.let { id -> uri?.let { args.onSetFolderImage(id, it) } }
    }
    // The app whose custom icon the photo picker is choosing, from its menu.
    var iconApp by remember { mutableStateOf<AppInfo?>(null) }
    val pickIcon = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        iconApp?.let { app -> uri?.let { args.onSetCustomIcon(app, it) } }
    }
    val iconOverrides = LocalIconOverrides.current
    val pages = args.pages
    val openPageManager = {
        showPageManager.value = true
        args.onPageEditorOpened()
    }
    // While a menu, sheet or popup is up, the root holds back its own gestures over home.
    val interacting = showPageManager.value || menu != null || subMenu != null || openFolder != null ||
        openDockFolder != null || showAppPicker || showWidgetSheet || systemPickerFor != null ||
        showLayoutPicker || showMultiSelect || renaming != null
    DisposableEffect(interacting) {
        args.onInteractionLockChanged(interacting)
        InteractionLockRelease(args)
    }
    // The dashboard, when on, is the pager's first page, left of the home pages; zen mode hides it,
    // as it hides the dock and the labels.
    val lead = if (args.dashboardEnabled && !args.zenModeEnabled) 1 else 0
    // With infinite scroll the pager repeats its pages (the dashboard among them) INFINITE_ROUNDS
    // times from half-way, so a swipe past the last page comes round to the first; an index is read
    // modulo the page count. A change of the setting, or of the page count while it is on, starts
    // a pager of the new length; so does the dashboard's slot coming or going, as the indices shift.
    // A new pager opens on the home page last shown, so zen or the dashboard keeps the user's page.
    val total = pages.size.coerceAtLeast(1) + lead
    val rounds = if (args.infiniteScroll && total > 1) INFINITE_ROUNDS else 1
    var homeAt by remember { mutableStateOf(0) }
    val pagerState = key(rounds, if (rounds > 1) total else 0, lead) {
        rememberPagerState(initialPage = total * (rounds / 2) + lead + homeAt.coerceAtMost(total - lead - 1)) { total * rounds }
    }
    // The home page a pager index shows, negative for the dashboard.
    fun homeIndex(pagerIndex: Int) = pagerIndex % total - lead
    val dockFolders = args.dockItems.filterIsInstance<DockItem.Folder>()
    // The page edge a dragged item is held at (-1 left, 1 right, 0 none): held there, the pager
    // turns a page every PAGE_TURN_HOLD_MS; the turn runs on past a drop, which reads its target.
    var dragEdge by remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(dragEdge) {
        while (dragEdge != 0) {
            delay(PAGE_TURN_HOLD_MS)
            val target = pagerState.targetPage + dragEdge
            if (homeIndex(target) in pages.indices) scope.launch { pagerState.animateScrollToPage(target) }
        }
    }

    LaunchedEffect(pagerState, total) {
        snapshotFlow { homeIndex(pagerState.currentPage) }.collect { if (it >= 0) args.onHomePageChanged(it.also { homeAt = it }) }
    }
    // Each request is taken once its page is there, so later changes of the pages scroll no more.
    LaunchedEffect(args.scrollToPageId.value, pages) {
        val index = pages.indexOfFirst { it.id == args.scrollToPageId.value }
        if (index < 0) return@LaunchedEffect
        args.scrollToPageId.value = null
        scope.launch { pagerState.animateScrollToPage(pagerState.currentPage / total * total + index + lead) }
    }

    LaunchedEffect(args.layoutPickerRequests.value) {
        if (args.layoutPickerRequests.value > 0) showLayoutPicker = true
        args.layoutPickerRequests.value = 0
    }

    val openApp: (String) -> Unit = { pkg -> args.allApps.firstOrNull { it.packageName == pkg }?.let(args.onAppClick) }
    // A drawerless home (the drawer turned off) opens no drawer from its gestures.
    val openDrawer: () -> Unit = { if (args.drawerEnabled) args.onOpenDrawer() }
    val dispatchGesture: (com.elmedor.korelauncher.data.settings.GestureAction, String) -> Unit = { action, target ->
        GestureActions.run(context, action, target, openDrawer, args.onOpenSearch, openApp)
    }
    // The notch sits in the top inset: the display cutout, or the status bar where there is none.
    // A host that reports no inset still gets the 24 dp of Android's status bar.
    val density = LocalDensity.current
    val notchBandPx = WindowInsets.displayCutout.union(WindowInsets.statusBars).getTop(density)
        .coerceAtLeast(with(density) { 24.dp.roundToPx() })
    val doubleTap: () -> Unit = {
        when (args.doubleTapAction) {
            DoubleTapAction.NONE -> Unit
            DoubleTapAction.DRAWER -> openDrawer()
            DoubleTapAction.NOTIFICATIONS -> SystemPanels.expandNotifications(context)
            DoubleTapAction.QUICK_SETTINGS -> SystemPanels.expandQuickSettings(context)
            // ScreenLocker tells the user when the accessibility service is needed.
            DoubleTapAction.LOCK_SCREEN -> ScreenLocker.lock(context)
        }
    }

    // The menu for an app: on home, in the dock or in a folder, each with its own ways out.
    fun appMenu(app: AppInfo, inDock: Boolean, folderId: String? = null) {
        val actions = buildList {
            when {
                folderId != null -> add(HomeAction(context.getString(R.string.folder_remove_app)) { args.onRemoveFromFolder(folderId, app.key) })
                inDock -> {
                    add(HomeAction(context.getString(R.string.action_remove_from_dock)) { args.onToggleDock(app) })
                    add(HomeAction(context.getString(R.string.dock_folder_create)) { args.onCreateDockFolder(listOf(app.key)) })
                }
                else -> {
                    add(HomeAction(context.getString(R.string.action_remove_from_home)) { args.onUnpin(app) })
                    if (!args.isInDock(app.key)) add(HomeAction(context.getString(R.string.action_add_to_dock)) { args.onToggleDock(app) })
                    dockFolders.forEach { f -> add(HomeAction(context.getString(R.string.dock_folder_add_to, f.name)) { args.onAddAppToDockFolder(f.id, app.key) }) }
                }
            }
            if (args.appHasWidgets(app.packageName)) add(HomeAction(context.getString(R.string.action_widgets)) { args.onWidgets(app) })
            if (args.bentoModeEnabled && folderId == null && !inDock) {
                add(HomeAction(context.getString(R.string.widget_action_resize)) { subMenu = resizeMenu(args, context::getString) { w, h -> args.onResizeApp(app, w, h) } })
            }
            add(HomeAction(context.getString(R.string.action_rename_app)) { renaming = app.label to { name: String -> args.onRenameApp(app, name) } })
            add(HomeAction(context.getString(R.string.action_hide_app)) { args.onHide(app) })
            add(HomeAction(context.getString(R.string.custom_icon_pick)) {
                iconApp = app
                pickIcon.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            })
            if (app.key in iconOverrides) add(HomeAction(context.getString(R.string.custom_icon_reset)) { args.onClearCustomIcon(app) })
            // The root's lock flow asks for the lock to use, then sets it.
            if (app.key in args.lockedKeys) add(HomeAction(context.getString(R.string.lock_remove)) { args.onUnlockApp(app) })
            else add(HomeAction(context.getString(R.string.lock_setup_title, app.label)) { args.onLockApp(app) })
            add(HomeAction(context.getString(R.string.action_app_usage)) { args.onUsage(app) })
            add(HomeAction(context.getString(R.string.app_info_title)) { args.onAppInfo(app) })
            add(HomeAction(context.getString(R.string.action_uninstall)) { args.onUninstall(app) })
        }
        menu = app.label to actions
        menuApp = app
    }

    // The clock's own settings, from a long press on it; the minimal home keeps its first handler,
    // so it calls through this state to today's settings.
    fun clockMenu(hideable: Boolean) {
        menu = context.getString(R.string.clock_editor_title) to clockActions(args, hideable, context::getString) { subMenu = it }
    }
    val minimalClockMenu by rememberUpdatedState { clockMenu(hideable = true) }

    Box(
        args.modifier
            .fillMaxSize()
            .onGloballyPositioned { homeOrigin = it.positionInRoot() }
            .pointerInput(args, widgetsLocked, block = DrawerGestureHandler(widgetsLocked, args, context, showPageManager))
            // A two-finger pinch-in opens the page manager.
            .pointerInput(args) { awaitEachGesture { awaitPinchToOpen(openPageManager) } }
            .pointerInput(args, widgetsLocked, block = SwipeGestureHandler(widgetsLocked, args, haptics, dispatchGesture))
            .pointerInput(args.doubleTapAction, block = DoubleTapGestureHandler(doubleTap))
            .pointerInput(args, widgetsLocked, block = FingerHoldGestureHandler(widgetsLocked, args, haptics, dispatchGesture))
            .pointerInput(args, notchBandPx, block = NotchTapHandler(args, notchBandPx, dispatchGesture)),
    ) {
        // A theme with its own home draws it in place of the pages and the dock.
        val themedHome = themedHomeFor(args)
        if (themedHome != null) {
            ThemedHome(themedHome, args, onAppLongClick = { app, _ -> appMenu(app, inDock = false) }) { clockMenu(hideable = true) }
        } else Column(Modifier.fillMaxSize().systemBarsPadding().padding(top = LocalKoreStatusBarInset.current)) {
            if (!args.isDefaultLauncher) DefaultLauncherBanner(args.onSetDefaultLauncher)
            if (args.minimalEnabled || args.minimalSetupEnabled) {
                // The minimal home (the Minimal theme sets it up) lists the chosen apps (every app
                // until some are chosen) under the clock.
                MinimalHome(
                    apps = args.curatedApps.ifEmpty { args.allApps },
                    tasks = args.dashboardTasks,
                    clockSize = args.clockSize,
                    clockAlignment = args.clockAlignment,
                    clockHidden = args.clockHidden,
                    onAppClick = args.onAppClick,
                    onAppLongClick = { app, _ -> appMenu(app, inDock = false) },
                    onEditList = args.onEditMinimal,
                    onClockLongPress = { minimalClockMenu() },
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                )
            } else if (args.homeLayoutStyle != HomeLayoutStyle.GRID) {
                // A layout style other than the grid shows the chosen apps in that style instead of the pages.
                KoreHomeLayout(
                    style = args.homeLayoutStyle,
                    // A count of 0 (the stored default) sets no limit.
                    apps = koreLayoutApps(
                        args.allApps,
                        args.curatedApps.mapTo(HashSet()) { it.key },
                        args.homeLayoutAppCount.takeIf { it > 0 },
                    ),
                    showIcons = args.homeListShowIcons,
                    alignEnd = args.homeListAlignEnd,
                    // A long press beside the apps opens the page manager, the way back to the grid and the picker.
                    modifier = Modifier.weight(1f).fillMaxWidth().pointerInput(args) {
                        detectTapGestures(onLongPress = { openPageManager() })
                    },
                    onAppClick = args.onAppClick,
                    onAppLongClick = { app, _ -> appMenu(app, inDock = false) },
                )
            } else HorizontalPager(pagerState, Modifier.weight(1f).fillMaxWidth()) { pagerIndex ->
                // Each page turns by the chosen transition, from its offset to the settled page.
                val transition = Modifier.graphicsLayer {
                    applyPageTransition(args.pageTransition, pagerState.currentPage - pagerIndex + pagerState.currentPageOffsetFraction)
                }
                val index = homeIndex(pagerIndex)
                if (index < 0) {
                    DashboardPage(args, transition)
                    return@HorizontalPager
                }
                val page = pages.getOrNull(index) ?: return@HorizontalPager
                // Apps the free layout has placed are drawn by the overlay, not on the grid.
                val free = args.freePages[page.id] ?: FreePage()
                // The clock widget follows the clock's settings: hidden, or on the first page only.
                val clockShown = !args.clockHidden && (index == 0 || !args.clockFirstPageOnly)
                Box(
                    Modifier.fillMaxSize().onGloballyPositioned {
                        pageBounds[page.id] = it.boundsInRoot().translate(-homeOrigin)
                    }.then(transition),
                ) {
                    HomeGrid(
                        page = page.copy(
                            cells = page.cells.filterNot {
                                it is HomeCell.App && it.id in free.transforms ||
                                    !clockShown && it is HomeCell.NativeWidget && it.widgetType == "clock"
                            },
                        ),
                        columns = args.columns,
                        rows = args.visibleRows,
                        showLabels = args.showLabels && !args.zenModeEnabled,
                        folderColor = args.folderColor,
                        onAppClick = args.onAppClick,
                        onAppLongClick = { appMenu(it, inDock = false) },
                        onFolderClick = { openFolder = it },
                        onFolderLongClick = { folder ->
                            menu = folder.name to listOfNotNull(
                                HomeAction(context.getString(R.string.folder_menu_rename)) { renaming = folder.name to { name: String -> args.onRenameFolder(folder.folderId, name) } },
                                HomeAction(context.getString(R.string.widget_action_resize)) { subMenu = resizeMenu(args, context::getString) { w, h -> args.onResizeFolder(folder.folderId, w, h) } },
                                HomeAction(context.getString(R.string.settings_folder_color)) {
                                    subMenu = context.getString(R.string.settings_folder_color) to FolderColor.entries.map { c ->
                                        HomeAction(context.getString(c.labelRes)) { args.onFolderColorFor(folder.folderId, c) }
                                    }
                                },
                                HomeAction(context.getString(R.string.folder_set_image)) {
                                    imageFolderId = folder.folderId
                                    pickFolderImage.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                                },
                                folder.customImageUri?.let { HomeAction(context.getString(R.string.folder_image_remove)) { args.onClearFolderImage(folder.folderId) } },
                                HomeAction(context.getString(R.string.folder_delete)) { args.onDeleteFolder(folder.folderId) },
                            )
                        },
                        onWidgetLongClick = { cell ->
                            val remove: () -> Unit = when (cell) {
                                is HomeCell.Widget -> { { args.onRemoveWidget(cell.appWidgetId) } }
                                is HomeCell.NativeWidget -> { { args.onRemoveNativeWidget(cell.widgetType) } }
                                is HomeCell.KoreWidget -> { { args.onRemoveKoreWidget(cell.widget.id) } }
                                else -> { {} }
                            }
                            // The clock widget carries the clock's settings.
                            val clock = if (cell is HomeCell.NativeWidget && cell.widgetType == "clock") {
                                clockActions(args, hideable = false, context::getString) { subMenu = it }
                            } else {
                                emptyList()
                            }
                            val resize = HomeAction(context.getString(R.string.widget_action_resize)) {
                                subMenu = resizeMenu(args, context::getString) { w, h -> args.onResizeWidget(cell.id, cell.col, cell.row, w, h) }
                            }
                            menu = if (cell is HomeCell.Stack) {
                                // A stack lets each of its widgets out again.
                                context.getString(R.string.stack_menu_title) to cell.children.map { child ->
                                    HomeAction(context.getString(R.string.stack_remove, widgetTitle(child, context))) { args.onRemoveFromStack(cell.stackId, child.id) }
                                } + resize
                            } else {
                                // A widget joins another widget, or a stack, on its page into one stack.
                                val stackOn = page.cells.filter { it.id != cell.id && it.isWidget() }.map { other ->
                                    HomeAction(context.getString(R.string.stack_on, widgetTitle(other, context))) { args.onStackWidgets(cell.id, other.id) }
                                }
                                context.getString(R.string.stack_widget_generic) to clock + stackOn + listOf(resize, HomeAction(context.getString(R.string.widget_action_delete)) { remove() })
                            }
                        },
                        onStackActive = args.onStackActive,
                        onMoveItem = { cell, col, row, held ->
                            // An app held over another app or a folder joins it in a folder; anywhere else it moves.
                            val target = page.cells.firstOrNull {
                                it.id != cell.id && col in it.col until it.col + it.spanX && row in it.row until it.row + it.spanY
                            }
                            // A drag that turned the page moves the item onto the page turned to.
                            val shown = homeIndex(pagerState.targetPage)
                            if (shown != index) {
                                args.onMoveItemToPage(cell.id, shown)
                            } else if (held && cell is HomeCell.App && (target is HomeCell.App || target is HomeCell.Folder)) {
                                args.onMergeFolder(cell.id, target.id, page.id)
                            } else if (col != cell.col || row != cell.row) {
                                args.onMoveItemToCell(cell.id, index, cell.row, cell.col, row, col)
                            }
                        },
                        onDragEdge = { dragEdge = it },
                        gravityWell = args.fx.gravityWell,
                        onDoubleTap = doubleTap,
                        onEmptyLongPress = openPageManager,
                    )
                    FreeOverlay(
                        page = page,
                        freePage = free,
                        stickerPath = args.stickerPath,
                        onAppClick = args.onAppClick,
                        onAppLongClick = { app, _ -> appMenu(app, inDock = false) },
                        columns = args.columns,
                    )
                }
            }
            if (args.homeLayoutStyle == HomeLayoutStyle.GRID && pages.size + lead > 1) {
                PageDots(pages.size + lead, pagerState.currentPage % total)
            }
            if (args.dockEnabled && !args.dockHidden && !args.zenModeEnabled && args.dockTabsEnabled && args.categoryGroups.isNotEmpty()) {
                // The category tabs take the dock's place while they are on.
                CategoryTabsDock(
                    // The suggested apps lead the tabs while there are any.
                    groups = listOfNotNull(args.suggestedApps.ifEmpty { null }?.let { AppGroup(R.string.home_suggested, it) }) +
                        args.categoryGroups,
                    dockBackground = args.dockOpacity > 0f,
                    dockOpacity = args.dockOpacity,
                    dockCorner = args.dockCorner,
                    onAppClick = args.onAppClick,
                    onAppLongClick = { app, _ -> appMenu(app, inDock = false) },
                    onOpenSettings = args.onOpenSettings,
                )
            } else if (args.dockEnabled && !args.dockHidden && !args.zenModeEnabled && args.dockItems.isNotEmpty()) {
                Dock(
                    args = args,
                    onAppLongClick = { appMenu(it, inDock = true) },
                    onFolderClick = { openDockFolder = it },
                    onFolderLongClick = { folder ->
                        menu = folder.name to listOf(
                            HomeAction(context.getString(R.string.folder_menu_rename)) { renaming = folder.name to { name: String -> args.onRenameDockFolder(folder.id, name) } },
                            HomeAction(context.getString(R.string.dock_folder_remove)) { args.onRemoveDockFolder(folder.id) },
                        )
                    },
                )
            }
        }

        openFolder?.let { folder ->
            FolderPopup(folder.name, folder.apps, args.folderOpenStyle, args.folderAnimation, onDismiss = { openFolder = null }, onAppClick = args.onAppClick) {
                appMenu(it, inDock = false, folderId = folder.folderId)
            }
        }
        openDockFolder?.let { folder ->
            FolderPopup(folder.name, folder.apps, args.folderOpenStyle, args.folderAnimation, onDismiss = { openDockFolder = null }, onAppClick = args.onAppClick) { app ->
                menu = app.label to listOf(
                    HomeAction(context.getString(R.string.folder_remove_app)) { args.onRemoveAppFromDockFolder(folder.id, app.key) },
                )
            }
        }
        if (showPageManager.value) {
            val at = homeIndex(pagerState.currentPage)
            val current = pages.getOrNull(at)
            ActionSheet(
                title = context.getString(R.string.pages_title),
                actions = listOfNotNull(
                    HomeAction(context.getString(R.string.pages_add)) { args.onAddPage() },
                    current?.takeIf { pages.size > 1 }?.let { HomeAction(context.getString(R.string.pages_remove)) { args.onRemovePage(it.id) } },
                    current?.takeIf { at > 0 }?.let { HomeAction(context.getString(R.string.pages_move_left)) { args.onMovePage(at, at - 1) } },
                    current?.takeIf { at < pages.size - 1 }?.let { HomeAction(context.getString(R.string.pages_move_right)) { args.onMovePage(at, at + 1) } },
                    HomeAction(context.getString(R.string.empty_home_apps)) { showAppPicker = true },
                    HomeAction(context.getString(R.string.widget_catalog_title)) { showWidgetSheet = true },
                    current?.let { HomeAction(context.getString(R.string.free_edit_title)) { freeEditPageId = it.id } },
                    HomeAction(context.getString(R.string.action_select_multiple)) { showMultiSelect = true },
                    HomeAction(context.getString(R.string.drawer_organize_folders)) { args.onOrganizeApps() },
                    HomeAction(context.getString(R.string.home_layout_title)) { showLayoutPicker = true },
                    HomeAction(context.getString(R.string.cc_settings)) { args.onOpenSettings() },
                ),
                onDismiss = { showPageManager.value = false },
                frosted = args.tooltipFrosted,
            )
            // The tour's editor steps show over the page editor, pointing at its entries.
            KoreTourStep.fromStored(args.homeTourStep)
                ?.takeIf { it == KoreTourStep.EDITOR_HOME_LAYOUT || it == KoreTourStep.EDITOR_WIDGETS }
                ?.let { step ->
                    KoreTourCallout(
                        titleRes = if (step == KoreTourStep.EDITOR_WIDGETS) R.string.tut_widgets_title else R.string.hint_home_layout_title,
                        onNext = { args.onHomeTourStep(step.ordinal + 1) },
                        onSkip = { args.onHomeTourStep(KoreTourStep.FINISHED) },
                        modifier = Modifier.align(Alignment.TopCenter).systemBarsPadding(),
                        pointsUp = false,
                        step = step.ordinal,
                    )
                }
        }
        if (showAppPicker) {
            val candidates = args.allApps.filter { it.key !in args.pinnedKeys }
            ActionSheet(
                title = context.getString(R.string.empty_home_apps),
                actions = candidates.map { app -> HomeAction(app.label) { args.onPin(app) } },
                onDismiss = { showAppPicker = false },
                frosted = args.tooltipFrosted,
            )
        }
        if (showWidgetSheet) {
            // Built-in widgets at their catalog size, then the Widget Studio ones, then Android's.
            WidgetCatalogSheet(
                specs = homeNativeWidgetTypes.mapNotNull(::nativeWidgetSpec),
                koreWidgets = args.koreWidgets,
                onPick = { spec -> args.onAddNativeWidget(spec.type, spec.defaultSpanX, spec.defaultSpanY) },
                onPickCustom = args.onAddKoreWidget,
                onAndroidWidgets = { systemPickerFor = "" },
                onDismiss = { showWidgetSheet = false },
            )
        }
        systemPickerFor?.let { pkg ->
            WidgetPickerSheet(
                groupsLoader = args.loadSystemWidgetGroups,
                initialExpandedPackage = pkg.ifEmpty { null },
                onPick = { info ->
                    systemPickerFor = null
                    args.onPickSystemWidget(info)
                },
                onDismiss = { systemPickerFor = null },
            )
        }
        if (showMultiSelect) {
            val onHome = args.allApps.filter { it.key in args.pinnedKeys }
            HomeMultiSelectSheet(
                apps = onHome,
                initiallySelected = emptySet(),
                onCreateFolder = { args.onGroupHomeApps(it); showMultiSelect = false },
                onRemove = { args.onRemoveHomeApps(it); showMultiSelect = false },
                onDismiss = { showMultiSelect = false },
            )
        }
        if (showLayoutPicker) {
            HomeLayoutPickerSheet(
                selected = args.homeLayoutStyle,
                apps = args.allApps,
                curatedCount = args.curatedApps.size,
                showIcons = args.homeListShowIcons,
                alignEnd = args.homeListAlignEnd,
                appCount = args.homeLayoutAppCount,
                onSelect = args.onHomeLayoutStyle,
                onShowIcons = args.onHomeListShowIcons,
                onAlignEnd = args.onHomeListAlignEnd,
                onAppCount = args.onHomeLayoutAppCount,
                onEditApps = { showLayoutPicker = false; args.onEditMinimal() },
                onDismiss = { showLayoutPicker = false },
            )
        }
        pages.firstOrNull { it.id == freeEditPageId }?.let { page ->
            BackHandler { freeEditPageId = null }
            CompositionLocalProvider(LocalHomeGridRows provides args.visibleRows) {
                FreeEditScreen(
                    page = page,
                    freePage = args.freePages[page.id] ?: FreePage(),
                    stickerPath = args.stickerPath,
                    onTransform = { cellId, t -> args.onFreeTransform(page.id, cellId, t) },
                    onUpdateSticker = { args.onUpdateSticker(page.id, it) },
                    onRemoveSticker = { args.onRemoveSticker(page.id, it) },
                    onAddSticker = { args.onAddSticker(page.id, it) },
                    onDone = { freeEditPageId = null },
                    columns = args.columns,
                    pageBounds = pageBounds[page.id] ?: Rect.Zero,
                    snapToGrid = args.snapToGrid,
                    onRemoveApp = args.onUnpin,
                )
            }
        }
        menu?.let { (title, actions) ->
            val usage by produceState<AppUsageInfo?>(null, menuApp) {
                value = menuApp?.let { app -> args.loadAppUsage?.invoke(app.packageName) }
            }
            // An app's shortcuts head its menu; a tap starts one.
            val shortcuts by produceState(emptyList<AppShortcut>(), menuApp) { value = menuApp?.let { args.loadShortcuts(it) }.orEmpty() }
            ActionSheet(
                title,
                shortcuts.map { HomeAction(it.label) { args.onShortcut(it) } } + actions,
                onDismiss = { menu = null; menuApp = null },
                subtitle = usage?.takeIf { it.launchCount > 0 }?.let { context.getString(R.string.app_menu_opened_count, it.launchCount) },
                frosted = args.tooltipFrosted,
            )
        }
        subMenu?.let { (title, actions) -> ActionSheet(title, actions, onDismiss = { subMenu = null }, frosted = args.tooltipFrosted) }
        renaming?.let { (current, save) ->
            KoreTextInputDialog(
                title = context.getString(R.string.rename_app_title),
                initialValue = current,
                onSave = { save(it); renaming = null },
                onDismiss = { renaming = null },
            )
        }
    }
}

/** Spans offered for a resize, those that fit the grid. */
private val RESIZE_SPANS = listOf(1 to 1, 2 to 1, 1 to 2, 2 to 2, 3 to 2, 4 to 2, 4 to 3, 4 to 4)

/** A menu of the spans that fit [args]' grid, its title read through [label]; choosing one hands it to [onSize]. */
private fun resizeMenu(args: HomeScreenArgs, label: (Int) -> String, onSize: (Int, Int) -> Unit): Pair<String, List<HomeAction>> =
    label(R.string.widget_action_resize) to RESIZE_SPANS.filter { (w, h) -> w <= args.columns && h <= args.visibleRows }
        .map { (w, h) -> HomeAction("$w × $h") { onSize(w, h) } }

/**
 * The clock's settings as menu entries: alignment, date, battery, colour and style (a second menu
 * through [openSubMenu]), and its size and hiding it where the home draws the clock itself
 * ([hideable]; the clock widget keeps the size of its cells).
 */
private fun clockActions(
    args: HomeScreenArgs,
    hideable: Boolean,
    label: (Int) -> String,
    openSubMenu: (Pair<String, List<HomeAction>>) -> Unit,
): List<HomeAction> = buildList {
    ClockAlignment.entries.filter { it != args.clockAlignment }.forEach { align ->
        add(HomeAction(label(R.string.clock_align_action).format(label(align.labelRes).lowercase())) { args.onClockAlignment(align) })
    }
    add(HomeAction(if (args.clockShowDate) label(R.string.clock_hide_date) else label(R.string.clock_show_date)) { args.onClockShowDate(!args.clockShowDate) })
    add(HomeAction(if (args.clockShowBattery) label(R.string.clock_hide_battery) else label(R.string.clock_show_battery)) { args.onClockShowBattery(!args.clockShowBattery) })
    add(
        HomeAction(if (args.clockColorFromWallpaper) label(R.string.clock_color_plain) else label(R.string.clock_color_wallpaper)) {
            args.onClockColorFromWallpaper(!args.clockColorFromWallpaper)
        },
    )
    add(
        HomeAction(label(R.string.clock_style)) {
            openSubMenu(label(R.string.clock_style) to ClockStyle.entries.map { style -> HomeAction(label(style.labelRes)) { args.onClockStyle(style) } })
        },
    )
    if (hideable) {
        add(
            HomeAction(label(R.string.clock_size)) {
                openSubMenu(label(R.string.clock_size) to ClockSize.entries.map { size -> HomeAction(label(size.labelRes)) { args.onClockSize(size) } })
            },
        )
        add(HomeAction(label(R.string.clock_hide)) { args.onClockHidden(true) })
    }
}

/** The dashboard page: tasks, countdowns and the cards the user turned on; [modifier] turns it with the pages. */
@Composable
private fun DashboardPage(args: HomeScreenArgs, modifier: Modifier) {
    DashboardContent(
        tasks = args.dashboardTasks,
        recentApps = args.recentApps,
        onAppClick = args.onAppClick,
        onAddTask = args.onAddTask,
        onRemoveTask = args.onRemoveTask,
        countdowns = args.dashCountdowns,
        onAddCountdown = args.onAddCountdown,
        onRemoveCountdown = args.onRemoveCountdown,
        showNowPlaying = args.dashCardNowPlaying,
        showCountdown = args.dashCardCountdown,
        showQuote = args.dashCardQuote,
        showSummary = args.dashCardSummary,
        unreadTotal = args.dashUnreadTotal,
        unreadApps = args.dashUnreadApps,
        onToggleCard = args.onToggleDashCard,
        quoteStyle = args.quoteStyle,
        onCycleQuoteStyle = args.onCycleQuoteStyle,
        nowPlayingProvider = args.nowPlayingProvider,
        onToggleMusic = args.onToggleMusic,
        onNextTrack = args.onNextTrack,
        onOpenMusic = args.onOpenMusic,
        modifier = modifier.fillMaxSize(),
    )
}

/** One page: each cell placed at its column and row, spanning its cells. */
@Composable
private fun HomeGrid(
    page: HomePageUi,
    columns: Int,
    rows: Int,
    showLabels: Boolean,
    folderColor: FolderColor,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo) -> Unit,
    onFolderClick: (HomeCell.Folder) -> Unit,
    onFolderLongClick: (HomeCell.Folder) -> Unit,
    onWidgetLongClick: (HomeCell) -> Unit,
    onStackActive: (String, Int) -> Unit,
    onMoveItem: (cell: HomeCell, col: Int, row: Int, held: Boolean) -> Unit,
    onDragEdge: (Int) -> Unit,
    gravityWell: Boolean,
    onDoubleTap: () -> Unit,
    onEmptyLongPress: () -> Unit,
) {
    val gravityFinger = remember { mutableStateOf<Offset?>(null) }
    // The page's tap handler outlives a change of the double-tap setting, so it calls today's action.
    val doubleTap by rememberUpdatedState(onDoubleTap)
    val editWidgetId = remember { mutableStateOf<String?>(null) }
    val previewWidgetId = remember { mutableStateOf<String?>(null) }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val cellWidth = maxWidth / columns.coerceAtLeast(1)
        val cellHeight = maxHeight / rows.coerceAtLeast(1)
        val density = LocalDensity.current
        val cellWidthPx = with(density) { cellWidth.toPx() }
        val cellHeightPx = with(density) { cellHeight.toPx() }
        // Taps and long presses on the page itself: a long press on an empty cell opens the page manager.
        Box(
            Modifier.fillMaxSize().pointerInput(page.cells, cellWidthPx, cellHeightPx, gravityWell) {
                freeFormTapHandler(
                    { doubleTap() }, gravityWell, page.cells, cellWidthPx, cellHeightPx, onEmptyLongPress,
                    gravityFinger, editWidgetId, previewWidgetId,
                )
            },
        )
        page.cells.forEach { cell ->
            val place = Modifier
                .offset(cellWidth * cell.col, cellHeight * cell.row)
                .size(cellWidth * cell.spanX, cellHeight * cell.spanY)
            when (cell) {
                // Apps and folders are dragged to another cell after a long press; a press
                // released before the lift opens their menu.
                is HomeCell.App, is HomeCell.Folder -> DraggableCell(
                    cell = cell,
                    modifier = place,
                    cellWidthPx = cellWidthPx,
                    cellHeightPx = cellHeightPx,
                    columns = columns,
                    rows = rows,
                    onTap = { if (cell is HomeCell.App) onAppClick(cell.app) else onFolderClick(cell as HomeCell.Folder) },
                    onHold = { if (cell is HomeCell.App) onAppLongClick(cell.app) else onFolderLongClick(cell as HomeCell.Folder) },
                    onMove = { col, row, held -> onMoveItem(cell, col, row, held) },
                    onDragEdge = onDragEdge,
                ) {
                    if (cell is HomeCell.App) {
                        AppGridItem(app = cell.app, showLabel = showLabels, onClick = {}, onLongClick = {}, interactive = false)
                    } else if (cell is HomeCell.Folder) {
                        FolderTile(
                            name = cell.name,
                            apps = cell.apps,
                            color = FolderColor.entries.firstOrNull { it.name == cell.colorName } ?: folderColor,
                            showLabel = showLabels,
                            imageUri = cell.customImageUri,
                            onClick = {},
                            onLongClick = {},
                            interactive = false,
                        )
                    }
                }
                is HomeCell.Stack -> Box(place) {
                    StackCell(cell, onActiveChange = { onStackActive(cell.stackId, it) }) { member ->
                        // A long press on the shown member opens the stack's menu.
                        HomeCellContent(member, showLabels, folderColor, onAppClick, onAppLongClick, onFolderClick, onFolderLongClick) {
                            onWidgetLongClick(cell)
                        }
                    }
                }
                else -> Box(place, contentAlignment = Alignment.Center) {
                    HomeCellContent(cell, showLabels, folderColor, onAppClick, onAppLongClick, onFolderClick, onFolderLongClick, onWidgetLongClick)
                }
            }
        }
    }
}

@Composable
private fun HomeCellContent(
    cell: HomeCell,
    showLabels: Boolean,
    folderColor: FolderColor,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo) -> Unit,
    onFolderClick: (HomeCell.Folder) -> Unit,
    onFolderLongClick: (HomeCell.Folder) -> Unit,
    onWidgetLongClick: (HomeCell) -> Unit,
) {
    when (cell) {
        is HomeCell.App -> AppGridItem(
            app = cell.app,
            showLabel = showLabels,
            onClick = { onAppClick(cell.app) },
            onLongClick = { onAppLongClick(cell.app) },
        )
        is HomeCell.Folder -> FolderTile(
            name = cell.name,
            apps = cell.apps,
            color = FolderColor.entries.firstOrNull { it.name == cell.colorName } ?: folderColor,
            showLabel = showLabels,
            imageUri = cell.customImageUri,
            onClick = { onFolderClick(cell) },
            onLongClick = { onFolderLongClick(cell) },
        )
        is HomeCell.Widget -> SystemWidget(cell, onLongClick = { onWidgetLongClick(cell) })
        // A stack shows its active member.
        is HomeCell.Stack -> cell.children.getOrNull(cell.activeIndex)?.let {
            HomeCellContent(it, showLabels, folderColor, onAppClick, onAppLongClick, onFolderClick, onFolderLongClick, onWidgetLongClick)
        }
        is HomeCell.NativeWidget -> Box(Modifier.fillMaxSize().combinedClickable(onClick = {}, onLongClick = { onWidgetLongClick(cell) })) {
            NativeWidgetCell(cell.widgetType, Modifier.fillMaxSize())
        }
        is HomeCell.KoreWidget -> Box(Modifier.fillMaxSize().combinedClickable(onClick = {}, onLongClick = { onWidgetLongClick(cell) })) {
            KoreWidgetView(cell.widget, Modifier.fillMaxSize())
        }
    }
}

/** A widget stack: its active member, which a sideways swipe turns to the next or the previous one. */
@Composable
private fun StackCell(cell: HomeCell.Stack, onActiveChange: (Int) -> Unit, member: @Composable (HomeCell) -> Unit) {
    val active = rememberUpdatedState(cell.activeIndex)
    val gestureActive = remember { mutableStateOf(false) }
    val enterDirection = remember { mutableStateOf(0f) }
    val swipeOffset = remember { Animatable(0f) }
    // The new member takes the place the swiped one held.
    LaunchedEffect(cell.activeIndex) { swipeOffset.snapTo(0f) }
    Box(
        Modifier
            .fillMaxSize()
            .graphicsLayer { translationX = swipeOffset.value }
            .pointerInput(
                cell.stackId,
                cell.children.size,
                block = StackGestureHandler(
                    cell.children.size, false, {}, gestureActive, onActiveChange, active, enterDirection, swipeOffset,
                ),
            ),
        contentAlignment = Alignment.Center,
    ) { cell.children.getOrNull(cell.activeIndex)?.let { member(it) } }
}

/** True for the widget cells a stack can hold or be. */
private fun HomeCell.isWidget(): Boolean =
    this is HomeCell.Widget || this is HomeCell.NativeWidget || this is HomeCell.KoreWidget || this is HomeCell.Stack

/** A widget's name in the menus: its catalog title, its studio name or its Android label. */
private fun widgetTitle(cell: HomeCell, context: android.content.Context): String = when (cell) {
    is HomeCell.NativeWidget -> nativeWidgetSpec(cell.widgetType)?.let { context.getString(it.titleRes) } ?: cell.widgetType
    is HomeCell.KoreWidget -> cell.widget.name
    is HomeCell.Widget -> (context.applicationContext as KoreApp).appWidgetManager.getAppWidgetInfo(cell.appWidgetId)
        ?.loadLabel(context.packageManager) ?: context.getString(R.string.stack_widget_generic)
    is HomeCell.Stack -> context.getString(R.string.stack_menu_title)
    else -> cell.id
}

/** How far a swipe on a folder travels before its action runs. */
private val FOLDER_SWIPE_DISTANCE = 48.dp

/** How long a dragged app rests over another before a drop there makes a folder of both. */
private const val FOLDER_HOLD_MS = 400L

/** How long a dragged item rests at the page's edge before the pager turns a page. */
private const val PAGE_TURN_HOLD_MS = 600L

/** How many times over an infinite-scroll pager repeats the pages, half of them on each side of the start. */
private const val INFINITE_ROUNDS = 1_000

/** The gesture area of a cell sits this far inside it, so a touch on the seam between two cells reaches neither. */
internal val HOME_CELL_HIT_INSET = 4.dp

/**
 * A home cell the user can drag to another cell: the tap and drag handlers on its inset area,
 * the cell drawn where the finger carries it, dropped on the nearest free column and row. A finger
 * in the outer third of an edge column reports that edge through [onDragEdge], 0 once it leaves.
 */
@Composable
private fun DraggableCell(
    cell: HomeCell,
    modifier: Modifier,
    cellWidthPx: Float,
    cellHeightPx: Float,
    columns: Int,
    rows: Int,
    onTap: () -> Unit,
    onHold: () -> Unit,
    onMove: (col: Int, row: Int, held: Boolean) -> Unit,
    onDragEdge: (Int) -> Unit,
    content: @Composable () -> Unit,
) {
    val widgetsLocked = LocalWidgetsLocked.current
    val drag = remember { mutableStateOf(Offset.Zero) }
    val travelled = remember { mutableStateOf(0f) }
    val lifted = remember { mutableStateOf(false) }
    val current = rememberUpdatedState(cell)
    val startCol = remember { mutableStateOf(cell.col) }
    val startRow = remember { mutableStateOf(cell.row) }
    val grab = remember { mutableStateOf(Offset.Zero) }
    val coords = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val startWindow = remember { mutableStateOf(Offset.Zero) }
    val cellW = rememberUpdatedState(cellWidthPx)
    val cellH = rememberUpdatedState(cellHeightPx)
    val tap = rememberUpdatedState(onTap)
    val hold = rememberUpdatedState(onHold)
    val move = rememberUpdatedState(onMove)
    val edge = rememberUpdatedState(onDragEdge)
    // A lifted cell keeps its page composed while the pager turns away from it, so the drag goes on.
    val pinnable = LocalPinnableContainer.current
    val pin = remember { mutableStateOf<PinnableContainer.PinnedHandle?>(null) }
    // The time of the latest touch event, and the cell under the dragged one since when: a drop
    // after a hold over one cell is [held].
    val eventTime = remember { mutableLongStateOf(0L) }
    val hoverCell = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val hoverSince = remember { mutableLongStateOf(0L) }
    fun settle() {
        lifted.value = false
        drag.value = Offset.Zero
        edge.value(0)
        pin.value?.release()
        pin.value = null
    }
    Box(
        modifier
            .zIndex(if (lifted.value) 1f else 0f)
            .onGloballyPositioned { coords.value = it }
            .graphicsLayer {
                translationX = if (lifted.value) drag.value.x else 0f
                translationY = if (lifted.value) drag.value.y else 0f
            },
    ) {
        Box(
            Modifier
                .fillMaxSize()
                .padding(HOME_CELL_HIT_INSET)
                .pointerInput(cell.id) {
                    awaitPointerEventScope {
                        while (true) {
                            awaitPointerEvent(PointerEventPass.Initial).changes.firstOrNull()?.let { eventTime.longValue = it.uptimeMillis }
                        }
                    }
                }
                .pointerInput(cell.id, block = DraggableCellTapHandler({ _, _ -> tap.value() }, coords))
                .pointerInput(
                    cell.id,
                    widgetsLocked,
                    block = DraggableCellDragHandler(
                        cell = cell,
                        widgetsLocked = widgetsLocked,
                        onHoldStart = {},
                        dragState = drag,
                        travelledState = travelled,
                        liftedState = lifted,
                        currentCellState = current,
                        startColState = startCol,
                        startRowState = startRow,
                        grabOffsetState = grab,
                        coordsState = coords,
                        startWindowState = startWindow,
                        onDrop = {
                            val c = current.value
                            val col = (startCol.value + (drag.value.x / cellW.value).roundToInt())
                                .coerceIn(0, (columns - c.spanX).coerceAtLeast(0))
                            val row = (startRow.value + (drag.value.y / cellH.value).roundToInt())
                                .coerceIn(0, (rows - c.spanY).coerceAtLeast(0))
                            val held = eventTime.longValue - hoverSince.longValue >= FOLDER_HOLD_MS
                            settle()
                            move.value(col, row, held)
                        },
                        onTapHold = { hold.value() },
                        onHoldCancel = {},
                        onCancel = { settle() },
                        onHoldDragStart = {},
                        onDragStart = { pin.value = pinnable?.pin() },
                        onDragMove = { _, centerX, centerY, fingerX, _ ->
                            val band = cellW.value / 3f
                            edge.value(if (fingerX < band) -1 else if (fingerX > columns * cellW.value - band) 1 else 0)
                            val under = (centerX / cellW.value).toInt() to (centerY / cellH.value).toInt()
                            if (under != hoverCell.value) {
                                hoverCell.value = under
                                hoverSince.longValue = eventTime.longValue
                            }
                        },
                        cellWpxLiveState = cellW,
                        cellHpxLiveState = cellH,
                    ),
                ),
            contentAlignment = Alignment.Center,
        ) { content() }
    }
}

/** A placed system widget, live in the launcher's widget host. */
@Composable
private fun SystemWidget(cell: HomeCell.Widget, onLongClick: () -> Unit) {
    val app = LocalContext.current.applicationContext as KoreApp
    val info = remember(cell.appWidgetId) { app.appWidgetManager.getAppWidgetInfo(cell.appWidgetId) } ?: return
    // A stack shows its members in one slot: each widget id gets a view of its own.
    key(cell.appWidgetId) {
        AndroidView(
            factory = { ctx ->
                app.appWidgetHost.createView(ctx, cell.appWidgetId, info).apply {
                    setOnLongClickListener { onLongClick(); true }
                }
            },
            update = { view: AppWidgetHostView -> view.setOnLongClickListener { onLongClick(); true } },
            modifier = Modifier.fillMaxSize(),
        )
    }
}

/** A folder icon: up to four of its apps in a tinted square, its name under it. */
@Composable
internal fun FolderTile(
    name: String,
    apps: List<AppInfo>,
    color: FolderColor,
    showLabel: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
    interactive: Boolean = true,
    imageUri: String? = null,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // GLASS has no colour of its own and takes the glass surface.
    val fill = if (color.argb == 0L) colors.surfaceGlass else Color(color.argb).copy(alpha = 0.55f)
    val swipes by rememberUpdatedState(LocalFolderSwipes.current)
    Column(
        (if (!interactive) modifier else modifier.pointerInput(name) {
            detectTapGestures(onTap = { onClick() }, onLongPress = { onLongClick() })
        })
            // A swipe on the folder runs the action the gesture settings bind to its direction,
            // and a bound swipe is consumed, so home doesn't also take it (the drawer, the pager).
            .pointerInput(Unit) { awaitEachGesture { detectFolderSwipe({ swipes }, FOLDER_SWIPE_DISTANCE.toPx()) } },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A folder image set from its menu stands in for the app previews.
        if (imageUri != null) {
            AsyncImage(
                imageUri,
                contentDescription = name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(dimens.gridIconSize).clip(RoundedCornerShape(28)),
            )
        } else {
            FlowRow2x2(apps, fill, dimens.gridIconSize)
        }
        if (showLabel) BasicText(name, Modifier.padding(top = dimens.spaceXs), style = KoreTheme.typography.label.copy(color = colors.onSurface))
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRow2x2(apps: List<AppInfo>, fill: Color, side: androidx.compose.ui.unit.Dp) {
    FlowRow(
        Modifier.size(side).clip(RoundedCornerShape(28)).background(fill).padding(side / 12),
        maxItemsInEachRow = 2,
    ) {
        apps.take(4).forEach { app ->
            AppGridItem(
                app = app,
                showLabel = false,
                onClick = {},
                onLongClick = {},
                interactive = false,
                iconSize = side / 2 - side / 12,
                itemPadding = 0.dp,
                scaleWithSetting = false,
            )
        }
    }
}

/** One dock slot: an app, or a dock folder that opens on tap. */
@Composable
internal fun DockEntry(
    item: DockItem,
    showLabel: Boolean,
    folderColor: FolderColor,
    onAppClick: (DockItem) -> Unit,
    onAppLongClick: (DockItem, LayoutCoordinates) -> Unit,
    onFolderClick: (DockItem, LayoutCoordinates) -> Unit,
    onFolderLongClick: (DockItem, LayoutCoordinates) -> Unit,
    modifier: Modifier = Modifier,
) {
    var coords by remember { mutableStateOf<LayoutCoordinates?>(null) }
    Box(modifier.onGloballyPositioned { coords = it }, contentAlignment = Alignment.Center) {
        when (item) {
            is DockItem.App -> AppGridItem(
                app = item.app,
                showLabel = showLabel,
                onClick = { onAppClick(item) },
                onLongClick = { coords?.let { onAppLongClick(item, it) } },
            )
            is DockItem.Folder -> FolderTile(
                name = item.name,
                apps = item.apps,
                color = folderColor,
                showLabel = showLabel,
                onClick = { coords?.let { onFolderClick(item, it) } },
                onLongClick = { coords?.let { onFolderLongClick(item, it) } },
            )
        }
    }
}

/**
 * The dock row, one slot a grid column wide; it scrolls when it holds more than a row. A long
 * press on an app and a sideways drag moves it along the dock; the new order is saved on release.
 */
@Composable
private fun Dock(
    args: HomeScreenArgs,
    onAppLongClick: (AppInfo) -> Unit,
    onFolderClick: (DockItem.Folder) -> Unit,
    onFolderLongClick: (DockItem.Folder) -> Unit,
) {
    val colors = KoreTheme.colors
    val items = args.dockItems
    // The order the drag rearranges live; a new list from the store starts it afresh.
    val order = remember(items) { items.toMutableStateList() }
    val dragIndex = remember { mutableStateOf(-1) }
    val dragDx = remember { mutableStateOf(0f) }
    val moved = remember { mutableStateOf(false) }
    val slotWpx = remember { mutableStateOf(0f) }
    BoxWithConstraints(
        Modifier
            // The offsets move the dock within the room it leaves: x from the left edge (-1) to the
            // right one (1), y from the bottom (0) up to the top of home (1), the height a column
            // leaves its last child.
            .layout { measurable, constraints ->
                val dock = measurable.measure(constraints)
                layout(constraints.maxWidth, dock.height) {
                    dock.place(
                        ((constraints.maxWidth - dock.width) * (1 + args.dockOffsetX) / 2).roundToInt(),
                        -((constraints.maxHeight - dock.height) * args.dockOffsetY).roundToInt(),
                    )
                }
            }
            .fillMaxWidth(args.dockWidthScale)
            .padding(KoreTheme.dimens.spaceMd)
            // dockCorner scales a 40 dp base radius, as the category-tabs dock reads it.
            .clip(RoundedCornerShape((40 * args.dockCorner).dp))
            .background(colors.surfaceGlass.copy(alpha = args.dockOpacity.coerceIn(0f, 1f))),
    ) {
        // A picked dock background ("" for none) fills the dock under its apps, at the size the
        // apps give the dock: a painter modifier would size the dock to the picture or to all the
        // height it may take.
        if (args.dockBackgroundImage.isNotEmpty()) {
            AsyncImage(args.dockBackgroundImage, null, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
        }
        val slot = maxWidth / args.columns.coerceAtLeast(1)
        val slotPx = with(LocalDensity.current) { slot.toPx() }
        SideEffect { slotWpx.value = slotPx }
        val showLabels = !LocalDockLabelsHidden.current
        // The dock's height scales its icons, as a studio theme's dock icon scale reads it.
        val iconSize = KoreTheme.dimens.gridIconSize * args.dockHeightScale
        // The all-apps button takes a slot after the apps while there is a drawer to open.
        val allApps = args.showAllAppsButton && args.drawerEnabled
        val count = order.size + if (allApps) 1 else 0
        val entry = DockFolderItem(
            items = order,
            showLabels = showLabels,
            folderColor = args.folderColor,
            onAppClick = { (it as? DockItem.App)?.let { d -> args.onAppClick(d.app) } },
            onAppLongClick = { item, _ -> (item as? DockItem.App)?.let { onAppLongClick(it.app) } },
            onFolderClick = { item, _ -> (item as? DockItem.Folder)?.let(onFolderClick) },
            onFolderLongClick = { item, _ -> (item as? DockItem.Folder)?.let(onFolderLongClick) },
            slotWidth = slot,
        )
        LazyRow(
            Modifier.fillMaxWidth().padding(vertical = KoreTheme.dimens.spaceSm),
            horizontalArrangement = if (count < args.columns) Arrangement.SpaceEvenly else Arrangement.Start,
            userScrollEnabled = args.scrollableDock || count > args.columns,
        ) {
            items(order.size, key = { order[it].key }) { i ->
                when (val item = order[i]) {
                    is DockItem.App -> DockAppSlot(
                        index = i,
                        app = item.app,
                        order = order,
                        dragIndex = dragIndex,
                        dragDx = dragDx,
                        moved = moved,
                        slotWpx = slotWpx,
                        width = slot,
                        iconSize = iconSize,
                        showLabel = showLabels,
                        onClick = { args.onAppClick(item.app) },
                        onLongClick = { onAppLongClick(item.app) },
                        onReorder = { list -> args.onReorderDock(list.map { it.key }) },
                    )
                    is DockItem.Folder -> entry(this, i)
                }
            }
            if (allApps) item(key = "all_apps") {
                Column(
                    Modifier.width(slot).clickable(onClick = args.onOpenDrawer).padding(KoreTheme.dimens.spaceXs),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(TablerIcons.Apps, stringResource(R.string.home_all_apps), Modifier.size(iconSize), tint = colors.onSurface)
                    if (showLabels) BasicText(stringResource(R.string.home_all_apps), style = KoreTheme.typography.label.copy(color = colors.onSurface))
                }
            }
        }
    }
}

/** A dock app: a tap opens it; a long press opens its menu, or starts a drag along the dock. */
@Composable
private fun DockAppSlot(
    index: Int,
    app: AppInfo,
    order: SnapshotStateList<DockItem>,
    dragIndex: MutableState<Int>,
    dragDx: MutableState<Float>,
    moved: MutableState<Boolean>,
    slotWpx: MutableState<Float>,
    width: androidx.compose.ui.unit.Dp,
    iconSize: androidx.compose.ui.unit.Dp,
    showLabel: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onReorder: (List<DockItem>) -> Unit,
) {
    val haptics = LocalHapticFeedback.current
    val coords = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val click = rememberUpdatedState(onClick)
    val longClick = rememberUpdatedState(onLongClick)
    val reorder = rememberUpdatedState(onReorder)
    // The slot's index as the drag starts from it: it moves with the order only between drags, so
    // a reorder during a drag doesn't restart the gesture.
    val startIndex = remember { mutableStateOf(index) }
    SideEffect { if (dragIndex.value < 0) startIndex.value = index }
    val dragging = dragIndex.value >= 0 && order.getOrNull(dragIndex.value)?.key == app.key
    Box(
        Modifier
            .width(width)
            .zIndex(if (dragging) 1f else 0f)
            .onGloballyPositioned { coords.value = it }
            .graphicsLayer { if (dragging) translationX = dragDx.value }
            .pointerInput(app.key) { detectTapGestures(onTap = { click.value() }) }
            .pointerInput(
                app.key,
                startIndex.value,
                block = HomeDockDragHandler(
                    index = startIndex.value,
                    haptics = haptics,
                    onAppLongPressPreview = { _, _ -> },
                    app = app,
                    dragIndex = dragIndex,
                    dragDx = dragDx,
                    moved = moved,
                    coords = coords,
                    onReorder = { reorder.value(it) },
                    order = order,
                    onAppLongClick = { _, _ -> longClick.value() },
                    onAppLongPressDismiss = {},
                    slotWpx = slotWpx,
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        AppGridItem(app = app, showLabel = showLabel, onClick = {}, onLongClick = {}, interactive = false, iconSize = iconSize)
    }
}

@Composable
private fun PageDots(count: Int, current: Int) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Center,
    ) {
        repeat(count) { i ->
            Box(
                Modifier
                    .padding(horizontal = 3.dp)
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = if (i == current) 0.9f else 0.35f)),
            )
        }
    }
}

/**
 * An open folder over a scrim: its apps in a grid; a tap outside them, or Back, closes it.
 * FULLSCREEN [style] takes over the whole home space, POPUP floats inset; the apps come in by [animation].
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FolderPopup(
    name: String,
    apps: List<AppInfo>,
    style: FolderOpenStyle,
    animation: FolderAnimation,
    onDismiss: () -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo) -> Unit,
) {
    val colors = KoreTheme.colors
    BackHandler(onBack = onDismiss)
    // The opening runs once from 0 (closed) to 1 (open) as the folder shows.
    val opened = remember { Animatable(0f) }
    LaunchedEffect(Unit) { opened.animateTo(1f, tween(FOLDER_OPEN_MS)) }
    val frame = if (style == FolderOpenStyle.FULLSCREEN) {
        Modifier.fillMaxSize().background(colors.surface).systemBarsPadding()
    } else {
        Modifier.padding(32.dp).clip(RoundedCornerShape(KoreTheme.dimens.radiusXl)).background(colors.surface)
    }
    Box(
        Modifier.fillMaxSize().background(colors.scrim).clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        // Full screen, the panel is all the space outside the apps, so a tap on it closes the folder.
        Column(frame.clickable(enabled = style == FolderOpenStyle.FULLSCREEN, onClick = onDismiss).padding(KoreTheme.dimens.spaceLg)) {
            BasicText(name, style = KoreTheme.typography.titleLarge.copy(color = colors.onSurface))
            FlowRow(maxItemsInEachRow = FOLDER_COLUMNS) {
                apps.forEachIndexed { i, app ->
                    AppGridItem(
                        app = app,
                        showLabel = true,
                        onClick = { onAppClick(app); onDismiss() },
                        onLongClick = { onAppLongClick(app) },
                        // A row's share each, as the label fills its item's width.
                        modifier = Modifier.fillMaxWidth(1f / FOLDER_COLUMNS).graphicsLayer { folderOpening(animation, opened.value, i) },
                    )
                }
            }
        }
    }
}

/** The apps in a row of an open folder. */
private const val FOLDER_COLUMNS = 4

/** How long an opening folder's apps take to come in. */
private const val FOLDER_OPEN_MS = 300

/**
 * Draws the [index]th app of a folder [t] of the way open: MORPH grows each app out of its place,
 * CARD_SPREAD deals them out of the first cell like a fanned hand of cards, HELIX turns each about
 * the vertical axis as it rises, a quarter turn behind the one before.
 */
private fun GraphicsLayerScope.folderOpening(animation: FolderAnimation, t: Float, index: Int) {
    val rest = 1f - t
    when (animation) {
        FolderAnimation.MORPH -> { scaleX = 0.3f + 0.7f * t; scaleY = scaleX; alpha = t }
        FolderAnimation.CARD_SPREAD -> {
            translationX = -(index % FOLDER_COLUMNS) * size.width * rest
            translationY = -(index / FOLDER_COLUMNS) * size.height * rest
            rotationZ = -12f * (index % FOLDER_COLUMNS) * rest
        }
        FolderAnimation.HELIX -> {
            rotationY = (180f + 90f * index) * rest; cameraDistance = 12f * density
            translationY = size.height * rest
            alpha = t
        }
    }
}

/** A bottom card of actions over a scrim, [frosted] glass or plain; choosing one runs it and closes the card. */
@Composable
private fun ActionSheet(title: String, actions: List<HomeAction>, onDismiss: () -> Unit, subtitle: String? = null, frosted: Boolean = false) {
    val colors = KoreTheme.colors
    ScrimBottomCard(onDismiss, Modifier.padding(KoreTheme.dimens.spaceLg), frosted = frosted) {
        BasicText(title, style = KoreTheme.typography.titleLarge.copy(color = colors.onSurface))
        subtitle?.let { BasicText(it, style = KoreTheme.typography.body.copy(color = colors.onSurfaceMuted)) }
        actions.forEach { action ->
            BasicText(
                action.label,
                Modifier
                    .fillMaxWidth()
                    .clickable { action.run(); onDismiss() }
                    .padding(vertical = 14.dp),
                style = KoreTheme.typography.body.copy(color = colors.onSurface),
            )
        }
    }
}
