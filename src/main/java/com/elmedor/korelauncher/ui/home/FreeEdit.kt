/*
 * Implements a free-form home page editor and a read-only overlay that draws the same layout. The
 * editor keeps its own copies of the app transforms (a state map keyed by cell id) and the
 * stickers (a state list), seeded from the FreePage. Gestures change these copies and report each
 * change through callbacks. Positions are normalized centers inside an editor area derived from
 * pageBounds, while the overlay maps the saved fractions onto its full box. SelectionFrame adds
 * rotation and scale handles to the selected item, and two helpers convert between grid cells and
 * normalized centers.
 */
package com.elmedor.korelauncher.ui.home

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import coil3.compose.AsyncImage
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.FreePage
import com.elmedor.korelauncher.data.FreeSticker
import com.elmedor.korelauncher.data.FreeTransform
import com.elmedor.korelauncher.ui.components.AppGridItem
import com.elmedor.korelauncher.ui.theme.KoreTheme
import com.elmedor.korelauncher.ui.widgetstudio.KoreWidgetView
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowsMaximize
import compose.icons.tablericons.Check
import compose.icons.tablericons.ChevronDown
import compose.icons.tablericons.ChevronUp
import compose.icons.tablericons.Photo
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.Refresh
import compose.icons.tablericons.Trash
import java.io.File
import kotlin.math.roundToInt

/**
 * Edge of an app icon box. Normalized positions mark the box center, so half of this is subtracted
 * when placing the box.
 */
private val APP_BASE = 72.dp

/**
 * Modo de edição do Formato "Livre".
 * Mostra uma camada de edição (arrastar / rotacionar / escalar cada ícone e figurinha) +
 * barra superior (adicionar figurinhas/GIFs, reordenar, remover peça, concluir).
 */
@Composable
fun FreeEditScreen(
    page: HomePageUi,
    freePage: FreePage,
    stickerPath: (String) -> String,
    onTransform: (cellId: String, FreeTransform) -> Unit,
    onUpdateSticker: (FreeSticker) -> Unit,
    onRemoveSticker: (id: String) -> Unit,
    onAddSticker: (uri: Uri) -> Unit,
    onDone: () -> Unit,
    columns: Int = 4,
    pageBounds: Rect = Rect.Zero,
    snapToGrid: Boolean = false,
    onRemoveApp: (com.elmedor.korelauncher.data.AppInfo) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val density = LocalDensity.current
    val gridRows = LocalHomeGridRows.current

    // Remembered without keys, so the map is seeded once per composition of the screen and later
    // changes to freePage.transforms or page.cells do not reseed it. Only App cells get entries,
    // and widgets never appear here.
    val transforms = remember {
        mutableStateMapOf<String, FreeTransform>().apply {
            // Apps sem transformação Livre salva entram na posição proporcional da grade.
            page.cells.filterIsInstance<HomeCell.App>().forEach { cell ->
                put(cell.id, freePage.transforms[cell.id] ?: defaultGridTransform(cell, columns, gridRows))
            }
        }
    }
    // Also seeded once. The effect below reconciles it by id whenever the freePage.stickers list
    // changes.
    val stickers = remember { mutableStateListOf<FreeSticker>().apply { addAll(freePage.stickers) } }
    // Sincroniza figurinhas adicionadas ou removidas por fora.
    LaunchedEffect(freePage.stickers) {
        // Adds only ids that are missing. A sticker whose id already exists keeps its local copy
        // even if its values differ from the outside.
        freePage.stickers.forEach { s -> if (stickers.none { it.id == s.id }) stickers.add(s) }
        // Drops local stickers whose id no longer appears in freePage.
        stickers.removeAll { s -> freePage.stickers.none { it.id == s.id } }
    }

    // Holds either a sticker id or an app cell id. Lookups check the stickers first and then the
    // transforms map.
    var selected by remember { mutableStateOf<String?>(null) }

    // A null uri means the picker returned nothing, so no sticker is added. The image-only filter
    // is set when the picker is launched from the toolbar.
    val pickMedia = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) onAddSticker(uri)
    }
    // GIF animado: seletor de conteúdo genérico filtrado por "image/gif".
    val pickGif = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onAddSticker(uri)
    }

    // The dimmed full-size box hosts every layer. Its own tap handler clears the selection.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.28f))
            // Toque no fundo limpa a seleção.
            .pointerInput(Unit) { detectTapGestures { selected = null } },
    ) {
        // Box size in pixels. It is used as the editor area when pageBounds is not usable.
        val wPx = with(density) { maxWidth.toPx() }
        val hPx = with(density) { maxHeight.toPx() }
        val base = APP_BASE
        // Icon edge in pixels, needed to turn a normalized center into a top-left translation.
        val basePx = with(density) { base.toPx() }
        val borderGap = 3.dp
        val gapPx = with(density) { borderGap.toPx() }
        // Área do editor = página navegável menos o gap lateral; sem limites válidos usa a tela toda.
        val homeRows = gridRows.coerceAtLeast(1)
        // Both sides must exceed one pixel, so the default Rect.Zero falls back to the whole box.
        val hasBounds = pageBounds.right - pageBounds.left > 1f && pageBounds.bottom - pageBounds.top > 1f
        val areaOffX = if (hasBounds) pageBounds.left + gapPx else 0f
        val areaOffY = if (hasBounds) pageBounds.top else 0f
        // The width loses the gap on both sides. Example: bounds 0..1080 at density 3 give a gap
        // of 9px, so areaOffX is 9 and areaW is 1062.
        val areaW = if (hasBounds) pageBounds.right - pageBounds.left - 2 * gapPx else wPx
        // Height is not inset, unlike width.
        val areaH = if (hasBounds) pageBounds.bottom - pageBounds.top else hPx

        // ---- Figurinhas ----
        stickers.forEach { sticker ->
            val sizePx = with(density) { sticker.sizeDp.dp.toPx() }
            val isSel = selected == sticker.id
            Box(
                Modifier
                    .zIndex(sticker.z)
                    .size(sticker.sizeDp.dp)
                    .graphicsLayer {
                        // The center sits at the area offset plus the fraction of the area, minus
                        // half the box to get its top-left. Example: xNorm 0.5, areaW 1062, offset
                        // 9 and a 300px sticker give 9 + 531 - 150 = 390.
                        translationX = areaOffX + sticker.xNorm * areaW - sizePx / 2f
                        translationY = areaOffY + sticker.yNorm * areaH - sizePx / 2f
                        rotationZ = sticker.rotation
                        scaleX = sticker.scale
                        scaleY = sticker.scale
                    }
                    .then(if (isSel) Modifier.border(2.dp, colors.accent.copy(alpha = 0.35f), RoundedCornerShape(16.dp)) else Modifier)
                    .pointerInput(sticker.id) {
                        // A tap only selects. Moving is handled by the separate drag detector
                        // below.
                        detectTapGestures { selected = sticker.id }
                    }
                    .pointerInput(sticker.id) {
                        // Dragging also selects, so a drag on an unselected sticker moves it and
                        // shows its frame.
                        detectDragGestures(onDragStart = { selected = sticker.id }) { change, drag ->
                            change.consume()
                            // The detector is keyed only on the id, so its closure keeps the
                            // sticker from when it started. The current entry is read by index on
                            // each event to get the latest position.
                            val idx = stickers.indexOfFirst { it.id == sticker.id }
                            if (idx >= 0) {
                                // Pixel deltas are divided by the area size to become fractions
                                // and clamped so the center stays inside the area. Example: drag.x
                                // 53.1 on areaW 1062 adds 0.05.
                                val nx = (stickers[idx].xNorm + drag.x / areaW).coerceIn(0f, 1f)
                                val ny = (stickers[idx].yNorm + drag.y / areaH).coerceIn(0f, 1f)
                                stickers[idx] = stickers[idx].copy(xNorm = nx, yNorm = ny)
                                // Stickers are reported on every drag event. Apps report only when
                                // the drag ends.
                                onUpdateSticker(stickers[idx])
                            }
                        }
                    },
            ) {
                // The stored file name is resolved to a path by the caller's stickerPath.
                AsyncImage(File(stickerPath(sticker.file)), null, Modifier.fillMaxSize())
            }
        }

        // ---- Widgets (fixos na grade) ----
        val editCellW = areaW / columns.coerceAtLeast(1)
        // Widget cells divide the editor area evenly into columns and homeRows, with no gestures
        // attached, so they cannot be selected or moved here.
        val editCellH = areaH / homeRows
        page.cells.forEach { cell ->
            if (cell.isFreeWidget()) {
                // Widget size is its span times the cell size in pixels, converted back to dp for
                // the size modifier.
                val wWdg = with(density) { (cell.spanX * editCellW).toDp() }
                val hWdg = with(density) { (cell.spanY * editCellH).toDp() }
                Box(
                    Modifier
                        .graphicsLayer {
                            // The top-left comes from the grid column and row, not from a
                            // normalized center.
                            translationX = areaOffX + cell.col * editCellW
                            translationY = areaOffY + cell.row * editCellH
                        }
                        .size(wWdg, hWdg),
                ) { EditorWidgetTile(cell) }
            }
        }
        // ---- Ícones de app ----
        page.cells.filterIsInstance<HomeCell.App>().forEach { cell ->
            val t = transforms[cell.id] ?: return@forEach
            // The border marks the selected app.
            val isSel = selected == cell.id
            Box(
                Modifier
                    .zIndex(t.z)
                    .size(base)
                    .graphicsLayer {
                        // Same centering as stickers, using the fixed icon edge instead of a
                        // per-item size.
                        translationX = areaOffX + t.xNorm * areaW - basePx / 2f
                        translationY = areaOffY + t.yNorm * areaH - basePx / 2f
                        rotationZ = t.rotation
                        scaleX = t.scale
                        scaleY = t.scale
                    }
                    .then(if (isSel) Modifier.border(2.dp, colors.accent.copy(alpha = 0.35f), RoundedCornerShape(20.dp)) else Modifier)
                    .pointerInput(cell.id) {
                        // A tap selects the app. The dragging below is separate.
                        detectTapGestures { selected = cell.id }
                    }
                    .pointerInput(cell.id) {
                        // During the drag only the local map changes. The final value is reported
                        // once on release.
                        detectDragGestures(
                            onDragStart = { selected = cell.id },
                            onDragEnd = {
                                transforms[cell.id]?.let { cur ->
                                    // Ao soltar, encaixa opcionalmente no centro da célula da grade.
                                    val nt = if (snapToGrid) {
                                        // Snapping happens only on release, so the icon follows
                                        // the finger freely while dragging.
                                        val (sx, sy) = snapToGridCenter(cur.xNorm, cur.yNorm, columns, homeRows)
                                        cur.copy(xNorm = sx, yNorm = sy)
                                    } else cur
                                    // Written back even without snapping, so the map and the
                                    // reported value match.
                                    transforms[cell.id] = nt
                                    // The single persistence point for app moves.
                                    onTransform(cell.id, nt)
                                }
                            },
                        ) { change, drag ->
                            change.consume()
                            // Reads the map instead of the captured t, because t belongs to the
                            // composition in which the gesture started.
                            transforms[cell.id]?.let { cur ->
                                val nx = (cur.xNorm + drag.x / areaW).coerceIn(0f, 1f)
                                val ny = (cur.yNorm + drag.y / areaH).coerceIn(0f, 1f)
                                // Clamped like stickers, keeping the icon center inside the editor
                                // area.
                                transforms[cell.id] = cur.copy(xNorm = nx, yNorm = ny)
                            }
                        }
                    },
            ) {
                // Clicks are disabled and interactive is false, so taps and drags reach the
                // editor's detectors rather than launching the app.
                AppGridItem(
                    app = cell.app, showLabel = true, onClick = {}, onLongClick = {},
                    modifier = Modifier.fillMaxSize(), interactive = false,
                )
            }
        }

        // ---- Moldura de seleção com alça de rotação ----
        selected?.let { id ->
            stickers.firstOrNull { it.id == id }?.let { st ->
                val sizePx = with(density) { st.sizeDp.dp.toPx() }
                // Sticker frame. Rotation adds half a degree per pixel of horizontal drag, so
                // dragging the handle 120px right turns the sticker 60 degrees.
                SelectionFrame(
                    centerXpx = areaOffX + st.xNorm * areaW, centerYpx = areaOffY + st.yNorm * areaH, sizePx = sizePx * st.scale,
                    rotation = st.rotation,
                    onRotate = { d ->
                        val idx = stickers.indexOfFirst { it.id == id }
                        if (idx >= 0) { stickers[idx] = stickers[idx].copy(rotation = stickers[idx].rotation + d * 0.5f); onUpdateSticker(stickers[idx]) }
                    },
                    onScale = { d ->
                        val idx = stickers.indexOfFirst { it.id == id }
                        if (idx >= 0) {
                            // Each 240px of handle movement adds 1.0 to the scale, clamped to
                            // 0.3..4. Example: scale 1 and a 48px diagonal step give 1.2.
                            stickers[idx] = stickers[idx].copy(scale = (stickers[idx].scale + d / 240f).coerceIn(0.3f, 4f))
                            // Every step is reported immediately, like sticker drags.
                            onUpdateSticker(stickers[idx])
                        }
                    },
                )
            } ?: run {
                // Reached only when the id is not a sticker. App scale uses the narrower 0.5..3
                // range.
                transforms[id]?.let { t ->
                    val basePxSel = with(density) { base.toPx() }
                    // The frame size is the icon edge times the current scale, so the frame tracks
                    // the scaled icon.
                    SelectionFrame(
                        centerXpx = areaOffX + t.xNorm * areaW, centerYpx = areaOffY + t.yNorm * areaH, sizePx = basePxSel * t.scale,
                        rotation = t.rotation,
                        onRotate = { d ->
                            val cur = transforms[id] ?: t
                            transforms[id] = cur.copy(rotation = cur.rotation + d * 0.5f)
                            onTransform(id, transforms[id]!!)
                        },
                        onScale = { d ->
                            val cur = transforms[id] ?: t
                            transforms[id] = cur.copy(scale = (cur.scale + d / 240f).coerceIn(0.5f, 3f))
                            onTransform(id, transforms[id]!!)
                        },
                    )
                }
            }
        }

        // ---- Barra de ferramentas superior ----
        val selIsSticker = selected != null && stickers.any { it.id == selected }
        // Looked up among App cells by id, so the toolbar can pass the AppInfo to onRemoveApp.
        val selApp = page.cells.filterIsInstance<HomeCell.App>().firstOrNull { it.id == selected }
        val selIsApp = selApp != null
        // False when the id refers to nothing that still exists, which hides the z-order buttons
        // and mutes the trash tint.
        val hasSelection = selected != null && (selIsSticker || selIsApp)
        Row(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = dimens.space2xl)
                .clip(RoundedCornerShape(50))
                .background(colors.surface)
                .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceSm),
            horizontalArrangement = Arrangement.spacedBy(dimens.spaceLg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Static images go through the visual media picker, limited to images only.
            ToolButton(TablerIcons.Photo, colors.onSurface) {
                pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
            // GIFs use the generic content picker with a MIME filter.
            ToolButton(TablerIcons.PlayerPlay, colors.onSurface) { pickGif.launch("image/gif") }

            // Reordenar QUALQUER objeto selecionado (figurinha ou app).
            if (hasSelection) {
                // Checks the stickers first, then the app transforms. Whichever holds the id gets
                // the new z and is reported.
                fun setZ(z: Float) {
                    val sid = selected
                    val idx = stickers.indexOfFirst { it.id == sid }
                    if (idx >= 0) {
                        stickers[idx] = stickers[idx].copy(z = z); onUpdateSticker(stickers[idx])
                    } else if (sid != null) transforms[sid]?.let {
                        val nt = it.copy(z = z)
                        transforms[sid] = nt; onTransform(sid, nt)
                    }
                }
                // Stickers and apps share one z space. Bringing to front sets one above the
                // highest value, so z values 0, 2 and 5 give 6.
                ToolButton(TablerIcons.ChevronUp, colors.onSurface) {
                    val zs = stickers.map { it.z } + transforms.values.map { it.z }
                    setZ((zs.maxOrNull() ?: 0f) + 1f)
                }
                // Sending to back is the mirror case, one below the lowest value.
                ToolButton(TablerIcons.ChevronDown, colors.onSurface) {
                    val zs = stickers.map { it.z } + transforms.values.map { it.z }
                    setZ((zs.minOrNull() ?: 0f) - 1f)
                }
            }

            // Remover a peça selecionada (figurinha ou app); destacada quando há seleção.
            ToolButton(
                TablerIcons.Trash,
                if (hasSelection) colors.danger else colors.onSurfaceMuted,
            ) {
                // Copied to a local so the when branches test one value.
                val sid = selected
                when {
                    // The sticker is removed locally before it is reported, then the selection is
                    // cleared.
                    sid != null && selIsSticker -> {
                        stickers.removeAll { it.id == sid }; onRemoveSticker(sid); selected = null
                    }
                    // The app's local transform is dropped after onRemoveApp. page.cells still
                    // changes only when the caller supplies a new page.
                    selApp != null -> {
                        onRemoveApp(selApp.app); transforms.remove(selApp.id); selected = null
                    }
                }
            }

            // Done just calls onDone. Every change was already reported as it happened.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(colors.accent)
                    .clickable(onClick = onDone)
                    .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceXs),
                horizontalArrangement = Arrangement.spacedBy(dimens.spaceXs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(TablerIcons.Check, null, Modifier.size(18.dp), colors.onAccent)
                Text(stringResource(R.string.action_done), color = colors.onAccent, style = KoreTheme.typography.label)
            }
        }

        // Static hint pinned to the bottom of the editor.
        Text(
            text = stringResource(R.string.free_edit_hint),
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = dimens.space2xl),
            color = Color.White.copy(alpha = 0.7f),
            style = KoreTheme.typography.caption,
        )
    }
}

/**
 * Camada desenhada sobre a página em modo Livre: figurinhas e ícones de app com a
 * transformação salva. Toque abre o app ([onAppClick]); toque longo chama [onAppLongClick].
 * Não desenha nada quando a página não tem transformações nem figurinhas.
 */
@Composable
fun FreeOverlay(
    page: HomePageUi,
    freePage: FreePage,
    stickerPath: (String) -> String,
    onAppClick: (com.elmedor.korelauncher.data.AppInfo) -> Unit,
    onAppLongClick: (com.elmedor.korelauncher.data.AppInfo, Offset) -> Unit = { _, _ -> },
    columns: Int = 4,
    modifier: Modifier = Modifier,
) {
    // With nothing saved, the overlay adds no layout or hit targets over the page.
    if (freePage.transforms.isEmpty() && freePage.stickers.isEmpty()) return
    val density = LocalDensity.current
    // Ícone centrado em (xNorm · largura, yNorm · altura); altura fixa = célula da grade (ícone + rótulo).
    val basePx = with(density) { APP_BASE.toPx() }
    // Clamped to at least one row.
    val gridRows = LocalHomeGridRows.current.coerceAtLeast(1)
    // Height of a whole grid cell, icon plus label. It is centered on the saved point.
    val cellSize = APP_BASE + 24.dp
    BoxWithConstraints(modifier.fillMaxSize()) {
        val wPx = with(density) { maxWidth.toPx() }
        val hPx = with(density) { maxHeight.toPx() }
        // Half of the icon-plus-label cell height, used to center the box vertically.
        val halfCellPx = with(density) { (cellSize / 2f).toPx() }
        // Stickers are drawn with no gesture handling, so they only decorate.
        freePage.stickers.forEach { sticker ->
            val sizePx = with(density) { (sticker.sizeDp.dp / 2f).toPx() }
            // Here sizePx is already half the sticker size, so it is subtracted directly. The
            // overlay uses the full box, not the editor's inset area.
            AsyncImage(
                model = File(stickerPath(sticker.file)), contentDescription = null,
                modifier = Modifier
                    .zIndex(sticker.z)
                    .size(sticker.sizeDp.dp)
                    .graphicsLayer {
                        // Positions use the overlay box size directly, with no page bounds or gap.
                        translationX = sticker.xNorm * wPx - sizePx
                        translationY = sticker.yNorm * hPx - sizePx
                        rotationZ = sticker.rotation
                        scaleX = sticker.scale; scaleY = sticker.scale
                    },
            )
        }
        // Only App cells with a saved transform are drawn. Cells without one, and widget cells,
        // are skipped.
        page.cells.forEach { cell ->
            val t = freePage.transforms[cell.id] ?: return@forEach
            if (cell is HomeCell.App) {
                Box(
                    Modifier
                        .zIndex(t.z)
                        .offset {
                            // Uses offset instead of a layer translation, so the icon is laid out
                            // at that point. Rotation and scale are then applied by the layer
                            // around the box center.
                            androidx.compose.ui.unit.IntOffset(
                                (t.xNorm * wPx - basePx / 2f).roundToInt(),
                                (t.yNorm * hPx - halfCellPx).roundToInt(),
                            )
                        }
                        .width(APP_BASE)
                        .height(cellSize)
                        .graphicsLayer {
                            rotationZ = t.rotation
                            scaleX = t.scale; scaleY = t.scale
                        },
                ) {
                    // interactive is true, so the click and long-click handlers reach the app
                    // item, unlike in the editor.
                    AppGridItem(
                        app = cell.app, showLabel = true,
                        onClick = { onAppClick(cell.app) },
                        onLongClick = { offset -> onAppLongClick(cell.app, offset) },
                        modifier = Modifier.fillMaxSize(), interactive = true,
                    )
                }
            }
        }
    }
}

/**
 * Draws a rotated border of sizePx centered at the given pixel point, with a rotation handle above
 * it and a scale handle at its corner. Both handles pass raw drag pixels to the caller. Rotation
 * uses only the horizontal delta, and scale uses the mean of both axes, so a 40px right and 20px
 * down step sends 30.
 */
@Composable
private fun SelectionFrame(
    centerXpx: Float,
    centerYpx: Float,
    sizePx: Float,
    rotation: Float,
    onRotate: (Float) -> Unit,
    onScale: (Float) -> Unit,
) {
    val colors = KoreTheme.colors
    // Converts the scaled pixel size back to dp for the size modifier.
    val sizeDp = with(LocalDensity.current) { sizePx.toDp() }
    // The handles' gestures outlive a change of selection, so they call the latest callbacks.
    val rotate by rememberUpdatedState(onRotate)
    // Same reason as rotate: the detector runs under pointerInput(Unit) and is not restarted.
    val scale by rememberUpdatedState(onScale)
    Box(
        Modifier
            .graphicsLayer {
                // Same centering rule as the items, so the frame lines up with the box it
                // surrounds.
                translationX = centerXpx - sizePx / 2f
                translationY = centerYpx - sizePx / 2f
                rotationZ = rotation
            }
            .size(sizeDp),
    ) {
        // The border fills the frame. The handles are its siblings so they can sit outside its
        // edges.
        Box(Modifier.matchParentSize().border(2.dp, colors.accent, RoundedCornerShape(18.dp)))
        // Alça de rotação (topo)
        Box(
            Modifier
                .align(Alignment.TopCenter)
                .offset { IntOffset(0, -(44.dp.toPx()).roundToInt()) }
                .size(32.dp).clip(CircleShape).background(colors.accent)
                .border(2.dp, colors.onAccent, CircleShape)
                .pointerInput(Unit) { detectDragGestures { c, d -> c.consume(); rotate(d.x) } },
            contentAlignment = Alignment.Center,
        ) { Icon(TablerIcons.Refresh, null, Modifier.size(16.dp), colors.onAccent) }
        // Alça de escala (inferior direita)
        Box(
            Modifier
                .align(Alignment.BottomEnd)
                .offset { val e = 16.dp.toPx().roundToInt(); IntOffset(e, e) }
                .size(32.dp).clip(CircleShape).background(colors.accent)
                .border(2.dp, colors.onAccent, CircleShape)
                .pointerInput(Unit) { detectDragGestures { c, d -> c.consume(); scale((d.x + d.y) / 2f) } },
            contentAlignment = Alignment.Center,
        ) { Icon(TablerIcons.ArrowsMaximize, null, Modifier.size(15.dp), colors.onAccent) }
    }
}

/**
 * Round 44dp toolbar button with a 22dp icon. The tint is chosen by the caller, for example the
 * danger color for delete when something is selected.
 */
@Composable
private fun ToolButton(icon: ImageVector, tint: Color, onClick: () -> Unit) {
    val colors = KoreTheme.colors
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(colors.surfaceVariant)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, null, Modifier.size(22.dp), tint) }
}

/**
 * Célula do widget na malha alinhada do editor: o conteúdo real do widget
 * (widget nativo ou KoreWidget; numa pilha, o filho ativo), senão um placeholder sóbrio.
 */
@Composable
private fun EditorWidgetTile(cell: HomeCell) {
    // The 6dp padding keeps a widget's content off the edges of its grid cell.
    Box(Modifier.fillMaxSize().padding(6.dp)) {
        // A stack shows its active child. An out-of-range activeIndex falls back to the stack
        // itself, which then takes the placeholder branch.
        val inner = if (cell is HomeCell.Stack) {
            cell.children.getOrNull(cell.activeIndex) ?: cell
        } else cell
        when (inner) {
            is HomeCell.NativeWidget ->
                NativeWidgetCell(inner.widgetType, Modifier.fillMaxSize())
            is HomeCell.KoreWidget ->
                KoreWidgetView(inner.widget, Modifier.fillMaxSize(), live = true)
            else -> WidgetPlaceholder()
        }
    }
}

/**
 * Plain half-transparent rounded block used for widget kinds with no renderer here.
 */
@Composable
private fun WidgetPlaceholder() {
    val colors = KoreTheme.colors
    Box(
        Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(18.dp))
            .background(colors.surfaceVariant.copy(alpha = 0.5f)),
    )
}

/**
 * Transformação padrão para uma célula sem [FreeTransform] salvo: centro da célula em
 * frações da grade ([columns] colunas, [gridRows] linhas), limitado a 0.05..0.95.
 */
private fun defaultGridTransform(cell: HomeCell, columns: Int = 4, gridRows: Int = 5): FreeTransform {
    // Both counts are clamped to at least one to avoid dividing by zero.
    val cols = columns.coerceAtLeast(1)
    val rows = gridRows.coerceAtLeast(1)
    // The center is the column plus half the span, divided by the column count. Example: col 3,
    // span 1, 4 columns give 3.5 / 4 = 0.875. The clamp keeps icons off the outer 5%.
    val xNorm = ((cell.col + cell.spanX / 2f) / cols).coerceIn(0.05f, 0.95f)
    // Same rule for rows. Row 0 with span 1 in 5 rows gives 0.1.
    val yNorm = ((cell.row + cell.spanY / 2f) / rows).coerceIn(0.05f, 0.95f)
    return FreeTransform(xNorm = xNorm, yNorm = yNorm, rotation = 0f, scale = 1f)
}

/** Células de widget (inclusive pilhas), desenhadas como blocos fixos no editor livre. */
private fun HomeCell.isFreeWidget() =
    this is HomeCell.NativeWidget || this is HomeCell.KoreWidget ||
        this is HomeCell.Widget || this is HomeCell.Stack

/**
 * Encaixa a posição normalizada no centro da célula mais próxima de uma grade
 * [columns] × [gridRows]; o resultado continua normalizado (0..1).
 */
internal fun snapToGridCenter(xNorm: Float, yNorm: Float, columns: Int, gridRows: Int): Pair<Float, Float> {
    // A zero or negative count becomes one, so the result is always a valid fraction.
    val cols = columns.coerceAtLeast(1)
    val rows = gridRows.coerceAtLeast(1)
    // Shifts by half a cell before rounding to find the nearest cell center. Example: xNorm 0.6
    // with 4 columns gives 1.9, which rounds to column 2. The clamp pulls xNorm 1.0 (3.5, rounded
    // to 4) back to column 3.
    val col = ((xNorm * cols) - 0.5f).roundToInt().coerceIn(0, cols - 1)
    val row = ((yNorm * rows) - 0.5f).roundToInt().coerceIn(0, rows - 1)
    // Returns the chosen cell's center. Column 2 of 4 gives 0.625, and row 4 of 5 gives 0.9.
    return ((col + 0.5f) / cols) to ((row + 0.5f) / rows)
}
