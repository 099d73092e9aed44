/*
 * Renders unified search results as a sectioned, animated list. SearchResultsList walks the
 * results once and emits a header item whenever a new non-TOP section begins, then one SearchRow
 * item per result. Each SearchRow fades in on a delay based on its index, picks plain or combined
 * click handling, and lays out a leading visual from ResultLeading beside text from primaryText
 * and secondaryText. For file results, MediaThumbnail loads a bitmap off the main thread through
 * loadMediaThumbnail and shows a mime-based icon until it arrives or if loading fails.
 */
package com.elmedor.korelauncher.ui.drawer

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Size
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.search.SearchResult
import com.elmedor.korelauncher.data.search.SearchSection
import com.elmedor.korelauncher.ui.components.KoreAppIconImage
import com.elmedor.korelauncher.ui.components.koreIconShapeOrDefault
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.tablericons.BrandGoogle
import compose.icons.tablericons.Calculator
import compose.icons.tablericons.Clipboard
import compose.icons.tablericons.Clock
import compose.icons.tablericons.File
import compose.icons.tablericons.Music
import compose.icons.tablericons.Photo
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.Settings
import compose.icons.tablericons.Video
import compose.icons.tablericons.World
import compose.icons.TablerIcons
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Sectioned rendering of unified [SearchResult]s in a lazy column. A section
 * header is injected whenever [sectionOf] transitions to a new non-`TOP` section,
 * each row fades in staggered, and [onResultClick] is forwarded to the row tap.
 * Only `App` rows get a long-click handler, and only when [onAppLongClick] is set.
 */
@Composable
fun SearchResultsList(
    results: List<SearchResult>,
    sectionOf: (SearchResult) -> SearchSection,
    onResultClick: (SearchResult) -> Unit,
    onAppLongClick: ((AppInfo, Offset) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val dimens = KoreTheme.dimens
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = dimens.spaceLg, vertical = dimens.spaceSm),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Holds the section of the previous result while the builder runs, and starts over each
        // time the builder runs. Headers are keyed "header:<section>" and rows by result.id. Every
        // key in a LazyColumn must be unique, so each non-TOP section has to form one contiguous
        // run in results. Example: TOP, TOP, APPS, APPS, FILES produces row, row, APPS header,
        // row, row, FILES header, row.
        var currentSection: SearchSection? = null
        results.forEachIndexed { index, result ->
            val section = sectionOf(result)
            // TOP results get no header.
            if (section != currentSection && section != SearchSection.TOP) {
                currentSection = section
                item(key = "header:$section") {
                    SectionHeader(titleRes = section.titleRes)
                }
            } else if (section != currentSection) {
                // A switch into TOP still updates the tracker without a header. A following
                // non-TOP section then counts as new and gets its header.
                currentSection = section
            }
            // index is the position within results, not within the lazy list, so headers do not
            // push back the stagger delay of later rows.
            item(key = result.id) {
                SearchRow(
                    result = result,
                    index = index,
                    onClick = { onResultClick(result) },
                    onAppLongClick = onAppLongClick,
                )
            }
        }
    }
}

/**
 * Loads a small thumbnail for a media [uri], or null on any failure.
 * - API 29+ uses [android.content.ContentResolver.loadThumbnail].
 * - Older versions read the bounds first and then decode with a power-of-two
 *   `inSampleSize`, so the decoded width stays within about twice [sizePx]
 *   instead of decoding the full-size source.
 */
internal fun loadMediaThumbnail(context: Context, uri: Uri, sizePx: Int): ImageBitmap? {
    // Any exception from resolving, opening or decoding the uri is turned into a null return, and
    // callers treat null as "no thumbnail".
    return runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.contentResolver.loadThumbnail(uri, Size(sizePx, sizePx), null).asImageBitmap()
        } else {
            // This first pass reads only the image dimensions into bounds. No pixels are
            // allocated, and the stream is closed by use.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            // A width of zero or less means the bounds could not be read, for example because no
            // stream could be opened, so no decode is attempted.
            if (bounds.outWidth <= 0) {
                null
            } else {
                var sampleSize = 1
                // The sample size doubles until the sampled width is at most twice sizePx. Only
                // width is checked. Example: width 4000 and sizePx 144 give 4000, 2000, 1000, 500
                // and 250, so sampleSize ends at 16 and the image decodes about 250 pixels wide.
                while (bounds.outWidth / sampleSize > sizePx * 2) sampleSize *= 2
                val opts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
                // A second stream is opened because the bounds pass already consumed and closed
                // the first one. A null stream or a failed decode returns null.
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
                    ?.asImageBitmap()
            }
        }
    }.getOrNull()
}

@Composable
private fun MediaThumbnail(item: SearchResult.FileItem) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val context = LocalContext.current
    val density = LocalDensity.current
    // The pixel size is remembered per icon size and density. coerceAtLeast(1) keeps the requested
    // thumbnail size and the sampling bound positive even if the dimension rounds down to zero.
    val sizePx = remember(dimens.appIconSize, density) {
        with(density) { dimens.appIconSize.toPx().toInt().coerceAtLeast(1) }
    }
    val isVideo = item.mimeType.startsWith("video")
    // The state starts as null and reloads whenever uri or sizePx change. Loading runs on the IO
    // dispatcher, and the coroutine is cancelled when the composable leaves composition.
    val thumbnail by produceState<ImageBitmap?>(null, item.uri, sizePx) {
        value = withContext(Dispatchers.IO) {
            loadMediaThumbnail(context, item.uri, sizePx)
        }
    }
    Box(
        modifier = Modifier
            .size(dimens.appIconSize)
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(colors.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        // The delegated state is copied to a local so the null check smart-casts it for the Image
        // painter.
        val bmp = thumbnail
        if (bmp != null) {
            Image(
                painter = BitmapPainter(bmp),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.matchParentSize(),
            )
            // The play badge appears only over a loaded video thumbnail. Without a bitmap the
            // Video icon is shown instead.
            if (isVideo) {
                Box(
                    modifier = Modifier
                        .size(dimens.iconSize)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.45f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        TablerIcons.PlayerPlay,
                        contentDescription = null,
                        modifier = Modifier.size(dimens.iconSize * 0.6f),
                        tint = Color.White,
                    )
                }
            }
        } else {
            // The fallback icon is chosen by mime prefix, and video is tested first through
            // isVideo. Any unmatched type, including an empty mimeType, gets the generic File
            // icon.
            val fallback = when {
                isVideo -> TablerIcons.Video
                item.mimeType.startsWith("audio") -> TablerIcons.Music
                item.mimeType.startsWith("image") -> TablerIcons.Photo
                else -> TablerIcons.File
            }
            Icon(
                fallback,
                contentDescription = null,
                modifier = Modifier.size(dimens.iconSize),
                tint = colors.onSurfaceMuted,
            )
        }
    }
}

@Composable
private fun ResultLeading(result: SearchResult) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    when (result) {
        is SearchResult.App -> {
            val icon = result.app.icon
            // An app without an icon gets the settings tile instead of KoreAppIconImage.
            if (icon != null) {
                KoreAppIconImage(
                    app = result.app,
                    modifier = Modifier.size(dimens.appIconSize),
                    iconShape = koreIconShapeOrDefault(),
                )
            } else {
                IconTile(vector = TablerIcons.Settings, tile = colors.surfaceVariant)
            }
        }
        is SearchResult.Contact -> {
            val photo = result.photo
            if (photo != null) {
                Image(
                    painter = BitmapPainter(photo),
                    contentDescription = null,
                    modifier = Modifier
                        .size(dimens.appIconSize)
                        .clip(CircleShape),
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(dimens.appIconSize)
                        .clip(CircleShape)
                        .background(colors.accent.copy(alpha = 0.18f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The placeholder shows the upper-cased first character of the name, or "?"
                    // when the name is empty.
                    Text(
                        text = result.name.firstOrNull()?.toString()?.uppercase() ?: "?",
                        color = colors.accent,
                        style = KoreTheme.typography.title,
                    )
                }
            }
        }
        is SearchResult.Setting -> IconTile(vector = TablerIcons.Settings, tile = colors.surfaceVariant)
        is SearchResult.FileItem -> MediaThumbnail(result)
        is SearchResult.Calculation -> IconTile(
            vector = TablerIcons.Calculator,
            tile = colors.accent.copy(alpha = 0.18f),
            tint = colors.accent,
        )
        is SearchResult.Clipboard -> IconTile(vector = TablerIcons.Clipboard, tile = colors.surfaceVariant)
        is SearchResult.Recent -> IconTile(vector = TablerIcons.Clock, tile = colors.surfaceVariant)
        is SearchResult.Web -> IconTile(vector = TablerIcons.World, tile = colors.surfaceVariant)
        is SearchResult.PlayStore -> IconTile(
            vector = TablerIcons.BrandGoogle,
            tile = colors.accent.copy(alpha = 0.18f),
            tint = colors.accent,
        )
    }
}

/**
 * Draws a vector icon centered on a rounded tile the same size as an app icon, so every leading
 * visual lines up in the row. The default tint is read from the theme at each call.
 */
@Composable
private fun IconTile(
    vector: ImageVector,
    tile: Color,
    tint: Color = KoreTheme.colors.onSurface,
) {
    val dimens = KoreTheme.dimens
    Box(
        modifier = Modifier
            .size(dimens.appIconSize)
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(tile),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = vector,
            contentDescription = null,
            modifier = Modifier.size(dimens.iconSize),
            tint = tint,
        )
    }
}

@Composable
private fun SearchRow(
    result: SearchResult,
    index: Int = 0,
    onClick: () -> Unit,
    onAppLongClick: ((AppInfo, Offset) -> Unit)? = null,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Staggered result appearance: each newly produced search result fades/nudges in
    // after the one above it.
    val appear = remember(result.id) { Animatable(0f) }
    // Keyed by result.id, the appearance replays only when the row shows a different result. The
    // delay is 22 ms per index, capped at index 12: index 3 waits 66 ms, and every row from index
    // 12 on waits 264 ms before its 220 ms fade.
    LaunchedEffect(result.id) {
        delay(index.coerceAtMost(12) * 22L)
        appear.animateTo(1f, tween(220))
    }
    // Center of the row in window coordinates, handed to the long-click handler.
    var pressOffset by remember { mutableStateOf(Offset.Zero) }
    // Long-click is wired only for App results that have a handler. This guarantees the cast
    // inside onLongClick succeeds.
    val longClickable = result is SearchResult.App && onAppLongClick != null
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { coords -> pressOffset = coords.boundsInWindow().center }
            .graphicsLayer {
                // As appear goes from 0 to 1, alpha rises from transparent to opaque and the row
                // slides up from 16 dp to its resting place. At 0.5 it is half opaque and 8 dp
                // low.
                alpha = appear.value
                translationY = (1f - appear.value) * 16.dp.toPx()
            }
            .clip(RoundedCornerShape(dimens.radiusMd))
            .then(
                if (longClickable) {
                    Modifier.combinedClickable(
                        onClick = onClick,
                        onLongClick = {
                            onAppLongClick?.invoke((result as SearchResult.App).app, pressOffset)
                        },
                    )
                } else {
                    // Padding comes after the click modifier, so the whole clipped row, padding
                    // included, responds to taps.
                    Modifier.clickable(onClick = onClick)
                },
            )
            .padding(horizontal = dimens.spaceSm, vertical = dimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ResultLeading(result)
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = dimens.spaceMd),
        ) {
            Text(
                text = result.primaryText(),
                color = colors.onSurface,
                style = KoreTheme.typography.body,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The secondary line is left out entirely when secondaryText returns null, which
            // happens for App and Web results.
            result.secondaryText()?.let { secondary ->
                Text(
                    text = secondary,
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * This must be composable because several cases call stringResource. Web and PlayStore format the
 * query into an action string, while Calculation shows the computed result as its headline.
 */
@Composable
private fun SearchResult.primaryText(): String = when (this) {
    is SearchResult.App -> app.label
    is SearchResult.Contact -> name
    is SearchResult.Setting -> stringResource(titleRes)
    is SearchResult.FileItem -> name
    is SearchResult.Calculation -> result
    is SearchResult.Clipboard -> text
    is SearchResult.Recent -> query
    is SearchResult.Web -> stringResource(R.string.search_web_action, query)
    is SearchResult.PlayStore -> stringResource(R.string.search_playstore_action, query)
}

/**
 * A Contact without a number falls back to the contacts section label. FileItem shows its raw mime
 * type, and Calculation shows the expression beneath its result.
 */
@Composable
private fun SearchResult.secondaryText(): String? = when (this) {
    is SearchResult.App -> null
    is SearchResult.Contact -> number ?: stringResource(R.string.search_section_contacts)
    is SearchResult.Setting -> stringResource(R.string.search_section_settings)
    is SearchResult.FileItem -> mimeType
    is SearchResult.Calculation -> expression
    is SearchResult.Clipboard -> stringResource(R.string.search_clipboard_label)
    is SearchResult.Recent -> stringResource(R.string.search_section_recents)
    is SearchResult.Web -> null
    is SearchResult.PlayStore -> stringResource(R.string.search_section_apps)
}

/**
 * Every section maps to a title. TOP has a title even though SearchResultsList never emits a
 * header for it.
 */
private val SearchSection.titleRes: Int
    get() = when (this) {
        SearchSection.TOP -> R.string.search_section_top
        SearchSection.APPS -> R.string.search_section_apps
        SearchSection.CONTACTS -> R.string.search_section_contacts
        SearchSection.SETTINGS -> R.string.search_section_settings
        SearchSection.FILES -> R.string.search_section_files
        SearchSection.RECENTS -> R.string.search_section_recents
        SearchSection.WEB -> R.string.search_section_web
    }

/**
 * Draws a muted section label with more space above than below, which visually separates it from
 * the rows before it and groups it with the rows that follow.
 */
@Composable
private fun SectionHeader(titleRes: Int) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Text(
        text = stringResource(titleRes),
        modifier = Modifier.padding(
            start = dimens.spaceSm,
            top = dimens.spaceMd,
            bottom = dimens.spaceXs,
        ),
        color = colors.onSurfaceMuted,
        style = KoreTheme.typography.label,
    )
}
