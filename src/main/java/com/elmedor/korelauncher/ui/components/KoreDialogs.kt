/*
 * Builds the launcher's dialog contents out of small Compose pieces. KoreAlertDialog and
 * KoreTextInputDialog both hand their body to KoreDialog, which passes in a dismiss function, and
 * each button in them gives its callback to that function instead of calling it directly. The
 * title, message, button row, divider and button composables are shared building blocks, so both
 * dialogs take the same spacing, colors and press feedback from KoreTheme. Buttons and choice rows
 * draw their own press overlay from a collected pressed state rather than a ripple indication, and
 * the choice row draws its radio ring and dot by hand.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme
import kotlinx.coroutines.delay

/**
 * Confirmation/notice dialog: optional tinted-circle [icon], title, optional message,
 * optional [extraContent], and a [dismissText]|[confirmText] button row. When an icon
 * is given the content is centered.
 */
@Composable
fun KoreAlertDialog(
    title: String,
    message: String?,
    confirmText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    dismissText: String? = stringResource(R.string.action_cancel),
    destructive: Boolean = false,
    icon: ImageVector? = null,
    extraContent: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Content padding is 24dp on three sides but only 12dp at the bottom, where
    // KoreDialogButtonRow already adds its own spaceLg gap above the buttons. The icon decides
    // alignment: with an icon everything is centered, without one the column starts at the left.
    KoreDialog(
        onDismiss = onDismiss,
        contentPadding = PaddingValues(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 12.dp),
        horizontalAlignment = if (icon != null) Alignment.CenterHorizontally else Alignment.Start,
    ) { dismiss ->
        if (icon != null) {
            // Icon badge: a 52dp circle filled with the danger or accent color at 14% alpha, so
            // the 26dp icon sits on a faint tint of its own color; destructive switches both badge
            // and icon to danger.
            Box(
                modifier = Modifier
                    .padding(bottom = KoreTheme.dimens.spaceMd)
                    .size(52.dp)
                    .clip(CircleShape)
                    .background(
                        if (destructive) KoreTheme.colors.danger.copy(alpha = 0.14f)
                        else KoreTheme.colors.accent.copy(alpha = 0.14f)
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // contentDescription is null, so accessibility services do not announce the icon
                // and only the text is read.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = if (destructive) KoreTheme.colors.danger else KoreTheme.colors.accent,
                )
            }
        }
        // Title and message use the same centered flag as the column alignment, so their text
        // alignment matches the icon layout; a null message is omitted entirely rather than drawn
        // as empty text.
        KoreDialogTitle(title, centered = icon != null)
        if (message != null) {
            KoreDialogMessage(message, centered = icon != null)
        }
        // extraContent runs in the dialog's ColumnScope, so callers can place any rows between the
        // message and the buttons.
        extraContent?.invoke(this)
        KoreDialogButtonRow {
            // Passing dismissText = null removes the cancel button and its divider, leaving the
            // confirm button alone to take the full row width through its weight of 1f.
            if (dismissText != null) {
                // Both buttons pass their callback to dismiss instead of invoking it, so onDismiss
                // and onConfirm run from inside KoreDialog's dismiss function.
                KoreDialogButton(
                    text = dismissText,
                    onClick = { dismiss(onDismiss) },
                    primary = false,
                )
                KoreDialogButtonDivider()
            }
            // A destructive confirm gets primary = false; since the button checks destructive
            // before primary, it shows the danger color, and both cases still render semibold.
            KoreDialogButton(
                text = confirmText,
                onClick = { dismiss(onConfirm) },
                primary = !destructive,
                destructive = destructive,
            )
        }
    }
}

/** Dialog title: large semibold text with bottom spacing. */
@Composable
fun KoreDialogTitle(text: String, modifier: Modifier = Modifier, centered: Boolean = false) {
    // fillMaxWidth is what lets TextAlign.Center take effect, because text alignment applies
    // within the Text's own measured width.
    Text(
        text = text,
        style = KoreTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
        color = KoreTheme.colors.onSurface,
        textAlign = if (centered) TextAlign.Center else TextAlign.Start,
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = KoreTheme.dimens.spaceMd),
    )
}

/**
 * Muted body text for the explanation; unlike the title it adds no bottom padding, so the gap
 * after it comes from what follows, such as extraContent or the button row's top padding.
 */
@Composable
fun KoreDialogMessage(text: String, modifier: Modifier = Modifier, centered: Boolean = false) {
    Text(
        text = text,
        style = KoreTheme.typography.body,
        color = KoreTheme.colors.onSurfaceMuted,
        textAlign = if (centered) TextAlign.Center else TextAlign.Start,
        modifier = modifier.fillMaxWidth(),
    )
}

/**
 * Single-line text input dialog: a bottom-border-only field with an optional
 * [placeholder], a row with the optional [helper] text and an "N/max" counter, and
 * an optional neutral button followed by Cancel and [confirmText]. Saving is only
 * possible when [allowEmpty] is set or the field isn't blank; the saved value is trimmed.
 */
@Composable
fun KoreTextInputDialog(
    title: String,
    initialValue: String,
    onSave: (String) -> Unit,
    onDismiss: () -> Unit,
    placeholder: String? = null,
    maxLength: Int = 60,
    allowEmpty: Boolean = true,
    confirmText: String = stringResource(R.string.action_save),
    helper: String? = null,
    neutralText: String? = null,
    onNeutral: (() -> Unit)? = null,
) {
    val colors = KoreTheme.colors
    // The initial selection spans the whole initial value, so typing replaces it at once; for
    // "Home" the range is 0..4. remember has no key, so a changed initialValue after first
    // composition is ignored.
    var text by remember { mutableStateOf(TextFieldValue(initialValue, TextRange(0, initialValue.length))) }
    val focusRequester = remember { FocusRequester() }
    var focused by remember { mutableStateOf(false) }
    // The underline animates over 200ms between accent when focused and 18%-alpha onSurface
    // otherwise; focused is kept in sync by onFocusChanged on the field.
    val underlineColor by animateColorAsState(
        targetValue = if (focused) colors.accent else colors.onSurface.copy(alpha = 0.18f),
        animationSpec = tween(durationMillis = 200),
        label = "fieldUnderline",
    )
    // Focus the field shortly after the dialog appears.
    LaunchedEffect(Unit) {
        // The 60ms delay lets the field attach before focus is requested; runCatching swallows the
        // exception requestFocus throws if the FocusRequester is not yet attached, so a missed
        // focus does nothing instead of crashing.
        delay(60)
        runCatching { focusRequester.requestFocus() }
    }

    // Recomputed on every recomposition from the current text; with allowEmpty false, "   " is
    // invalid because isNotBlank ignores whitespace. It gates both the Done key and the confirm
    // button.
    val valid = allowEmpty || text.text.isNotBlank()

    KoreDialog(
        onDismiss = onDismiss,
        contentPadding = PaddingValues(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 12.dp),
    ) { dismiss ->
        KoreDialogTitle(title)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .drawBehind {
                    // The 2dp underline is drawn at the bottom edge of the box, inside the outer
                    // 4dp padding but outside the inner 10dp, so text sits 10dp above it. Reading
                    // underlineColor in the draw lambda means color changes only redraw, without
                    // recomposing.
                    val strokeWidth = 2.dp.toPx()
                    drawRect(
                        color = underlineColor,
                        topLeft = Offset(0f, size.height - strokeWidth),
                        size = androidx.compose.ui.geometry.Size(size.width, strokeWidth),
                    )
                }
                .padding(vertical = 10.dp),
        ) {
            // The placeholder is a separate Text stacked under the field in the same Box, shown
            // only while the text is empty; it never becomes part of the field's value.
            if (text.text.isEmpty() && placeholder != null) {
                Text(
                    text = placeholder,
                    style = KoreTheme.typography.body,
                    color = colors.onSurfaceMuted.copy(alpha = 0.7f),
                )
            }
            // Input longer than maxLength is cut to its first maxLength characters; pasting 75
            // characters with the default 60 keeps the first 60.
            BasicTextField(
                value = text,
                onValueChange = { next ->
                    text = if (next.text.length > maxLength) next.copy(text = next.text.take(maxLength)) else next
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onFocusChanged { focused = it.isFocused },
                textStyle = KoreTheme.typography.body.copy(color = colors.onSurface),
                singleLine = true,
                cursorBrush = SolidColor(colors.accent),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { if (valid) dismiss { onSave(text.text.trim()) } }),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When helper is null a weighted Spacer takes its place, so the counter stays pushed
            // to the right edge either way.
            if (helper != null) {
                Text(
                    text = helper,
                    style = KoreTheme.typography.caption,
                    color = colors.onSurfaceMuted,
                    modifier = Modifier.weight(1f),
                )
            } else {
                Spacer(Modifier.weight(1f))
            }
            // The counter shows the untrimmed length: " ab " with maxLength 60 reads 4/60, though
            // the saved value is "ab".
            Text(
                text = "${text.text.length}/$maxLength",
                style = KoreTheme.typography.caption,
                color = colors.onSurfaceMuted.copy(alpha = 0.7f),
            )
        }
        KoreDialogButtonRow {
            // The neutral button appears only when both its text and its callback are given;
            // either one alone hides it.
            if (neutralText != null && onNeutral != null) {
                KoreDialogButton(
                    text = neutralText,
                    onClick = { dismiss(onNeutral) },
                    primary = false,
                )
                KoreDialogButtonDivider()
            }
            // Cancel is always shown here with the action_cancel string, unlike KoreAlertDialog
            // where a null dismissText removes it.
            KoreDialogButton(
                text = stringResource(R.string.action_cancel),
                onClick = { dismiss(onDismiss) },
                primary = false,
            )
            KoreDialogButtonDivider()
            // enabled = valid blocks clicks and greys the text; the valid check inside onClick is
            // the same guard the Done key uses, and both paths save the trimmed text.
            KoreDialogButton(
                text = confirmText,
                onClick = { if (valid) dismiss { onSave(text.text.trim()) } },
                primary = true,
                enabled = valid,
            )
        }
    }
}

/** Full-width row holding the dialog's action buttons. */
@Composable
fun KoreDialogButtonRow(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // spacedBy(4dp) puts gaps between buttons and dividers; buttons split the remaining width
    // through weight 1f while dividers keep their fixed 1dp.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = KoreTheme.dimens.spaceLg),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** Thin vertical line between two adjacent dialog buttons. */
@Composable
fun KoreDialogButtonDivider() {
    // It has no weight, so it takes only its 1dp width plus the row's spacing from the buttons.
    Box(
        modifier = Modifier
            .width(1.dp)
            .height(20.dp)
            .background(KoreTheme.colors.onSurface.copy(alpha = 0.12f)),
    )
}

/** Equal-weight, at least 48dp tall dialog action button with a press overlay and
 *  a spring scale-down while pressed. */
@Composable
fun RowScope.KoreDialogButton(
    text: String,
    modifier: Modifier = Modifier,
    primary: Boolean = false,
    destructive: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Each button owns its interaction source, and the pressed state collected from it drives both
    // animations; indication = null on clickable makes these the only press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // The duration follows the current target: pressing fades the overlay in over 60ms and
    // releasing fades it out over 240ms.
    val pressProgress by animateFloatAsState(
        targetValue = if (isPressed) 1f else 0f,
        animationSpec = tween(durationMillis = if (isPressed) 60 else 240),
        label = "dialogButtonPress",
    )
    // Scale springs to 0.96 while pressed; applied in graphicsLayer, it changes only drawing, not
    // the 48dp layout size or touch bounds.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.96f else 1f,
        animationSpec = spring(
            dampingRatio = 0.7f,
            stiffness = 700f,
        ),
        label = "dialogButtonScale",
    )
    // Priority is disabled, then destructive, then primary: a disabled destructive button shows
    // the muted 45%-alpha color, not danger.
    val textColor = when {
        !enabled -> KoreTheme.colors.onSurfaceMuted.copy(alpha = 0.45f)
        destructive -> KoreTheme.colors.danger
        primary -> KoreTheme.colors.accent
        else -> KoreTheme.colors.onSurface
    }
    // Captured in composition for the draw lambda below, which reads pressProgress at draw time;
    // at full press the overlay is onSurface at 8% alpha.
    val pressOverlayColor = KoreTheme.colors.onSurface
    // Modifier order matters: weight and minimum height set layout, graphicsLayer then scales
    // everything after it, and the 50% rounded clip makes the pill shape that bounds the overlay
    // drawn next.
    Box(
        modifier = modifier
            .weight(1f)
            .heightIn(min = 48.dp)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .clip(RoundedCornerShape(50))
            .then(
                Modifier.drawBehind {
                    // At rest pressProgress is 0, so nothing is painted behind the label.
                    if (pressProgress > 0f) {
                        drawRect(color = pressOverlayColor.copy(alpha = pressProgress * 0.08f))
                    }
                }
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // maxLines = 1 keeps long labels from growing the row height; with equal weights a long
        // label gets no extra width.
        Text(
            text = text,
            style = KoreTheme.typography.body.copy(
                fontWeight = if (primary || destructive) FontWeight.SemiBold else FontWeight.Medium,
            ),
            color = textColor,
            maxLines = 1,
        )
    }
}

/** A single selectable dialog row: optional [leading] composable, a label, and a
 *  drawn radio indicator on the right whose ring and dot animate with [selected]. */
@Composable
fun KoreDialogChoiceRow(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leading: (@Composable () -> Unit)? = null,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val pressProgress by animateFloatAsState(
        targetValue = if (isPressed) 1f else 0f,
        animationSpec = tween(durationMillis = if (isPressed) 60 else 240),
        label = "choicePress",
    )
    // The spring's damping ratio of 0.6 is underdamped, so progress can briefly overshoot 1 and
    // the dot swells slightly before settling.
    val checkProgress by animateFloatAsState(
        targetValue = if (selected) 1f else 0f,
        animationSpec = spring(
            dampingRatio = 0.6f,
            stiffness = 650f,
        ),
        label = "choiceDot",
    )
    // Ring and dot share this color: accent when selected, 50%-alpha muted otherwise; on deselect
    // the dot shrinks while the color fades over 160ms.
    val indicatorColor by androidx.compose.animation.animateColorAsState(
        targetValue = if (selected) KoreTheme.colors.accent else KoreTheme.colors.onSurfaceMuted.copy(alpha = 0.5f),
        animationSpec = tween(durationMillis = 160),
        label = "choiceRing",
    )
    val pressOverlayColor = KoreTheme.colors.onSurface
    // The 14dp clip comes before the overlay and clickable, so the press tint is rounded; the 52dp
    // minimum height and padding come after clickable, so the whole padded area is tappable.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .then(
                Modifier.drawBehind {
                    if (pressProgress > 0f) {
                        drawRect(color = pressOverlayColor.copy(alpha = pressProgress * 0.07f))
                    }
                }
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.RadioButton,
                onClick = onClick,
            )
            .heightIn(min = 52.dp)
            .padding(horizontal = 8.dp, vertical = 6.dp),
    ) {
        // The 12dp spacer is added only with a leading composable, so rows without one start the
        // label at the padding edge.
        if (leading != null) {
            leading()
            Spacer(Modifier.width(12.dp))
        }
        Text(
            text = text,
            style = KoreTheme.typography.body,
            color = KoreTheme.colors.onSurface,
            modifier = Modifier.weight(1f),
            maxLines = 1,
        )
        Box(
            modifier = Modifier
                .size(22.dp)
                .drawBehind {
                    // The ring radius subtracts half the stroke so the stroke stays inside the
                    // 22dp box; at density 1 the radius is 11 − 1 = 10.
                    val ringStrokeWidth = 2.dp.toPx()
                    drawCircle(
                        color = indicatorColor,
                        radius = size.minDimension / 2f - ringStrokeWidth / 2f,
                        style = Stroke(width = ringStrokeWidth),
                    )
                    // The dot keeps a gap of 2.2 stroke widths from the edge, scaled by progress;
                    // at density 1 and full progress its radius is 11 − 4.4 = 6.6.
                    if (checkProgress > 0f) {
                        drawCircle(
                            color = indicatorColor,
                            radius = (size.minDimension / 2f - ringStrokeWidth * 2.2f) * checkProgress,
                        )
                    }
                },
        )
    }
}
