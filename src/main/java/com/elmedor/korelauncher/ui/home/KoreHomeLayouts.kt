/*
 * Renders the home screen's apps as a vertical list, as icons on a ring around a clock, or as a
 * paged carousel of cards, and picks which apps those layouts receive. KoreHomeLayout hands the
 * shared inputs to one private composable per style. Each item stores its window-space center in a
 * remembered state from onGloballyPositioned, and long-press passes that stored value out. A scale
 * below 1 shrinks every size, turns the ring's clock into a dot and gives carousel cards a plain
 * translucent surface instead of glass. With interactive off, no item gets click handling.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.ClockAlignment
import com.elmedor.korelauncher.data.settings.ClockStyle
import com.elmedor.korelauncher.data.settings.HomeLayoutStyle
import com.elmedor.korelauncher.ui.components.KoreAppIconImage
import com.elmedor.korelauncher.ui.components.LocalLabelColorOverride
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.components.reboundOverscroll
import com.elmedor.korelauncher.ui.theme.KoreTheme

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * The non-grid home layouts ([HomeLayoutStyle.LIST], [HomeLayoutStyle.RING], and
 * [HomeLayoutStyle.CAROUSEL]). [KoreHomeLayout] dispatches on [HomeLayoutStyle];
 * [HomeLayoutStyle.GRID] renders only an empty [Box].
 *
 * **Tap** fires [onAppClick] and **long-press** fires [onAppLongClick] with the app's
 * window-space center.
 *
 * [scale] renders the layouts at reduced size. [interactive] = false renders a pure visual
 * mock without gestures.
 */
@Composable
fun KoreHomeLayout(
    style: HomeLayoutStyle,
    apps: List<AppInfo>,
    showIcons: Boolean,
    alignEnd: Boolean,
    modifier: Modifier = Modifier,
    scale: Float = 1f,
    interactive: Boolean = true,
    onAppClick: (AppInfo) -> Unit = {},
    onAppLongClick: (AppInfo, Offset) -> Unit = { _, _ -> },
) {
    when (style) {
        // Only the list uses showIcons and alignEnd; the ring draws icons alone and carousel cards
        // always show both icon and label.
        HomeLayoutStyle.LIST -> HomeListLayout(apps, showIcons, alignEnd, scale, interactive, onAppClick, onAppLongClick, modifier)
        HomeLayoutStyle.RING -> HomeRingLayout(apps, scale, interactive, onAppClick, onAppLongClick, modifier)
        HomeLayoutStyle.CAROUSEL -> HomeCarouselLayout(apps, scale, interactive, onAppClick, onAppLongClick, modifier)
        HomeLayoutStyle.GRID -> Box(modifier)
    }
}

/**
 * Resolves which apps the non-grid layouts render: an empty [curatedKeys] uses all of
 * [all]; otherwise only the curated subset is kept, and [limit] (when non-null)
 * caps how many are shown. A limit without a curated set simply
 * takes the first [limit] apps.
 */
fun koreLayoutApps(all: List<AppInfo>, curatedKeys: Set<String>, limit: Int?): List<AppInfo> {
    // Filtering keeps the order of all, not of curatedKeys, and keys with no matching app are
    // ignored. Example: all [A,B,C,D], curated {D,B}, limit 1 gives pool [B,D] and then [B].
    val pool = if (curatedKeys.isEmpty()) all else all.filter { it.key in curatedKeys }
    // A limit of 0 yields an empty list, a limit above the pool size returns the whole pool, and a
    // negative limit makes take throw IllegalArgumentException.
    return if (limit != null) pool.take(limit) else pool
}

// region List

@Composable
private fun HomeListLayout(
    apps: List<AppInfo>,
    showIcons: Boolean,
    alignEnd: Boolean,
    scale: Float,
    interactive: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier,
) {
    val colors = KoreTheme.colors
    // Label color override from the icon style, else the theme's onBackground.
    val label = LocalLabelColorOverride.current ?: colors.onBackground
    // Sizes scale linearly; at scale 0.5 rows are 26dp, icons 17dp and labels 8.5sp.
    val rowHeight = (52f * scale).dp
    val iconSize = (34f * scale).dp
    val textSize = (17f * scale).sp
    // Rebound overscroll only on the interactive list; the built-in overscroll effect is off.
    LazyColumn(
        modifier = modifier.fillMaxSize().then(if (interactive) Modifier.reboundOverscroll(Orientation.Vertical) else Modifier),
        contentPadding = PaddingValues(horizontal = (24f * scale).dp, vertical = (12f * scale).dp),
        reverseLayout = false,
        horizontalAlignment = if (alignEnd) Alignment.End else Alignment.Start,
        userScrollEnabled = interactive,
        overscrollEffect = null,
    ) {
        // Keying by app.key keeps each row's remembered position with its app when the list
        // changes; the keys must be unique within apps or LazyColumn throws.
        items(apps, key = { it.key }) { app ->
            // A single row: icon + label. Long-press reports the row's window-space center.
            val posRef = remember { mutableStateOf(Offset.Zero) }
            // The center is rewritten whenever the row is placed, so a long-press after scrolling
            // reports the current spot; before the first placement it is Offset.Zero.
            val baseMod = Modifier
                .fillMaxWidth()
                .height(rowHeight)
                .onGloballyPositioned { posRef.value = it.boundsInWindow().center }
            // Non-interactive rows still track their position but get no click handling, so the
            // preview cannot be tapped.
            val rowMod = if (interactive) {
                baseMod.combinedClickableCompat(
                    onClick = { onAppClick(app) },
                    onLongClick = { onAppLongClick(app, posRef.value) },
                )
            } else {
                baseMod
            }

            // The Box spans the full row, so the whole width is the tap target while the Row
            // inside is pinned to one side.
            Box(modifier = rowMod) {
                // Pin to start or end based on alignEnd.
                Row(
                    modifier = Modifier.align(if (alignEnd) Alignment.CenterEnd else Alignment.CenterStart),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The spacer goes with the icon, so without icons the label starts right at
                    // the content padding.
                    if (showIcons) {
                        KoreAppIconImage(app, Modifier.size(iconSize))
                        Spacer(Modifier.width((14f * scale).dp))
                    }
                    // One line with an ellipsis and no wrapping keeps every label inside the fixed
                    // rowHeight.
                    Text(
                        text = app.label,
                        color = label,
                        fontSize = textSize,
                        fontWeight = FontWeight.Medium,
                        textAlign = if (alignEnd) TextAlign.End else TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

// endregion

// region Ring

@Composable
private fun HomeRingLayout(
    apps: List<AppInfo>,
    scale: Float,
    interactive: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier,
) {
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Using the shorter side keeps the ring circular and inside both dimensions.
        val d = minOf(maxWidth, maxHeight)
        val iconSize = d * 0.17f
        // Example with d = 360dp: icons are 61.2dp and centers sit 115.2dp out, so an icon's outer
        // edge is 0.32d + 0.085d = 0.405d from the center, inside the 0.5d half-size.
        val radius = d * 0.32f
        // n is at least 1, so 360 / n never divides by zero; with no apps the loop draws nothing
        // and only the center element shows.
        val n = apps.size.coerceAtLeast(1)
        apps.forEachIndexed { i, app ->
            val angle = (-90.0 + i * (360.0 / n)) * PI / 180.0
            // radius.value is in dp, so cos and sin give dp offsets from the center; at angle 0,
            // dx equals the radius and dy is 0.
            val dx = (radius.value * cos(angle)).toFloat().dp
            val dy = (radius.value * sin(angle)).toFloat().dp
            // This remember is tied to the loop position rather than to the app, but the value is
            // overwritten on every placement.
            val posRef = remember { mutableStateOf(Offset.Zero) }
            // Centering before the offset puts each icon's center on the circle point.
            val baseMod = Modifier
                .align(Alignment.Center)
                .offset(dx, dy)
                .size(iconSize)
                .onGloballyPositioned { posRef.value = it.boundsInWindow().center }
            val tapMod = if (interactive) {
                Modifier.combinedClickableCompat(
                    onClick = { onAppClick(app) },
                    onLongClick = { onAppLongClick(app, posRef.value) },
                )
            } else Modifier
            Box(modifier = baseMod.then(tapMod)) {
                KoreAppIconImage(app, Modifier.fillMaxSize())
            }
        }
        // The center element is drawn after the icons, so it sits above them. Full scale shows a
        // fixed non-interactive clock without date or seconds; a smaller scale shows a translucent
        // dot of 0.12d.
        if (scale >= 1f) {
            Box(modifier = Modifier.align(Alignment.Center)) {
                ClockWidget(
                    scale = 0.85f,
                    alignment = ClockAlignment.CENTER,
                    style = ClockStyle.DEFAULT,
                    showDate = false,
                    showSeconds = false,
                    interactive = false,
                    onClick = {},
                )
            }
        } else {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(d * 0.12f)
                    .clip(CircleShape)
                    .background(KoreTheme.colors.onBackground.copy(alpha = 0.18f)),
            )
        }
    }
}

// endregion

// region Carousel

@Composable
private fun HomeCarouselLayout(
    apps: List<AppInfo>,
    scale: Float,
    interactive: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier,
) {
    val colors = KoreTheme.colors
    val label = LocalLabelColorOverride.current ?: colors.onBackground
    // No apps gives an empty full-size Box, so neither the mock row nor the pager runs with
    // nothing to index.
    if (apps.isEmpty()) {
        Box(modifier.fillMaxSize())
        return
    }
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Fraction of the width given to the focused card; the pager padding and the mock card
        // widths both derive from it.
        val centerWidthFraction = 0.62f
        val cardShape = RoundedCornerShape((28f * scale).dp)

        if (!interactive) {
            // Static mock: the first three apps in a row, without a pager.
            val sample = apps.take(3)
            val boxWidth = maxWidth
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy((8f * scale).dp),
            ) {
                // Each mock card is 0.62 × 0.7 = 43.4% of the width. The first stands in for the
                // focused card at 90% height and full opacity; the others use 78% height and 55%
                // alpha.
                sample.forEachIndexed { idx, app ->
                    val isCenter = idx == 0
                    CarouselCard(
                        app = app,
                        shape = cardShape,
                        labelColor = label,
                        scale = scale,
                        modifier = Modifier
                            .width(boxWidth * centerWidthFraction * 0.7f)
                            .fillMaxHeight(if (isCenter) 0.9f else 0.78f)
                            .graphicsLayer { alpha = if (isCenter) 1f else 0.55f },
                    )
                }
            }
        } else {
            // pageCount is a lambda, so the pager reads apps.size each time it needs the count.
            val pagerState = rememberPagerState(pageCount = { apps.size })
            // Example with a 400dp width: the focused page is 248dp and 76dp of padding on each
            // side lets the neighbours peek in.
            val horizontalPad = (maxWidth - (maxWidth * centerWidthFraction)) / 2
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = horizontalPad),
                pageSpacing = 12.dp,
            ) { page ->
                val app = apps[page]
                // The offset is 0 for the settled current page, moves toward ±1 as a page drifts
                // away, and is clamped so farther pages look like direct neighbours; only its
                // magnitude is used.
                val pageOffset =
                    ((pagerState.currentPage - page) + pagerState.currentPageOffsetFraction)
                        .coerceIn(-1f, 1f)
                val posRef = remember { mutableStateOf(Offset.Zero) }
                val cardModifier = Modifier
                    .fillMaxHeight(0.62f)
                    .graphicsLayer {
                        // Mid-swipe at offset 0.5 a card is at 0.94 scale and 0.775 alpha; at
                        // offset 1 it is at 0.88 and 0.55.
                        val s = 1f - 0.12f * abs(pageOffset)
                        scaleX = s
                        scaleY = s
                        alpha = 1f - 0.45f * abs(pageOffset)
                    }
                    .onGloballyPositioned { posRef.value = it.boundsInWindow().center }
                    .combinedClickableCompat(
                        onClick = { onAppClick(app) },
                        onLongClick = { onAppLongClick(app, posRef.value) },
                    )
                CarouselCard(
                    app = app,
                    shape = cardShape,
                    labelColor = label,
                    scale = scale,
                    modifier = cardModifier,
                )
            }
        }
    }
}

// endregion

// region Shared components

/**
 * A card holding an icon and a label — the building block for the carousel. Glass at full
 * scale, a translucent surface otherwise.
 */
@Composable
private fun CarouselCard(
    app: AppInfo,
    shape: Shape,
    labelColor: Color,
    scale: Float,
    modifier: Modifier = Modifier,
) {
    // Full scale uses the glass backdrop; smaller scales clip to the shape and fill with the
    // surface color at 55% alpha.
    val cardModifier = if (scale >= 1f) {
        Modifier.koreGlassCard(shape)
    } else {
        Modifier
            .clip(shape)
            .background(KoreTheme.colors.surface.copy(alpha = 0.55f))
    }
    // The caller's modifier comes first, so its size, height and alpha apply to the whole card,
    // while the padding sits inside the background.
    Column(
        modifier = modifier
            .then(cardModifier)
            .padding((16f * scale).dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is a square 55% as wide as the card's padded content area.
        KoreAppIconImage(app, Modifier.fillMaxWidth(0.55f).aspectRatio(1f))
        Spacer(Modifier.height((12f * scale).dp))
        // The label is one line with an ellipsis, so long names cannot push the icon out of the
        // card.
        Text(
            text = app.label,
            color = labelColor,
            fontSize = (16f * scale).sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/** Click + long-click shorthand used by every layout. */
internal fun Modifier.combinedClickableCompat(onClick: () -> Unit, onLongClick: () -> Unit): Modifier =
    combinedClickable(onLongClick = onLongClick, onClick = onClick)

/** Glass backdrop for carousel cards. */
@Composable
private fun Modifier.koreGlassCard(shape: Shape): Modifier =
    this.then(Modifier.koreGlass(shape, 34.dp, 0.22f))

// endregion
