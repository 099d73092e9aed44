/*
 * Draws the launcher drawer's horizontal tab bar and the dialog used to create or edit a tab.
 * DrawerTabsBar lays out an "All" chip, one TabChip per DrawerTab and an add chip inside one
 * scrolling pill-shaped row. Each chip reports its x and width into a shared map, and an effect
 * keyed on the selected id and its geometry moves an accent pill behind that chip and scrolls it
 * into view. TabEditorDialog keeps a name, a search query and a list of selected app keys. It
 * renders one EditorAppRow per filtered app and hands back the trimmed name and the keys on save.
 */
package com.elmedor.korelauncher.ui.drawer

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.DrawerTab
import com.elmedor.korelauncher.ui.components.KoreAppIconImage
import com.elmedor.korelauncher.ui.components.KoreDialog
import com.elmedor.korelauncher.ui.components.KoreDialogButton
import com.elmedor.korelauncher.ui.components.KoreDialogButtonDivider
import com.elmedor.korelauncher.ui.components.KoreDialogButtonRow
import com.elmedor.korelauncher.ui.components.KoreDialogTitle
import com.elmedor.korelauncher.ui.components.koreMotionEnabled
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Check
import compose.icons.tablericons.Plus
import compose.icons.tablericons.Search
import kotlinx.coroutines.launch

@Composable
fun DrawerTabsBar(
    tabs: List<DrawerTab>,
    selectedId: String?,
    onSelect: (String?) -> Unit,
    onAddTab: () -> Unit,
    onEditTab: (DrawerTab) -> Unit,
    modifier: Modifier = Modifier,
    counts: Map<String?, Int> = emptyMap(),
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val view = LocalView.current
    // When this is false, the indicator always jumps to its target instead of springing there.
    val motionOn = koreMotionEnabled()
    val density = LocalDensity.current
    // Shared by the row's horizontalScroll and the effect below, which reads its value, viewport
    // and max to reveal the selected chip.
    val scroll = rememberScrollState()

    // Selection indicator state: target geometry per id, animated pill position.
    val targets = remember { mutableStateMapOf<String, Pair<Float, Float>>() }
    // These hold the pill's left edge and width in pixels, in the same units that each chip's
    // onPlaced callback reports.
    val indicatorX = remember { Animatable(0f) }
    val indicatorW = remember { Animatable(0f) }
    // Stays false until the first target has been applied, so the pill's first appearance snaps
    // into place rather than growing out of x = 0.
    var placed by remember { mutableStateOf(false) }
    // A null selection maps to the same key the "All" chip writes its geometry under, so both
    // sides look up the same entry.
    val key = selectedId ?: ""
    // This is null until the selected chip has been placed at least once; the effect then does
    // nothing and reruns once the geometry arrives.
    val target = targets[key]

    // Reruns whenever the selection changes or the selected chip's measured position or width
    // changes; starting a new run cancels the previous run and its child animations, and the
    // Animatables continue from wherever they stopped.
    LaunchedEffect(key, target) {
        if (target == null) return@LaunchedEffect
        if (!placed || !motionOn) {
            indicatorX.snapTo(target.first)
            indicatorW.snapTo(target.second)
            placed = true
        } else {
            // Both animations are launched as children, so they run in parallel and the scroll
            // code below does not wait for them to finish.
            launch { indicatorX.animateTo(target.first, tabSpring()) }
            launch { indicatorW.animateTo(target.second, tabSpring()) }
        }
        // Bring the selected tab into view inside the scrolling row.
        val margin = with(density) { 24.dp.toPx() }.toInt()
        // For example, with a 48 px margin and a target of (300, 120): left = 252 and right = 468;
        // if the row is scrolled to 280 it scrolls back to 252, and if it sits at 0 with a 400 px
        // viewport it scrolls to 68, capped at maxValue.
        val left = target.first.toInt() - margin
        val right = (target.first + target.second).toInt() + margin
        val viewport = scroll.viewportSize
        when {
            left < scroll.value -> scroll.animateScrollTo(left.coerceAtLeast(0))
            // The viewport is 0 before the first layout, and without this guard every chip would
            // look off-screen and trigger a scroll.
            viewport > 0 && right > scroll.value + viewport ->
                scroll.animateScrollTo((right - viewport).coerceAtMost(scroll.maxValue))
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = dimens.spaceMd, vertical = 6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(50))
                .background(colors.onSurface.copy(alpha = if (colors.isDark) 0.08f else 0.06f))
                .horizontalScroll(scroll)
                .padding(4.dp)
                .drawBehind {
                    // Nothing is drawn before the first snap or while the width is still zero; the
                    // pill fills the row's inner height and uses half of it as the corner radius,
                    // which gives fully round ends.
                    if (placed && indicatorW.value > 0f) {
                        drawRoundRect(
                            color = colors.accent,
                            topLeft = Offset(indicatorX.value, 0f),
                            size = Size(indicatorW.value, size.height),
                            cornerRadius = CornerRadius(size.height / 2f),
                        )
                    }
                },
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The "All" chip gives the haptic tick only when the selection actually changes, but
            // it still calls onSelect(null) when it is already selected.
            TabChip(
                label = stringResource(R.string.drawer_tab_all),
                count = counts[null],
                selected = selectedId == null,
                onClick = { if (selectedId != null) tick(view); onSelect(null) },
                onLongClick = null,
                modifier = Modifier.onPlaced { c ->
                    val geo = c.positionInParent().x to c.size.width.toFloat()
                    // Writing only when the pair differs means a layout pass with unchanged
                    // geometry makes no state change, so it does not invalidate the readers of
                    // this map.
                    if (targets[""] != geo) targets[""] = geo
                },
            )
            // Only user tabs get onLongClick, which opens their editor; the "All" chip has no
            // long-press.
            tabs.forEach { tab ->
                TabChip(
                    label = tab.name,
                    count = counts[tab.id],
                    selected = selectedId == tab.id,
                    onClick = { if (selectedId != tab.id) tick(view); onSelect(tab.id) },
                    onLongClick = { onEditTab(tab) },
                    modifier = Modifier.onPlaced { c ->
                        val geo = c.positionInParent().x to c.size.width.toFloat()
                        if (targets[tab.id] != geo) targets[tab.id] = geo
                    },
                )
            }
            // "+" chip — shows a label when the drawer has no tabs yet.
            val emptyHint = tabs.isEmpty()
            // With no tabs, the chip shows the empty-state action text on a tinted background;
            // otherwise it is an icon-only button.
            AddTabChip(
                label = if (emptyHint) stringResource(R.string.empty_drawer_tabs_action) else null,
                contentDescription = stringResource(R.string.drawer_tab_new),
                onClick = onAddTab,
            )
        }
    }
}

/**
 * The chip shrinks to 0.88 while pressed on a bouncy spring, with no ripple. Its background alpha
 * is 0 when there is no label, so only the icon shows. The icon carries the content description
 * only when there is no visible label, so the button is announced once either way.
 */
@Composable
private fun AddTabChip(label: String?, contentDescription: String, onClick: () -> Unit) {
    val colors = KoreTheme.colors
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.88f else 1f,
        animationSpec = spring(dampingRatio = 0.6f, stiffness = 700f),
        label = "addTabPress",
    )
    Row(
        modifier = Modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(RoundedCornerShape(50))
            .background(colors.accent.copy(alpha = if (label != null) 0.16f else 0f))
            .combinedClickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = onClick,
            )
            .padding(horizontal = if (label != null) 14.dp else 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = TablerIcons.Plus,
            contentDescription = if (label == null) contentDescription else null,
            modifier = Modifier.size(18.dp),
            tint = colors.accent,
        )
        if (label != null) {
            Text(
                text = label,
                color = colors.onSurface,
                style = KoreTheme.typography.label,
                maxLines = 1,
                modifier = Modifier.padding(start = 6.dp),
            )
        }
    }
}

/**
 * The chip has no background of its own: its selected look comes from the accent pill that the bar
 * draws behind it, plus an animated text colour and a heavier font weight. A null onLongClick
 * leaves long-press off, and a null count hides the number. Pressing scales the chip to 0.93.
 */
@Composable
private fun TabChip(
    label: String,
    count: Int?,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.93f else 1f,
        animationSpec = spring(dampingRatio = 0.6f, stiffness = 700f),
        label = "tabPress",
    )
    // This fades over 180 ms between onAccent on the pill and onSurface off it, and the count text
    // reuses the colour at 70% alpha.
    val textColor by animateColorAsState(
        targetValue = if (selected) colors.onAccent else colors.onSurface,
        animationSpec = tween(180),
        label = "tabText",
    )
    Row(
        modifier = modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(RoundedCornerShape(50))
            .combinedClickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Tab,
                onClick = onClick,
                onLongClick = onLongClick,
            )
            .padding(horizontal = 16.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = textColor,
            maxLines = 1,
            style = KoreTheme.typography.label.copy(
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            ),
        )
        if (count != null) {
            Text(
                text = count.toString(),
                color = textColor.copy(alpha = 0.7f),
                style = KoreTheme.typography.caption.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1,
                modifier = Modifier.padding(start = 6.dp),
            )
        }
    }
}

/** Create/edit a tab: name it and tap apps to include, search to filter. */
@Composable
fun TabEditorDialog(
    title: String,
    initialName: String,
    allApps: List<AppInfo>,
    initialSelected: Set<String>,
    onConfirm: (name: String, selectedKeys: List<String>) -> Unit,
    onDelete: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    val colors = KoreTheme.colors
    // Without remember keys, this state and the selection below are seeded only on first
    // composition, so later changes to initialName or initialSelected are not picked up while the
    // dialog stays open.
    var name by remember { mutableStateOf(initialName) }
    var search by remember { mutableStateOf("") }
    // This is a separate mutable copy, so toggling rows never touches the caller's set until save.
    val selected = remember { mutableStateListOf<String>().apply { addAll(initialSelected) } }
    // Initially selected apps come first, then alphabetical by label.
    val ordered = remember(allApps) {
        // Sorting uses initialSelected rather than the live selection, so tapping a row does not
        // make the list jump. Since false sorts before true, apps whose keys are in the set come
        // first; for example, with {b} as the set, apps "Zed"(a), "Mail"(b) and "alpha"(c) come
        // out as Mail, alpha, Zed.
        allApps.sortedWith(compareBy({ it.key !in initialSelected }, { it.label.lowercase() }))
    }
    val filtered = remember(ordered, search) {
        // Matching is a case-insensitive substring test on the label after trimming the query; a
        // blank or all-space query shows the full ordered list.
        val q = search.trim().lowercase()
        if (q.isEmpty()) ordered else ordered.filter { it.label.lowercase().contains(q) }
    }
    // A name made only of spaces disables Save.
    val canConfirm = name.isNotBlank()

    KoreDialog(
        onDismiss = onDismiss,
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(start = 20.dp, top = 24.dp, end = 20.dp, bottom = 12.dp),
    ) { dismiss ->
        KoreDialogTitle(title)
        // Each edit keeps at most the first 24 characters, so pasting 30 characters stores only
        // the first 24.
        EditorField(name, { name = it.take(24) }, stringResource(R.string.drawer_tab_name))
        Spacer(Modifier.height(10.dp))
        EditorField(
            value = search,
            onValueChange = { search = it },
            placeholder = stringResource(R.string.drawer_search_hint),
            leadingSearch = true,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, top = 12.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The counter counts the whole selection against every app, whatever the search filter
            // hides.
            Text(
                text = "${selected.size} / ${allApps.size}",
                color = colors.accent,
                style = KoreTheme.typography.caption.copy(fontWeight = FontWeight.SemiBold),
            )
        }
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 340.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(colors.onSurface.copy(alpha = if (colors.isDark) 0.05f else 0.035f)),
        ) {
            // LazyColumn requires unique keys, so each AppInfo.key in allApps must be distinct.
            items(filtered, key = { it.key }) { app ->
                EditorAppRow(
                    app = app,
                    checked = app.key in selected,
                    onToggle = {
                        if (app.key in selected) selected.remove(app.key) else selected.add(app.key)
                    },
                )
            }
        }
        KoreDialogButtonRow {
            // The destructive button and its divider appear only when a delete callback is
            // supplied, which separates editing an existing tab from creating a new one.
            if (onDelete != null) {
                KoreDialogButton(
                    text = stringResource(R.string.drawer_tab_delete),
                    onClick = { dismiss(onDelete) },
                    destructive = true,
                )
                KoreDialogButtonDivider()
            }
            KoreDialogButton(stringResource(R.string.action_cancel)) { dismiss(onDismiss) }
            KoreDialogButtonDivider()
            KoreDialogButton(
                text = stringResource(R.string.action_save),
                primary = true,
                enabled = canConfirm,
            ) { if (canConfirm) dismiss { onConfirm(name.trim(), selected.toList()) } }
        }
    }
}

/**
 * The placeholder is drawn under the text field in the same Box and shows only while the value is
 * empty. The field is single-line and shows a Done action on the keyboard. With leadingSearch on,
 * a search icon and a 10 dp gap come first.
 */
@Composable
private fun EditorField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    leadingSearch: Boolean = false,
) {
    val colors = KoreTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(colors.onSurface.copy(alpha = if (colors.isDark) 0.08f else 0.05f))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (leadingSearch) {
            Icon(
                imageVector = TablerIcons.Search,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colors.onSurfaceMuted,
            )
            Spacer(Modifier.width(10.dp))
        }
        Box(modifier = Modifier.weight(1f)) {
            if (value.isEmpty()) {
                Text(text = placeholder, color = colors.onSurfaceMuted, style = KoreTheme.typography.body)
            }
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = KoreTheme.typography.body.copy(color = colors.onSurface),
                cursorBrush = SolidColor(colors.accent),
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            )
        }
    }
}

/**
 * A checkable app row whose visuals come from two animated fractions. pressT fades a 7% onSurface
 * overlay in within 50 ms and out over 240 ms. checkT drives a fading ring and a scaling check
 * mark on an underdamped spring, so the mark can briefly overshoot full size. Every tap gives a
 * haptic tick before onToggle runs.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun EditorAppRow(app: AppInfo, checked: Boolean, onToggle: () -> Unit) {
    val colors = KoreTheme.colors
    val view = LocalView.current
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val pressT by animateFloatAsState(
        targetValue = if (pressed) 1f else 0f,
        animationSpec = tween(if (pressed) 50 else 240),
        label = "editorPress",
    )
    val checkT by animateFloatAsState(
        targetValue = if (checked) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 650f),
        label = "editorCheck",
    )
    val boxFill by animateColorAsState(
        targetValue = if (checked) colors.accent else Color.Transparent,
        animationSpec = tween(160),
        label = "editorBox",
    )
    // These colours are read outside the draw lambdas, so those lambdas only combine them with the
    // animated values.
    val rowPressOverlay = colors.onSurface
    val boxStroke = colors.onSurfaceMuted.copy(alpha = 0.5f)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                // At full press the overlay is onSurface at 0.07 alpha, and no drawing happens at
                // rest.
                if (pressT > 0f) drawRect(rowPressOverlay.copy(alpha = pressT * 0.07f))
            }
            .combinedClickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Checkbox,
                onClick = { tick(view); onToggle() },
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        KoreAppIconImage(app = app, modifier = Modifier.size(36.dp))
        Text(
            text = app.label,
            color = colors.onSurface,
            style = KoreTheme.typography.body,
            maxLines = 1,
            modifier = Modifier.weight(1f).padding(start = 12.dp),
        )
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(CircleShape)
                .background(boxFill)
                .drawBehind {
                    if (checkT < 1f) {
                        // The ring fades as checkT rises, so at checkT = 0.5 it is drawn at half
                        // of its 0.5 alpha, giving 0.25. With a 24 dp box, the radius is 11 dp and
                        // the 2 dp stroke spans 10 to 12 dp, which keeps it inside the circular
                        // clip.
                        drawCircle(boxStroke.copy(alpha = boxStroke.alpha * (1f - checkT)), radius = size.minDimension / 2f - 1.dp.toPx(), style = Stroke(width = 2.dp.toPx()))
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            // The check mark is left out until the spring passes 0.01, so no near-zero-scaled icon
            // is composed while the row is unchecked.
            if (checkT > 0.01f) {
                Icon(
                    imageVector = TablerIcons.Check,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp).graphicsLayer { scaleX = checkT; scaleY = checkT },
                    tint = colors.onAccent,
                )
            }
        }
    }
}

/** Spring used for tab/indicator motion. */
internal fun <T> tabSpring(): SpringSpec<T> = spring(dampingRatio = 0.86f, stiffness = 560f)

// Haptic tick; failures from the view are ignored.
private fun tick(view: View) {
    // This same light tick is used for selection changes in the tab bar and for row toggles in the
    // editor, and the Boolean result of performHapticFeedback is discarded.
    runCatching { view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK) }
}
