/*
 * Renders the studio theme home screen from a theme document. StudioThemeHome stacks, in drawing
 * order, StudioThemeBackground, a HorizontalPager that calls StudioThemeCanvas for each page, a
 * page-indicator row and StudioDock. StudioThemeBackground picks an image or the procedural layer,
 * then adds a seeded speckle overlay. StudioAppList turns an element's app keys into a numbered,
 * evenly spaced list whose taps go to the caller's callbacks. Each home-screen child gets editable
 * = false, so taps reach the app callbacks.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.BuiltInWallpapers
import com.elmedor.korelauncher.data.theme.StudioBackgroundKind
import com.elmedor.korelauncher.data.theme.ThemeBackground
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemeElement
import kotlin.random.Random

// Draws a numbered column of up to 12 apps belonging to a theme element,
// clickable and long-clickable unless the element is being edited.
@Composable
internal fun StudioAppList(
    element: ThemeElement,
    appMap: Map<String, AppInfo>,
    editable: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier
) {
    // Keys with no entry in appMap are dropped before the cap, so the list shows up to 12 apps
    // that were found, in appKeys order. An empty result gives an empty column.
    val apps = element.appKeys.mapNotNull { appMap[it] }.take(12)

    // Vertical padding is spacing × 8 dp; for example, spacing 1.5 gives 12 dp above and below.
    Column(
        modifier = modifier.padding(vertical = (element.spacing * 8f).dp),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.Start
    ) {
        // Rows are laid out by list position, so each row's remembered bounds belong to that
        // position, not to a particular app.
        apps.forEachIndexed { index, app ->
            // Track bounds for precise long-click
            var bounds by remember { mutableStateOf<LayoutCoordinates?>(null) }

            // weight(1f) splits the column height evenly among the rows. When editable is true, no
            // click modifier is added, so taps and long-presses do nothing here. A long-press
            // reports the row's centre in window coordinates, or Offset.Zero if the row has not
            // been positioned yet.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .onGloballyPositioned { bounds = it }
                    .then(
                        if (!editable) Modifier.combinedClickable(
                            onClick = { onAppClick(app) },
                            onLongClick = {
                                val pos = bounds?.boundsInWindow()?.center ?: Offset.Zero
                                onAppLongClick(app, pos)
                            }
                        ) else Modifier
                    )
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Index number
                Text(
                    text = "${(index + 1).toString().padStart(2, '0')}.",
                    color = Color(element.color).copy(alpha = 0.45f),
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace
                )
                // App name
                Text(
                    text = app.label,
                    modifier = Modifier.padding(start = 10.dp),
                    color = Color(element.color),
                    fontSize = (element.iconScale * 13f).coerceIn(9f, 24f).sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1
                )
            }
        }
    }
}


// Paints the studio theme backdrop: a colour box with an image or a procedural
// layer, topped by an optional noise/grain speckle layer.
@Composable
fun StudioThemeBackground(background: ThemeBackground, modifier: Modifier = Modifier) {
    // The label is the 1-based index padded to two digits ("01." to "12."). Its size is iconScale
    // × 13 clamped to 9–24 sp, so 2.0 gives 24 sp and 0.5 gives 9 sp.
    val context = LocalContext.current
    // Each stored colour value becomes a Compose Color.
    val palette = background.colors.map { Color(it.toLong()) }
    // The source is mapped again only when imageSource changes. A "builtin:" prefix goes through
    // BuiltInWallpapers. A blank source gives null. Any other string is passed to Coil as it is.
    val imageModel = remember(background.imageSource) {
        when {
            background.imageSource.startsWith("builtin:") -> BuiltInWallpapers.resForSource(background.imageSource)
            background.imageSource.isBlank() -> null
            else -> background.imageSource
        }
    }

    // The first palette colour, or a dark fallback when the palette is empty, fills the box behind
    // every layer.
    Box(
        modifier = modifier.background(palette.firstOrNull() ?: Color(0xFF171A21)),
        contentAlignment = Alignment.TopStart,
    ) {
        // A null image model sends an IMAGE background to the procedural branch as well.
        if (background.kind == StudioBackgroundKind.IMAGE && imageModel != null) {
            // Scale and blur both grow with background.blur. For example, blur 0.5 scales the
            // layer to 1.04 and blurs it by 17 dp. The procedural branch gets the same treatment.
            AsyncImage(
                model = imageModel,
                contentDescription = null,
                modifier = Modifier
                    .matchParentSize()
                    .graphicsLayer { scaleX = 1f + background.blur * 0.08f; scaleY = 1f + background.blur * 0.08f }
                    .blur((background.blur * 34f).dp),
                contentScale = ContentScale.Crop,
            )
        } else {
            StudioProceduralBackground(
                background,
                palette,
                Modifier
                    .matchParentSize()
                    .graphicsLayer { scaleX = 1f + background.blur * 0.08f; scaleY = 1f + background.blur * 0.08f }
                    .blur((background.blur * 34f).dp),
            )
        }

        // The random generator is seeded from the theme seed (seed 0 gives Random(7)), so the same
        // seed always produces the same 420 specks. Keying remember on the seed keeps them in
        // place across recompositions.
        val specks = remember(background.seed) {
            val random = Random(background.seed * 31 + 7)
            List(420) { Triple(random.nextFloat(), random.nextFloat(), random.nextFloat()) }
        }
        // The canvas is skipped entirely when both noise and grain are zero.
        if (background.noise > 0f || background.grain > 0f) {
            Canvas(modifier = Modifier.matchParentSize()) {
                // x and y are fractions of the canvas size, so the pattern stretches with the box.
                specks.forEach { (x, y, tone) ->
                    val base = if (tone > 0.48f) Color.White else Color.Black
                    // Tones above 0.48 draw white, the others black. For example, noise 0.5 with
                    // no grain gives alpha 0.055. Noise 1 with grain 1 at tone 1 gives 0.2, which
                    // the 0.16 cap lowers.
                    val alpha = (background.noise * 0.11f + background.grain * (0.035f + tone * 0.055f)).coerceIn(0f, 0.16f)
                    // Grain above 0.35 switches every speck to the larger radius.
                    val radius = if (background.grain > 0.35f) 1.35f else 0.80f
                    drawCircle(
                        color = base.copy(alpha = alpha),
                        radius = radius,
                        center = Offset(x * size.width, y * size.height),
                    )
                }
            }
        }
    }
}


// Home screen composable: lays out the paged theme canvas over the background,
// the page-dot row and the dock.
@Composable
fun StudioThemeHome(
    document: ThemeDocument,
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenSearch: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The stored current page is clamped into the page range. The page-count lambda is read by the
    // pager, so it follows document.pages.
    val pagerState = rememberPagerState(
        initialPage = document.currentPage.coerceIn(0, document.pages.lastIndex),
        pageCount = { document.pages.size },
    )

    // Children draw in order, so the background is at the bottom and the dock is on top.
    Box(modifier = modifier) {
        StudioThemeBackground(
            background = document.background,
            modifier = Modifier.matchParentSize(),
        )

        // Each page index from the pager is passed to StudioThemeCanvas along with the whole
        // document.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
        ) { page ->
            StudioThemeCanvas(
                document = document,
                pageIndex = page,
                apps = apps,
                weatherTempC = weatherTempC,
                weatherDescription = weatherDescription,
                onAppClick = onAppClick,
                onAppLongClick = onAppLongClick,
                onOpenSearch = onOpenSearch,
                editable = false,
                modifier = Modifier.fillMaxSize(),
            )
        }

        // Indicators appear only with two or more pages. They sit 92 dp up from the bottom.
        if (document.pages.size > 1) {
            androidx.compose.foundation.layout.Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 92.dp),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp),
            ) {
                // The current page's marker is an 18 dp-wide pill at 0.9 alpha. The other pages
                // get 6 dp dots at 0.4 alpha.
                for (index in document.pages.indices) {
                    Box(
                        modifier = Modifier
                            .size(
                                width = if (index == pagerState.currentPage) 18.dp else 6.dp,
                                height = 6.dp,
                            )
                            .clip(CircleShape)
                            .background(
                                Color.White.copy(
                                    alpha = if (index == pagerState.currentPage) 0.9f else 0.4f,
                                ),
                            ),
                    )
                }
            }
        }

        // The dock is drawn only when showDock is set and is anchored to the bottom centre.
        if (document.showDock) {
            StudioDock(
                document = document,
                apps = apps,
                editable = false,
                onAppClick = onAppClick,
                onAppLongClick = onAppLongClick,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 20.dp, vertical = 14.dp),
            )
        }
    }
}
