/*
 * Builds the launcher's theme picker screen in Jetpack Compose. ThemeScreen owns two pieces of
 * state: the preset whose detail overlay is open, and the preset waiting for a wallpaper-target
 * answer. The scrolling list built by buildThemeList and its hero, featured and full-phone
 * sections open a preset by writing it into the shared detail state. That state drives an
 * AnimatedVisibility overlay (themeDetailPanel, then ThemeDetail) and a parallax push-back of the
 * list. Apply on the detail page fills the pending state, which shows ThemeWallpaperTargetDialog;
 * confirming calls onApply and clears both states. ThemePreviewArt draws each preview as a
 * full-phone mockup, a bundled image or a generated gradient mockup.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.ui.home.FullPhoneThemeIds
import com.elmedor.korelauncher.ui.home.FullPhoneThemePreview
import android.view.HapticFeedbackConstants
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.WallpaperTarget
import com.elmedor.korelauncher.data.theme.ImportedTheme
import com.elmedor.korelauncher.data.theme.ThemePreset
import com.elmedor.korelauncher.data.theme.ThemePresets
import com.elmedor.korelauncher.ui.components.KoreDialog
import com.elmedor.korelauncher.ui.components.KoreDialogButton
import com.elmedor.korelauncher.ui.components.KoreDialogButtonDivider
import com.elmedor.korelauncher.ui.components.KoreDialogButtonRow
import com.elmedor.korelauncher.ui.components.KoreDialogChoiceRow
import com.elmedor.korelauncher.ui.components.KoreDialogTitle
import com.elmedor.korelauncher.ui.components.reboundOverscroll
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Check
import compose.icons.tablericons.Download
import compose.icons.tablericons.LayoutGrid
import compose.icons.tablericons.Refresh
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

// Theme picker screen: the wallpaper target dialog, the back handler, the preset
// lists and the animated detail panel.
@Composable
fun ThemeScreen(
    activeThemeId: String,
    onApply: (ThemePreset, WallpaperTarget) -> Unit,
    onBack: () -> Unit,
    onImport: () -> Unit = {},
    importedThemes: List<ImportedTheme> = emptyList(),
    onApplyImported: (ImportedTheme) -> Unit = {},
    onDeleteImported: (ImportedTheme) -> Unit = {},
    previewApps: List<AppInfo> = emptyList(),
    revertThemeName: String? = null,
    onRevertTheme: (() -> Unit)? = null,
    onOpenIconPacks: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Colours and dimensions are read once here and handed down as plain parameters to
    // buildThemeList and the items it builds.
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens

    // Non-null while the wallpaper-target dialog is on screen for that preset; null hides the
    // dialog.
    var pendingPreset by remember { mutableStateOf<ThemePreset?>(null) }
    // The MutableState object itself is kept, not only the delegate, because buildThemeList,
    // ActiveThemeSection, FeaturedSection and themeDetailPanel receive this holder and read or
    // write it directly; detailPreset below is just a delegated view of the same state.
    val detailState = remember { mutableStateOf<ThemePreset?>(null) }
    var detailPreset by detailState
    // The dialog is composed only while a preset is pending. Confirming applies with the chosen
    // target, then clears both the pending and the detail state, so the overlay slides away.
    // Dismissing clears only the pending state and leaves the detail page open.
    pendingPreset?.let { preset ->
        ThemeWallpaperTargetDialog(
            onConfirm = { target ->
                onApply(preset, target)
                pendingPreset = null
                detailPreset = null
            },
            onDismiss = { pendingPreset = null },
        )
    }

    // "Apply" on the detail page asks the wallpaper-target question first.
    val onRequestApply: (ThemePreset) -> Unit = { preset -> pendingPreset = preset }
    // Enabled only while the detail overlay is open, so back closes the overlay first; when it is
    // closed the handler is disabled and back falls through to handlers registered further out.
    BackHandler(enabled = detailPreset != null) { detailPreset = null }

    // Presets "full phone": los que figuran en FullPhoneThemeIds.
    val fullPhoneThemes = remember {
        // Filtering the catalog keeps catalog order, not the order of FullPhoneThemeIds. remember
        // has no key, so this is computed once for the lifetime of this composition.
        ThemePresets.all.filter { it.id in FullPhoneThemeIds }
    }

    // Featured = the first two full-phone themes, then a fixed set of catalog
    // picks, without duplicates.
    val featured = remember {
        // Example: with full-phone themes A, B and C, the list starts A, B and then the six listed
        // ids in that order. Ids missing from the catalog are dropped by mapNotNull. If A were
        // "focus", distinctBy keeps the first occurrence, so focus stays in slot one and is not
        // repeated. The result holds at most eight presets.
        fullPhoneThemes
            .take(2)
            .plus(
                listOf("default", "focus", "noctavia", "blueprint", "aurora_arch", "terminal")
                    .mapNotNull { id -> ThemePresets.all.firstOrNull { it.id == id } },
            )
            .distinctBy { it.id }
    }

    // Recomputed whenever activeThemeId changes. It is null when no catalog preset has that id,
    // and buildThemeList then leaves out the active-theme hero.
    val active = remember(activeThemeId) { ThemePresets.all.firstOrNull { it.id == activeThemeId } }

    // Precompute the 2-column grid once.
    val rows = remember { ThemePresets.all.chunked(2) }

    // Slide + parallax transition state. The detail page is a sibling overlay
    // (matchParentSize) that slides up from the bottom; behind it the theme list
    // is pushed back by openProgress.
    val listState = rememberLazyListState()
    // A damping ratio of 1 is critically damped, so progress moves between 0 and 1 without
    // overshoot. The parallax values derived from it therefore stay within their intended ranges.
    val openProgress by animateFloatAsState(
        targetValue = if (detailPreset != null) 1f else 0f,
        animationSpec = spring(dampingRatio = 1f, stiffness = 400f),
        label = "themeDetailOpen",
    )

    // The list and the overlay are siblings in one Box, so the overlay's matchParentSize makes it
    // cover exactly the list's area.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // openProgress is read inside the graphicsLayer block, so each animation frame only
        // updates the layer's transform and alpha and does not rebuild the list's items.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { applyParallaxLayer(openProgress) }
                .reboundOverscroll(Orientation.Vertical),
            state = listState,
            contentPadding = PaddingValues(bottom = dimens.space2xl),
        ) {
            // Arguments are positional and several are lambdas of the same type: onImport lands in
            // onTileAction, onOpenIconPacks in onTileSecondary, and onApplyImported and
            // onDeleteImported in the two imported-item callbacks. Reordering either list would
            // silently rewire the actions.
            buildThemeList(
                active, revertThemeName, onRevertTheme, importedThemes, rows, fullPhoneThemes, dimens, colors, onBack,
                previewApps, detailState, onImport, onOpenIconPacks, featured, activeThemeId, onApplyImported, onDeleteImported,
            )
        }

        // The `{ it }` offset lambdas start and end the slide at the content's full height, so the
        // panel rises from and falls back below the bottom edge. The exit uses a shorter fade and
        // a stiffer, non-bouncy spring, so closing is quicker than opening.
        AnimatedVisibility(
            visible = detailPreset != null,
            modifier = Modifier.matchParentSize(),
            enter = fadeIn(tween(160)) +
                slideInVertically(spring(dampingRatio = 0.9f, stiffness = 380f)) { it },
            exit = fadeOut(tween(140)) +
                slideOutVertically(spring(dampingRatio = 1f, stiffness = 600f)) { it },
        ) {
            // During the exit animation detailPreset is already null while this content is still
            // drawn, so the panel keeps showing the last preset.
            themeDetailPanel(detailState, activeThemeId, previewApps, onRequestApply)
        }
    }
}

/** Behind-content parallax while the detail is open. */
private fun GraphicsLayerScope.applyParallaxLayer(progress: Float) {
    // Worked numbers at full progress: shifted 18 px left, scaled to 0.965 and alpha 0.45. At
    // progress 0.5: -9 px, 0.9825 and 0.725. translationX is in pixels, not dp.
    translationX = -18f * progress
    val parallaxScale = 1f - 0.035f * progress
    scaleX = parallaxScale
    scaleY = parallaxScale
    alpha = 1f - 0.55f * progress
}

/**
 * Top of the list: a round back button, a large bold title and a muted subtitle, all inset by
 * spaceLg.
 */
@Composable
internal fun ThemeHeader(
    dimens: KoreDimens,
    colors: KoreColors,
    onBack: () -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = dimens.spaceLg)) {
        Row(
            modifier = Modifier.padding(top = dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The content description comes from a string resource, so screen readers announce the
            // button.
            RoundIconButton(TablerIcons.ArrowLeft, stringResource(R.string.cd_back), onBack)
        }
        Text(
            stringResource(R.string.theme_title),
            color = colors.onBackground,
            style = KoreTheme.typography.titleLarge.copy(fontSize = 34.sp, fontWeight = FontWeight.Bold),
            modifier = Modifier.padding(top = dimens.spaceMd),
        )
        Text(
            stringResource(R.string.theme_subtitle),
            color = colors.onSurfaceMuted,
            style = KoreTheme.typography.body,
        )
    }
}

/**
 * Hero entry for the active preset; tapping it opens that preset's detail overlay through the
 * shared preview state.
 */
@Composable
private fun ActiveThemeSection(
    preset: com.elmedor.korelauncher.data.theme.ThemePreset,
    apps: List<AppInfo>,
    dimens: KoreDimens,
    previewPreset: MutableState<com.elmedor.korelauncher.data.theme.ThemePreset?>,
) {
    // Keyed on preset, so the callback is rebuilt when the active preset changes. previewPreset is
    // not a key because ThemeScreen always passes the same remembered holder.
    val onActivate: () -> Unit = remember(preset) { { previewPreset.value = preset } }
    ActiveThemeHero(
        preset = preset,
        previewApps = apps,
        onClick = onActivate,
        modifier = Modifier.padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
    )
}

private fun ignoreImported(it: com.elmedor.korelauncher.data.theme.ImportedTheme) = Unit

/**
 * Reads the state's current value; applyScaleAndAlpha calls it twice, once for scale and once for
 * alpha.
 */
private fun scrollProgress(scrollState: State<Float>) =
    scrollState.value

private fun ignoreImportedTheme(it: ImportedTheme) = Unit

/**
 * Writing null closes whatever is driven by this state, for example the detail overlay when it is
 * given detailState.
 */
private fun clearPresetSelection(state: MutableState<ThemePreset?>) {
    state.value = null
}

private fun noOpUnit() = Unit

/**
 * Applies with the chosen target, then clears the pending dialog state and the preview selection,
 * in that order, the same sequence ThemeScreen's dialog confirm follows.
 */
private fun applyWithWallpaperTarget(
    applyTheme: (ThemePreset, WallpaperTarget?) -> Unit,
    preset: ThemePreset,
    pendingWallpaperPreset: MutableState<ThemePreset?>,
    previewPreset: MutableState<ThemePreset?>,
    target: WallpaperTarget,
) {
    // applyTheme takes a nullable target; here it is always given the target that was picked.
    applyTheme(preset, target)
    pendingWallpaperPreset.value = null
    previewPreset.value = null
}

/**
 * Picks one of two routes by whether the preset carries a wallpaper asset.
 */
private fun selectPreset(
    applyTheme: (ThemePreset, WallpaperTarget?) -> Unit,
    pendingWallpaperPreset: MutableState<ThemePreset?>,
    previewPreset: MutableState<ThemePreset?>,
    preset: ThemePreset,
) {
    // Presets with a built-in background first ask where the wallpaper should go.
    if (preset.wallpaperAsset != null) {
        // This path only records the preset: nothing is applied yet and the preview selection
        // stays set.
        pendingWallpaperPreset.value = preset
    } else {
        // Without a wallpaper asset there is nothing to place, so the preset is applied at once
        // with a null target and the preview is closed.
        applyTheme(preset, null)
        previewPreset.value = null
    }
}

/**
 * Lays out the whole scrolling list in a fixed order: header, optional active hero, optional
 * revert card, quick tiles, featured pager, optional full-phone row, optional imported themes,
 * then every catalog preset in rows of two.
 */
@Suppress("LongParameterList", "LongMethod")
private fun LazyListScope.buildThemeList(
    preset: ThemePreset?,
    revertLabel: String?,
    onRevert: (() -> Unit)?,
    importedThemes: List<ImportedTheme>,
    allThemes: List<List<ThemePreset>>,
    phoneThemes: List<ThemePreset>,
    dimens: KoreDimens,
    colors: KoreColors,
    onBack: () -> Unit,
    apps: List<AppInfo>,
    previewPreset: MutableState<ThemePreset?>,
    onTileAction: () -> Unit,
    onTileSecondary: (() -> Unit)?,
    featuredThemes: List<ThemePreset>,
    activeThemeId: String,
    onImportedAction: (ImportedTheme) -> Unit,
    onImportedSecondary: (ImportedTheme) -> Unit,
) {
    // Fixed string keys let the LazyColumn keep scroll position and item state when the optional
    // items above or below appear or disappear.
    item(key = "header") { ThemeHeader(dimens, colors, onBack) }
    // Shown only when activeThemeId matched a catalog preset.
    if (preset != null) {
        item(key = "active") {
            ActiveThemeSection(preset, apps, dimens, previewPreset)
        }
    }
    // Needs both a label and a callback; if either is missing the card is left out.
    if (revertLabel != null && onRevert != null) {
        item(key = "revert") { RevertCard(dimens, colors, onRevert, revertLabel) }
    }
    // Always present; inside it the icon-pack tile appears only when its callback is non-null.
    item(key = "tiles") { QuickTiles(dimens, colors, onTileAction, onTileSecondary) }
    item(key = "featured") {
        FeaturedSection(featuredThemes, activeThemeId, apps, previewPreset)
    }
    // Left out when no catalog preset is listed in FullPhoneThemeIds.
    if (phoneThemes.isNotEmpty()) {
        item(key = "fullphone") {
            FullPhoneSection(dimens, phoneThemes, activeThemeId, apps, previewPreset)
        }
    }
    // Imported themes, shown before the list of all themes.
    if (importedThemes.isNotEmpty()) {
        item(key = "imported_label", content = ThemeScreenSingletons.ImportedLabel)
        // Keys are "imported:" plus the id. LazyColumn requires unique keys, so imported theme ids
        // must not repeat within this list.
        items(
            count = importedThemes.size,
            key = { importedThemes[it].importedThemeKey },
            contentType = { null },
        ) { index ->
            ThemeImportedItem(importedThemes, activeThemeId, dimens, colors, onImportedAction, onImportedSecondary)
                .invoke(this, index)
        }
    }
    item(key = "all_label", content = ThemeScreenSingletons.AllThemesLabel)
    // Each row holds up to two presets and is keyed by its ids joined with commas, for example
    // "row:default,focus". With an odd catalog size the last row holds one preset, for example
    // "row:terminal".
    items(
        count = allThemes.size,
        key = { allThemes[it].themeRowKey },
        contentType = { null },
    ) { index ->
        ThemeRowItemContent8(allThemes, dimens, activeThemeId, apps, previewPreset).invoke(this, index)
    }
}

/**
 * Worked numbers: progress 1 gives scale 0.95 and alpha 0.4; progress 0.5 gives 0.975 and 0.7.
 * Both scale axes get the same value, so proportions are kept.
 */
internal fun applyScaleAndAlpha(scrollState: State<Float>, graphicsLayer: GraphicsLayerScope) {
    // Scale down by up to 5% and fade by up to 60% as the progress grows.
    val shrink = 1f - (scrollProgress(scrollState) * 0.05f)
    graphicsLayer.scaleX = shrink
    graphicsLayer.scaleY = shrink
    graphicsLayer.alpha = 1f - (scrollProgress(scrollState) * 0.6f)
}

/** Card offering to revert the applied theme, with its action pill. */
@Composable
private fun LazyItemScope.RevertCard(
    dimens: KoreDimens,
    colors: KoreColors,
    onRevert: () -> Unit,
    lastThemeName: String,
) {
    // The first two paddings form the outer margin and come before clip and background; the last
    // padding comes after them and becomes the inset inside the tinted card.
    Row(
        modifier = Modifier
            .padding(horizontal = dimens.spaceLg)
            .padding(bottom = dimens.spaceMd)
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(colors.surfaceVariant)
            .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = TablerIcons.Refresh,
            contentDescription = null,
            tint = colors.onSurfaceMuted,
            modifier = Modifier.size(dimens.iconSize),
        )
        // weight(1f) gives the text column all width left over after the icon and the pill, so the
        // pill keeps its natural size and a long theme name is cut at two lines.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = dimens.spaceMd),
        ) {
            Text(
                stringResource(R.string.theme_revert_title),
                color = colors.onSurface,
                style = KoreTheme.typography.body,
            )
            Text(
                stringResource(R.string.theme_revert_summary, lastThemeName),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.caption,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // false selects the tinted style: a translucent accent background with accent-coloured
        // text.
        StorePill(
            stringResource(R.string.theme_revert_action),
            false,
            onRevert,
        )
    }
}

/** Quick-action tiles: import and, when available, icon packs. */
@Composable
private fun LazyItemScope.QuickTiles(
    dimens: KoreDimens,
    colors: KoreColors,
    onImport: () -> Unit,
    onIconPacks: (() -> Unit)?,
) {
    // Each tile takes weight 1, so two tiles split the width evenly; when the icon-pack tile is
    // absent the import tile spans the full row.
    Row(
        modifier = Modifier
            .padding(horizontal = dimens.spaceLg)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
        verticalAlignment = Alignment.Top,
    ) {
        QuickTile(
            TablerIcons.Download,
            stringResource(R.string.theme_import),
            colors.accent,
            onImport,
            Modifier.weight(1f),
        )
        if (onIconPacks != null) {
            QuickTile(
                TablerIcons.LayoutGrid,
                stringResource(R.string.theme_iconpacks_link_title),
                Color(0xFF8B5CF6),
                onIconPacks,
                Modifier.weight(1f),
            )
        }
    }
}

/** Featured themes section with its title. */
@Composable
private fun LazyItemScope.FeaturedSection(
    themes: List<ThemePreset>,
    currentId: String,
    apps: List<AppInfo>,
    selectedState: MutableState<ThemePreset?>,
) {
    // Tapping a pager page writes that preset into the shared state, which opens the detail
    // overlay.
    StoreSectionTitle(stringResource(R.string.themes_featured))
    FeaturedThemes(
        themes,
        currentId,
        apps,
    ) { selectedState.value = it }
}

/** Full-phone themes in a horizontal row. */
@Composable
private fun LazyItemScope.FullPhoneSection(
    dimens: KoreDimens,
    themes: List<ThemePreset>,
    currentId: String,
    apps: List<AppInfo>,
    selectedState: MutableState<ThemePreset?>,
) {
    StoreSectionTitle(stringResource(R.string.themes_full_phone))
    // A horizontal LazyRow nested in a vertical LazyColumn item scrolls on the other axis, so the
    // two lists do not compete for the same gestures.
    LazyRow(
        contentPadding = PaddingValues(horizontal = dimens.spaceLg),
        horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
    ) {
        // Items are keyed by preset id, so ids in this row must be unique.
        items(themes.size, key = { themes[it].id }) { index ->
            ThemePresetItemContent4(themes, currentId, apps, selectedState).invoke(this, index)
        }
    }
}

/**
 * Adds one ThemeCard per preset, keyed "fp:" plus the id. A card counts as active when its id
 * equals the current theme id or matches the id of any entry in applying. Selecting a card writes
 * it into selected.
 */
private fun LazyListScope.presetItems(
    presets: List<ThemePreset>,
    currentThemeId: String,
    applying: List<ImportedTheme>,
    selected: MutableState<ThemePreset?>,
) {
    // The membership test maps applying to a fresh id list for each item on every composition, so
    // its cost grows with both list sizes.
    items(presets, key = { it.themePresetKey }) { preset ->
        ThemeCard(
            preset = preset,
            isActive = preset.id == currentThemeId ||
                preset.id in applying.map { it.id },
            onSelect = { selected.value = preset },
        )
    }
}

/**
 * The prefix keeps preset keys apart from other keys in the same list: preset "x" becomes "fp:x",
 * while an imported "x" becomes "imported:x".
 */
private val ThemePreset.themePresetKey get() = "fp:" + id

private val ImportedTheme.importedThemeKey get() = "imported:" + id

/**
 * Integer division drops the remainder: 100 gives 16, and 5 gives 0.
 */
private val oneSixth = { full: Int -> full / 6 }

/**
 * An extension on AnimatedVisibilityScope, so it can only be called inside AnimatedVisibility
 * content. It shows the detail page for the selected preset, or the last one selected while the
 * exit animation runs.
 */
@Composable
private fun AnimatedVisibilityScope.themeDetailPanel(
    selected: MutableState<ThemePreset?>,
    currentThemeId: String,
    allApps: List<AppInfo>,
    onApply: (ThemePreset) -> Unit,
) {
    // Keeps the last selected preset so the panel still has content after the selection is cleared.
    var last by remember { mutableStateOf(selected.value) }
    // This runs on every recomposition while a selection exists, so switching to another preset
    // replaces the remembered one.
    if (selected.value != null) last = selected.value
    last?.let { preset ->
        val applied = preset.id == currentThemeId
        // Remembered with no keys; it captures the holder, which is the same remembered object on
        // every call.
        val dismiss = remember { { selected.value = null } }
        // Rebuilt when onApply or the shown preset changes, so Apply always targets the preset on
        // screen.
        val apply = remember(onApply, preset) { { onApply(preset) } }
        ThemeDetail(
            preset = preset,
            inUse = applied,
            previewApps = allApps,
            onBack = dismiss,
            onApply = apply,
        )
    }
}

private val List<ThemePreset>.themeRowKey get() = "row:" + joinToString(",") { it.themeRowIdText }

private val ThemePreset.themeRowIdText get() = id

/**
 * Integer division: 100 gives 12, and 7 gives 0.
 */
private val oneEighth = { full: Int -> full / 8 }

/**
 * Asks where a theme's wallpaper should go and reports the choice only on Apply.
 */
@Composable
private fun ThemeWallpaperTargetDialog(
    onConfirm: (WallpaperTarget) -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts at BOTH. The state is dropped when ThemeScreen stops composing the dialog, so each
    // time the dialog opens it starts again from BOTH.
    val selected = remember { mutableStateOf(WallpaperTarget.BOTH) }
    KoreDialog(
        onDismiss = onDismiss,
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 24.dp, bottom = 12.dp),
    ) { dismiss ->
        KoreDialogTitle(
            stringResource(R.string.wallpaper_target_title),
            modifier = Modifier.padding(horizontal = 8.dp),
        )
        // One choice row per enum entry, in declaration order; each click lambda is remembered by
        // the entry's ordinal.
        WallpaperTarget.entries.forEach { target ->
            KoreDialogChoiceRow(
                text = stringResource(target.labelRes),
                selected = target == selected.value,
                onClick = remember(target.ordinal) { { selected.value = target } },
            )
        }
        // Cancel routes onDismiss through the dismiss function KoreDialog hands in. Apply's lambda
        // reads selected.value when it runs, so it always reports the latest choice, not the one
        // current when the lambda was built.
        KoreDialogButtonRow {
            KoreDialogButton(
                text = stringResource(R.string.action_cancel),
                onClick = remember(dismiss, onDismiss) { { dismiss(onDismiss) } },
            )
            KoreDialogButtonDivider()
            KoreDialogButton(
                text = stringResource(R.string.action_apply),
                onClick = remember(dismiss, onConfirm) { { dismiss { onConfirm(selected.value) } } },
                primary = true,
            )
        }
    }
}

/** Parses a hex colour string with an optional "#" and optional alpha; falls back to a default colour. */
internal fun parseThemeColor(hex: String): Color {
    // Examples: "#80112233" has eight digits after the prefix and is used as is; "112233" becomes
    // "FF112233", an opaque colour. Input with non-hex characters makes toLong throw, and
    // runCatching turns that into the fallback colour.
    val clean = hex.removePrefix("#")
    val over = if (clean.length == 8) clean else "FF$clean" // tolerate missing alpha
    return runCatching { Color(over.toLong(16)) }.getOrDefault(Color(0xFF5564F0))
}

/** Press-only scale: animates to [to] while [interaction] is pressed, otherwise to 1. */
@Composable
private fun pressedScale(interaction: MutableInteractionSource, to: Float): Float {
    // Press state comes from the same interaction source the caller passes to clickable, so the
    // scale follows real touches.
    val pressed by interaction.collectIsPressedAsState()
    // A damping ratio of 0.55 makes the release spring back with a slight bounce. Callers use 0.97
    // for the hero and featured pages, 0.95 for tiles and cards, 0.94 for pills and 0.88 for the
    // round button.
    val scale by animateFloatAsState(
        targetValue = if (pressed) to else 1f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 700f),
        label = "storePress",
    )
    return scale
}

/**
 * Hero card for the currently applied preset: preview art on the left, then
 * [InUseBadge], name, description and a row of swatch dots on the right.
 * The whole card is clickable, with press feedback via [pressedScale] (0.97).
 */
@Composable
private fun ActiveThemeHero(
    preset: ThemePreset,
    previewApps: List<AppInfo>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // c is the theme's colour set, read once and used for the gradient and text colours below.
    val c = KoreTheme.colors
    val source = remember { MutableInteractionSource() }
    val pressScale = pressedScale(source, to = 0.97f)
    // graphicsLayer comes before clip, so the press scale shrinks the already rounded card. The
    // click uses indication = null, so the scale is the only press feedback. The gradient runs
    // from the first swatch at 55% alpha into the surface colour, with a fixed fallback colour
    // when the preset has no swatches.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .graphicsLayer { scaleX = pressScale; scaleY = pressScale }
            .clip(RoundedCornerShape(28.dp))
            .background(Brush.linearGradient(listOf(Color(preset.swatches.firstOrNull() ?: 0xFF1E293BL).copy(alpha = 0.55f), c.surface)))
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 92 dp wide at aspect 0.56 makes the thumbnail about 164 dp tall. The shadow is drawn
        // before the clip with clip = false, so the clip does not cut it off.
        Box(
            modifier = Modifier
                .width(92.dp)
                .aspectRatio(0.56f)
                .shadow(10.dp, RoundedCornerShape(18.dp), clip = false)
                .clip(RoundedCornerShape(18.dp)),
            contentAlignment = Alignment.TopStart,
        ) { ThemePreviewArt(preset, previewApps, Modifier.matchParentSize()) }

        // weight(1f) gives the text column all width left of the thumbnail; the name is cut at one
        // line and the description at three.
        Column(modifier = Modifier.weight(1f).padding(start = 16.dp)) {
            InUseBadge()

            Text(
                stringResource(preset.nameRes),
                style = KoreTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                color = c.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 8.dp),
            )
            Text(
                stringResource(preset.descRes),
                style = KoreTheme.typography.caption,
                color = c.onSurfaceMuted,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
            Row(
                modifier = Modifier.padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // One 14 dp dot per swatch, each outlined by a faint white ring; a preset with no
                // swatches shows an empty row.
                preset.swatches.forEach { argb ->
                    Box(
                        Modifier
                            .size(14.dp)
                            .clip(CircleShape)
                            .background(Color(argb.toLong()))
                            .border(1.dp, Color.White.copy(alpha = 0.25f), CircleShape)
                    )
                }
            }
        }
    }
}

/* --------------------------------- Badge ---------------------------------- */

@Composable
internal fun InUseBadge() {
    // Accent pill with a check and the "active" label; it is used on the hero and on active theme
    // cards.
    val color = KoreTheme.colors
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(color.accent)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            TablerIcons.Check,
            contentDescription = null,
            tint = color.onAccent,
            modifier = Modifier.size(11.dp)
        )
        Text(
            stringResource(R.string.themes_active),
            style = KoreTheme.typography.caption.copy(fontSize = 11.sp, fontWeight = FontWeight.SemiBold),
            color = color.onAccent,
            modifier = Modifier.padding(start = 3.dp)
        )
    }
}

/* ------------------------------- Quick tile -------------------------------- */

@Composable
private fun QuickTile(
    icon: ImageVector,
    title: String,
    tint: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Rounded surface tile with a tinted icon well and a title of up to two lines; it shrinks to
    // 0.95 while pressed.
    val color = KoreTheme.colors
    val interaction = remember { MutableInteractionSource() }
    val scale = pressedScale(interaction, 0.95f)
    Row(
        modifier = modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(RoundedCornerShape(22.dp))
            .background(color.surface)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Tinted icon well so each tile carries its own accent color.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(tint.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                icon,
                contentDescription = null,
                tint = tint,
                modifier = Modifier.size(19.dp)
            )
        }
        Text(
            title,
            style = KoreTheme.typography.label.copy(fontWeight = FontWeight.SemiBold),
            color = color.onSurface,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 10.dp)
        )
    }
}

@Composable
private fun FeaturedThemes(
    featured: List<ThemePreset>,
    activeThemeId: String,
    previewApps: List<AppInfo>,
    onOpen: (ThemePreset) -> Unit,
) {
    val colors = KoreTheme.colors
    // The page count is read from featured through a lambda; ThemeScreen remembers its featured
    // list once, so the count stays fixed.
    val pagerState = rememberPagerState(pageCount = { featured.size })
    // 72 dp of padding on each side leaves the neighbouring pages peeking in at the edges.
    // beyondViewportPageCount = 1 composes one extra page past the visible ones, so neighbours are
    // ready before they scroll in.
    HorizontalPager(
        state = pagerState,
        contentPadding = PaddingValues(horizontal = 72.dp),
        beyondViewportPageCount = 1,
        pageSpacing = 14.dp,
    ) { page ->
        val preset = featured[page]
        val interactionSource = remember { MutableInteractionSource() }
        val scale = pressedScale(interactionSource, 0.97f)
        Column(
            modifier = Modifier.graphicsLayer {
                // Shrink, tilt and fade pages as they move away from the centre
                val pageOffset = (pagerState.currentPage - page + pagerState.currentPageOffsetFraction)
                    .coerceIn(-1f, 1f)
                val distance = abs(pageOffset)
                val pageScale = (1f - 0.12f * distance) * scale
                scaleX = pageScale
                scaleY = pageScale
                rotationY = pageOffset * 8f
                // cameraDistance is in pixels, so multiplying by density keeps the perspective of
                // the tilt similar across screen densities.
                cameraDistance = density * 14f
                alpha = 1f - distance * 0.4f
            },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The border is 0 dp and transparent unless this page is the active theme, so only the
            // active page gets the accent outline.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.56f)
                    .shadow(18.dp, RoundedCornerShape(30.dp), clip = false)
                    .clip(RoundedCornerShape(30.dp))
                    .border(
                        width = if (preset.id == activeThemeId) 2.5.dp else 0.dp,
                        color = if (preset.id == activeThemeId) colors.accent else Color.Transparent,
                        shape = RoundedCornerShape(30.dp),
                    )
            ) {
                ThemePreviewArt(preset, previewApps, Modifier.matchParentSize())
                // The transparent box is drawn after the preview art, so it sits on top and
                // catches taps wherever the preview is tapped. It shares the interaction source
                // with pressedScale, so a press also shrinks the page.
                Box(
                    Modifier
                        .matchParentSize()
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = { onOpen(preset) },
                        )
                )
            }
            Text(
                text = stringResource(preset.nameRes),
                modifier = Modifier.padding(top = 10.dp),
                color = colors.onSurface,
                maxLines = 1,
                style = KoreTheme.typography.title.copy(fontWeight = FontWeight.SemiBold),
            )
        }
    }
}

/**
 * 42 dp circular icon button on the surface colour; it shrinks to 0.88 while pressed and has no
 * ripple.
 */
@Composable
private fun RoundIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
) {
    val source = remember { MutableInteractionSource() }
    val scale = pressedScale(source, 0.88f)
    Box(
        modifier = Modifier
            .size(42.dp)
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(CircleShape)
            .background(KoreTheme.colors.surface)
            .clickable(interactionSource = source, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription, Modifier.size(20.dp), tint = KoreTheme.colors.onSurface)
    }
}

/**
 * Capsule button. filled switches between a solid accent background with onAccent text and a 14%
 * accent tint with accent text. large raises the padding and the text style for the full-width
 * Apply button.
 */
@Composable
private fun StorePill(
    text: String,
    filled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    large: Boolean = false,
) {
    val source = remember { MutableInteractionSource() }
    val scale = pressedScale(source, 0.94f)
    Box(
        modifier = modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(CircleShape)
            .background(
                if (filled) KoreTheme.colors.accent
                else KoreTheme.colors.accent.copy(alpha = 0.14f),
            )
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .padding(horizontal = if (large) 24.dp else 16.dp,
                vertical = if (large) 15.dp else 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = if (filled) KoreTheme.colors.onAccent else KoreTheme.colors.accent,
            style = (if (large) KoreTheme.typography.title else KoreTheme.typography.label)
                .copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

/**
 * Section heading with spaceXl above and spaceMd below, padded horizontally to line up with the
 * list content.
 */
@Composable
internal fun StoreSectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = KoreTheme.dimens.spaceLg,
            end = KoreTheme.dimens.spaceLg,
            top = KoreTheme.dimens.spaceXl,
            bottom = KoreTheme.dimens.spaceMd),
        color = KoreTheme.colors.onBackground,
        style = KoreTheme.typography.title.copy(fontSize = 21.sp, fontWeight = FontWeight.Bold),
    )
}

// One selectable theme preview with its name, description and an in-use badge when selected.
@Composable
internal fun ThemeCard(
    preset: ThemePreset,
    isActive: Boolean,
    onSelect: () -> Unit,
    previewApps: List<AppInfo> = emptyList(),
    modifier: Modifier = Modifier,
) {
    // colors is read once for the border and text colours below.
    val colors = KoreTheme.colors
    val interactionSource = remember { MutableInteractionSource() }
    val scale = pressedScale(interactionSource, 0.95f)

    // The press scale is applied to the whole column, so the name and description shrink together
    // with the preview.
    Column(
        modifier = modifier.graphicsLayer { scaleX = scale; scaleY = scale },
    ) {
        // A 0.58 aspect ratio makes the preview taller than it is wide. The border is 2.5 dp in
        // the accent colour when active, otherwise 1 dp in the outline colour at 35% alpha.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.58f)
                .clip(RoundedCornerShape(24.dp))
                .border(
                    width = if (isActive) 2.5.dp else 1.dp,
                    color = if (isActive) colors.accent else colors.outline.copy(alpha = 0.35f),
                    shape = RoundedCornerShape(24.dp),
                ),
        ) {
            ThemePreviewArt(
                preset = preset,
                previewApps = previewApps,
                modifier = Modifier.matchParentSize(),
            )
            // The badge is drawn after the art so it sits over the preview's top-end corner. The
            // hit box after it also covers the badge, so tapping the badge selects the card too.
            if (isActive) {
                Box(Modifier.align(Alignment.TopEnd).padding(8.dp)) { InUseBadge() }
            }
            // Transparent hit area covering the whole preview.
            Box(
                Modifier
                    .matchParentSize()
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onSelect,
                    ),
            )
        }
        Text(
            text = stringResource(preset.nameRes),
            style = KoreTheme.typography.label.copy(fontWeight = FontWeight.SemiBold),
            color = colors.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 2.dp, top = 8.dp),
        )
        Text(
            text = stringResource(preset.descRes),
            style = KoreTheme.typography.caption,
            color = colors.onSurfaceMuted,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 2.dp),
        )
    }
}

/**
 * Full-screen detail for one theme preset: a large preview, the theme's name,
 * description and palette swatches, and an "Apply" pill (or an active badge
 * when the theme is already in use).
 */

@Composable
private fun ThemeDetail(
    preset: ThemePreset,
    inUse: Boolean,
    previewApps: List<AppInfo>,
    onBack: () -> Unit,
    onApply: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens

    // The host View is captured here for the haptic feedback on Apply.
    val view = LocalView.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            // Opaque, clickable surface so stray taps don't fall through.
            .background(colors.background)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {},
            )
            .padding(horizontal = dimens.spaceLg, vertical = 0.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Back button on its own top line, kept clear of the centred name.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = dimens.spaceMd),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            RoundIconButton(TablerIcons.ArrowLeft, stringResource(R.string.cd_back), onBack)
        }

        // Big phone-shaped preview, fills the remaining space.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(vertical = dimens.spaceMd),
            contentAlignment = Alignment.Center,
        ) {
            val shape = RoundedCornerShape(36.dp)
            // matchHeightConstraintsFirst sizes the mockup from the available height: 600 dp of
            // height gives a 300 dp wide phone at the 9:18 ratio.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(9f / 18f, matchHeightConstraintsFirst = true)
                    .shadow(elevation = 28.dp, shape = shape, clip = false)
                    .clip(shape)
                    .border(4.dp, Color.Black.copy(alpha = 0.85f), shape),
                contentAlignment = Alignment.TopStart,
            ) {
                // compact = false selects the larger clock, icons and spacing of the generated
                // mockup.
                ThemePreviewArt(
                    preset = preset,
                    previewApps = previewApps,
                    modifier = Modifier.matchParentSize(),
                    compact = false,
                )
                // Swallow taps on the preview (it's a passive mockup).
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = {},
                        )
                )
            }
        }

        // Theme name and description.
        Text(
            text = androidx.compose.ui.res.stringResource(preset.nameRes),
            style = KoreTheme.typography.titleLarge.copy(
                fontWeight = FontWeight.Bold,
                fontSize = 26.sp,
            ),
            color = colors.onBackground,
            textAlign = TextAlign.Center,
        )
        Text(
            text = androidx.compose.ui.res.stringResource(preset.descRes),
            style = KoreTheme.typography.body,
            color = colors.onSurfaceMuted,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 4.dp),
        )

        // Palette swatches.
        Row(
            modifier = Modifier.padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // 22 dp dots, one per swatch, each outlined with the theme outline colour at half
            // alpha.
            preset.swatches.forEach { argb ->
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(Color(argb))
                        .border(1.5.dp, colors.outline.copy(alpha = 0.5f), CircleShape)
                )
            }
        }

        // Fixed gap between the swatches and the action control below.
        Spacer(Modifier.height(dimens.spaceLg))

        // Full-width "Apply" pill, or an active badge when the theme is in use.
        if (inUse) {
            // Active readout in place of the apply pill.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(CircleShape)
                    .background(colors.surfaceVariant)
                    .padding(vertical = 15.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = TablerIcons.Check,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = colors.accent,
                )
                Text(
                    text = androidx.compose.ui.res.stringResource(R.string.themes_active),
                    style = KoreTheme.typography.title.copy(fontWeight = FontWeight.SemiBold),
                    color = colors.onSurface,
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        } else {
            // Haptic confirm, then apply.
            StorePill(
                text = androidx.compose.ui.res.stringResource(R.string.action_apply),
                filled = true,
                onClick = {
                    runCatching { view.performHapticFeedback(HapticFeedbackConstants.CONFIRM) }
                    onApply()
                },
                modifier = Modifier.fillMaxWidth(),
                large = true,
            )
        }
        // Bottom spacing keeps the Apply control clear of the screen edge.
        Spacer(Modifier.height(dimens.spaceXl))
    }
}

// Draws the preview of a theme: a full-phone preview, a preview image, or a
// gradient card with a clock, a grid of app icons and a small indicator bar.

@Composable
private fun ThemePreviewArt(
    preset: ThemePreset,
    previewApps: List<AppInfo>,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    // A result of 0 means the preset has no bundled preview image; the check below relies on that.
    val previewResId = rememberThemePreviewRes(preset.id)
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The order sets priority: a full-phone preset always uses the live mockup even if it also
        // has a preview image. Each return@Box leaves only the Box content lambda, so just one
        // style is drawn.
        if (preset.id in FullPhoneThemeIds) {
            FullPhoneThemePreview(
                themeId = preset.id,
                apps = previewApps,
                modifier = Modifier.matchParentSize(),
            )
            return@Box
        }
        // A bundled preview image, loaded through Coil and cropped to fill the frame.
        if (previewResId != 0) {
            AsyncImage(
                model = previewResId,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.matchParentSize(),
            )
            return@Box
        }

        // The gradient follows the swatch colours; a preset without swatches falls back to dark
        // grey into black.
        val brush = Brush.linearGradient(
            colors = preset.swatches.map { Color(it) }.takeIf { it.isNotEmpty() }
                ?: listOf(Color.DarkGray, Color.Black),
        )
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(brush),
        ) {
            // Remembered without a key, so the clock shows the time when this preview first
            // entered composition and does not tick afterwards.
            val timeStr = remember { SimpleDateFormat("h:mm", Locale.getDefault()).format(Date()) }
            val clockStyle = KoreTheme.typography.titleLarge.copy(
                fontWeight = FontWeight.Bold,
                fontSize = if (compact) 18.sp else 32.sp,
            )
            Column(
                modifier = Modifier
                    .matchParentSize()
                    .padding(if (compact) 8.dp else 14.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = timeStr,
                    color = Color.White,
                    style = clockStyle,
                    modifier = Modifier.padding(top = if (compact) 6.dp else 18.dp),
                )
                val iconShape = RoundedCornerShape(if (compact) 5.dp else 8.dp)
                val iconSize = if (compact) 14.dp else 24.dp
                // Keyed on previewApps, so at most eight apps are taken again only when the list
                // itself changes.
                val shownApps = remember(previewApps) { previewApps.take(8) }
                Column(
                    verticalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Two rows of four: apps 0–3, then apps 4–7. With five apps the second row
                    // holds one real icon and three placeholders.
                    val rows = listOf(
                        shownApps.take(4),
                        shownApps.drop(4).take(4),
                    )
                    rows.forEach { rowApps ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Every row always draws four slots, so the grid keeps its shape with
                            // few or no apps.
                            repeat(4) { index ->
                                val icon = rowApps.getOrNull(index)?.icon
                                // A slot without an app, or an app with no icon bitmap, gets a 75%
                                // white placeholder of the same size and shape.
                                if (icon != null) {
                                    // The painter is remembered per bitmap, so a new BitmapPainter
                                    // is made only when the icon changes.
                                    Image(
                                        painter = remember(icon) { BitmapPainter(icon) },
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(iconSize)
                                            .clip(iconShape),
                                    )
                                } else {
                                    Box(
                                        modifier = Modifier
                                            .size(iconSize)
                                            .clip(iconShape)
                                            .background(Color.White.copy(alpha = 0.75f)),
                                    )
                                }
                            }
                        }
                    }
                    // A translucent bar, 90% of the column's width, drawn under the icon rows as
                    // part of the mockup.
                    Box(
                        modifier = Modifier
                            .padding(top = if (compact) 2.dp else 6.dp)
                            .fillMaxWidth(0.9f)
                            .height(if (compact) 18.dp else 34.dp)
                            .clip(CircleShape)
                            .background(Color.White.copy(alpha = 0.22f)),
                    )
                }
            }
        }
    }
}
