package com.elmedor.korelauncher.ui.drawer

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.KoreAppIconImage
import com.elmedor.korelauncher.ui.components.LocalIconShape
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.components.rememberIconShape
import com.elmedor.korelauncher.ui.theme.KoreTheme
import com.elmedor.korelauncher.ui.util.isLargeScreen
import kotlin.math.hypot

/**
 * Biblioteca de apps: un grid de **grupos**. Cada grupo es una tarjeta con un mini-grid (2×2, o
 * 3×3 en tablet) de sus primeras aplicaciones; la celda resumen abre una expansión con todas las
 * apps del grupo (toque ejecuta, pulsación larga avisa con la posición del icono).
 */
@Composable
fun AppLibrary(
    groups: List<AppGroup>,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    // Reordenar grupos (long-press + arrastrar); por defecto no hacen nada.
    onGroupDragStart: (AppGroup, Offset) -> Unit = { _, _ -> },
    onGroupDragMove: (Offset) -> Unit = {},
    onGroupDragEnd: () -> Unit = {},
    onGroupDragCancel: () -> Unit = {},
    modifier: Modifier = Modifier,
    // Where each group's card lies in the window, by title, for the host to find a drop's target.
    groupBounds: MutableMap<Int, Rect> = remember { HashMap() },
) {
    val dimens = KoreTheme.dimens
    var expanded by remember { mutableStateOf<AppGroup?>(null) }
    val config = LocalConfiguration.current
    val tablet = isLargeScreen()
    // Columnas según ancho y orientación: tablet grande (≥1100dp) → 5; mediana (≥820dp) → 4;
    // resto → 3; móvil apaisado ancho (≥900dp) → 5; móvil apaisado estrecho → 4; móvil vertical → 2.
    val isLandscapePhone = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    // The order of these checks matters: tablet checks come first, then the widest threshold in
    // each branch. For example, a 1000 dp tablet falls through to 4 columns, and a 950 dp
    // landscape phone gets 5.
    val columns = when {
        tablet && config.screenWidthDp >= 1100 -> 5
        tablet && config.screenWidthDp >= 820 -> 4
        tablet -> 3
        isLandscapePhone && config.screenWidthDp >= 900 -> 5
        isLandscapePhone -> 4
        else -> 2
    }

    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(dimens.spaceLg),
        verticalArrangement = Arrangement.spacedBy(dimens.spaceLg),
        horizontalArrangement = Arrangement.spacedBy(dimens.spaceLg),
    ) {
        // Each group's titleRes is its item key, so two groups with the same titleRes would break
        // the grid, which needs unique keys. The key also keeps a card's remembered drag state
        // attached to the same group when the list is reordered.
        items(groups, key = { it.titleRes }) { group ->
            Box(Modifier.onGloballyPositioned { groupBounds[group.titleRes] = it.boundsInWindow() }) {
                LibraryCard(
                    group = group,
                    dense = tablet, // tablet → 3x3
                    onAppClick = onAppClick,
                    onAppLongClick = onAppLongClick,
                    onExpand = { expanded = group },
                    onGroupDragStart = onGroupDragStart,
                    onGroupDragMove = onGroupDragMove,
                    onGroupDragEnd = onGroupDragEnd,
                    onGroupDragCancel = onGroupDragCancel,
                )
            }
        }
    }

    // The dialog stays open while expanded is not null. Tapping an app launches it and closes the
    // dialog, but a long-press leaves the dialog open for the menu.
    expanded?.let { group ->
        LibraryExpandedDialog(
            group = group,
            onAppClick = {
                onAppClick(it)
                expanded = null
            },
            onAppLongClick = onAppLongClick,
            onDismiss = { expanded = null },
        )
    }
}

@Composable
internal fun LibraryCard(
    group: AppGroup,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onExpand: () -> Unit,
    dense: Boolean = false, // tablet: mini-grid 3x3 en vez de 2x2
    onGroupDragStart: (AppGroup, Offset) -> Unit = { _, _ -> },
    onGroupDragMove: (Offset) -> Unit = {},
    onGroupDragEnd: () -> Unit = {},
    onGroupDragCancel: () -> Unit = {},
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val apps = group.apps

    // Drag de **grupos**: long-press + arrastrar mueve el grupo entero. `localToWindow` da el
    // centro del grupo en coords de la ventana; sumando el delta del arrastre se obtiene la
    // posición actual que se reporta.
    var origin by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // The dragOffset holds the finger's accumulated movement in pixels since the drag started.
    var dragOffset by remember { mutableStateOf(Offset.Zero) }
    var acc by remember { mutableStateOf(0f) }
    var lifted by remember { mutableStateOf(false) }
    var fingerWindow by remember { mutableStateOf(Offset.Zero) }
    val haptic = LocalHapticFeedback.current
    val groupKey = group.titleRes

    Column(
        modifier = Modifier
            .onGloballyPositioned { origin = it }
            .graphicsLayer {
                // The lifted state is read inside the layer block, so lifting changes scale and
                // alpha without re-measuring the card.
                val s = if (lifted) LibraryDragLift else 1f
                scaleX = s
                scaleY = s
                alpha = if (lifted) LibraryDragGhostAlpha else 1f
            }
            .pointerInput(groupKey) {
                // `detectDragGesturesAfterLongPress` espera el long-press ANTES de arrancar
                // el drag.
                detectDragGesturesAfterLongPress(
                    onDragStart = {
                        dragOffset = Offset.Zero
                        acc = 0f
                        lifted = false
                        // Posición inicial en coords de ventana = centro del grupo; se guarda
                        // para no recalcular en cada evento.
                        val o = origin
                        fingerWindow = if (o != null) {
                            // The centre is in local pixels before conversion. For example, a
                            // 300×340 card gives (150, 170).
                            o.localToWindow(Offset(o.size.width / 2f, o.size.height / 2f))
                        } else {
                            // If the card has not been laid out yet, the drag is reported from the
                            // window origin.
                            Offset.Zero
                        }
                    },
                    onDragEnd = {
                        if (lifted) onGroupDragEnd()
                        lifted = false
                    },
                    onDragCancel = {
                        if (lifted) onGroupDragCancel()
                        lifted = false
                    },
                    onDrag = { change, drag ->
                        change.consume()
                        dragOffset += drag
                        acc += hypot(drag.x, drag.y)
                        // 24 px de recorrido antes de levantar el grupo.
                        if (!lifted && acc >= 24f) {
                            lifted = true
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            // The start position reported is the card's centre, not the finger's
                            // position. Later moves report that centre plus the whole accumulated
                            // offset, including the distance covered before lifting. With the
                            // centre at (200, 500) and 30 px of rightward drag, the first move
                            // reports (230, 500).
                            onGroupDragStart(group, fingerWindow)
                        }
                        if (lifted) onGroupDragMove(fingerWindow + dragOffset)
                    },
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .koreGlass(RoundedCornerShape(22))
                .padding(dimens.spaceMd),
            contentAlignment = Alignment.TopStart,
        ) {
            if (dense) {
                // Tablet (3x3): hasta 9 apps; con más de 9, la novena celda agrupa el resto.
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(dimens.spaceXs)) {
                    repeat(3) { row ->
                        Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(dimens.spaceXs)) {
                            repeat(3) { col ->
                                val i = row * 3 + col
                                // The cluster only replaces the ninth slot when there are more
                                // than 9 apps. With exactly 9, the ninth app gets a normal tile.
                                // With 12 apps, the card shows indexes 0–7 as tiles and a cluster
                                // holding indexes 8–11.
                                if (i == 8 && apps.size > 9) {
                                    ClusterTile(apps = apps.drop(8), onExpand = onExpand, modifier = Modifier.weight(1f))
                                } else {
                                    // Indexes past the end give null, which leaves an empty cell,
                                    // so groups with few apps keep the grid shape.
                                    Tile(apps.getOrNull(i), onAppClick, onAppLongClick, Modifier.weight(1f))
                                }
                            }
                        }
                    }
                }
            } else {
                // Móvil (2x2): cuatro celdas; el cuarto slot es un FOLDER (ClusterTile) si el
                // grupo tiene más de 4 apps; al pulsarlo se abre la expansión del grupo.
                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(dimens.spaceXs)) {
                    Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(dimens.spaceXs)) {
                        Tile(apps.getOrNull(0), onAppClick, onAppLongClick, Modifier.weight(1f))
                        Tile(apps.getOrNull(1), onAppClick, onAppLongClick, Modifier.weight(1f))
                    }
                    Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(dimens.spaceXs)) {
                        Tile(apps.getOrNull(2), onAppClick, onAppLongClick, Modifier.weight(1f))
                        // The cluster only appears with more than 4 apps, and it starts at index
                        // 3. With 6 apps, the card shows tiles 0–2 and a cluster holding 3–5. With
                        // 4 or fewer apps there is no cluster, so the expanded dialog cannot be
                        // opened from this card.
                        if (apps.size > 4) {
                            ClusterTile(apps = apps.drop(3), onExpand = onExpand, modifier = Modifier.weight(1f))
                        } else {
                            Tile(apps.getOrNull(3), onAppClick, onAppLongClick, Modifier.weight(1f))
                        }
                    }
                }
            }
        }
        // Título del grupo bajo la tarjeta.
        Text(
            text = stringResource(group.titleRes),
            style = KoreTheme.typography.label,
            color = colors.onBackground,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = dimens.spaceXs),
        )
    }
}

// Factores del drag de grupos:
// - `LibraryDragLift = 0.92f`: el grupo se encoge ligeramente al levantarse.
// - `LibraryDragGhostAlpha = 0.5f`: el grupo levantado queda a media opacidad mientras se
//   reordena.
private const val LibraryDragLift = 0.92f
private const val LibraryDragGhostAlpha = 0.5f

/** Miniatura de una app dentro de una celda resumen (no interactiva — el clic la atraviesa). */
@Composable
private fun MiniIcon(info: AppInfo?, modifier: Modifier = Modifier) {
    // There are no click handlers here, so touches fall through to the ClusterTile that contains
    // the icon.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Sin toques ni etiqueta: el clic lo recibe el ClusterTile que la contiene.
        if (info != null) KoreAppIconImage(
            info,
            modifier = Modifier.fillMaxSize(0.92f), // deja un pequeño margen alrededor
            iconShape = androidx.compose.foundation.shape.RoundedCornerShape(28),
        )
    }
}

/** App individual clicable de la retícula. */
@Composable
private fun Tile(
    info: AppInfo?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier = Modifier,
) {
    var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // The shared icon shape is used when one is set. Otherwise the shape falls back to 30 %
    // rounded corners.
    val shape = rememberIconShape(LocalIconShape.current) ?: RoundedCornerShape(30)
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (info != null) {
            val label = info.label
            // The long-press anchor is the icon's centre in window coordinates. It falls back to
            // Offset.Zero if the icon has not been positioned yet.
            KoreAppIconImage(
                app = info,
                modifier = Modifier
                    .fillMaxSize(0.92f) // deja un pequeño margen alrededor
                    .onGloballyPositioned { coordinates = it }
                    .combinedClickable(
                        onClick = { onAppClick(info) },
                        onLongClick = { // centro del tile en ventana → ancla del popup
                            val c = coordinates
                            val anchor = c?.localToWindow(Offset(c.size.width / 2f, c.size.height / 2f)) ?: Offset.Zero
                            onAppLongClick(info, anchor)
                        },
                    ),
                iconShape = shape,
                contentDescription = label,
            )
        }
    }
}

/** Celda resumen con las siguientes apps del grupo: pulsarla abre la expansión del grupo. */
@Composable
private fun ClusterTile(apps: List<AppInfo>, onExpand: () -> Unit, modifier: Modifier = Modifier) {
    val colors = KoreTheme.colors
    // Both a tap and a long-press on the cluster open the expanded dialog.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(30))
            .background(colors.surfaceVariant)
            .combinedClickable(onClick = onExpand, onLongClick = onExpand)
            .padding(5.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                // Only the first four apps of the list passed in are drawn here. Any others are
                // only visible in the expanded dialog.
                MiniIcon(apps.getOrNull(0), Modifier.weight(1f))
                MiniIcon(apps.getOrNull(1), Modifier.weight(1f))
            }
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                MiniIcon(apps.getOrNull(2), Modifier.weight(1f))
                MiniIcon(apps.getOrNull(3), Modifier.weight(1f))
            }
        }
    }
}

/** Expansión del grupo: todas sus apps en una rejilla en vertical. */
@Composable
private fun LibraryExpandedDialog(
    group: AppGroup,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Turning off the platform default width lets the 0.9 fraction below take its width from the
    // window rather than the platform's dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .clip(RoundedCornerShape(dimens.radiusXl))
                .koreGlass(RoundedCornerShape(dimens.radiusXl), tintAlpha = 0.4f)
                .padding(dimens.spaceLg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = stringResource(group.titleRes), style = KoreTheme.typography.titleLarge, color = colors.onBackground, modifier = Modifier.padding(bottom = dimens.spaceMd))
            // Rejilla: 4 columnas en móvil, 6 en tablet. Scroll propio si no cabe.
            LazyVerticalGrid(
                columns = GridCells.Fixed(if (isLargeScreen()) 6 else 4),
                verticalArrangement = Arrangement.spacedBy(dimens.spaceSm),
                horizontalArrangement = Arrangement.spacedBy(dimens.spaceXs),
            ) {
                val apps = group.apps
                // App keys must be unique within a group, because they key the dialog grid. The
                // key also ties each item's remembered coordinates to its app.
                items(apps.size, key = { apps[it].key }) { idx ->
                    val info = apps[idx]
                    var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
                    val label = info.label
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        KoreAppIconImage(
                            app = info,
                            modifier = Modifier
                                .fillMaxSize(0.85f)
                                .onGloballyPositioned { coordinates = it }
                                .combinedClickable(
                                    onClick = { onAppClick(info) },
                                    onLongClick = { // menú desde el centro del icono
                                        val c = coordinates
                                        val anchor = c?.localToWindow(Offset(c.size.width / 2f, c.size.height / 2f)) ?: Offset.Zero
                                        onAppLongClick(info, anchor)
                                    },
                                ),
                            iconShape = rememberIconShape(LocalIconShape.current) ?: RoundedCornerShape(30),
                            contentDescription = label,
                        )
                    }
                }
            }
        }
    }
}
