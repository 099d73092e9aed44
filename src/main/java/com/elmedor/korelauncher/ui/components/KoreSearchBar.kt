/*
 * Draws the launcher's search bar and the round icon button it uses for closing. KoreSearchBar is
 * a controlled field: it shows `query` and reports every edit, including the clear button's empty
 * string, through onQueryChange, so the caller owns the text. A requestFocus flag runs a one-shot
 * effect that focuses the field, shows the keyboard and then calls onFocusConsumed so the caller
 * can reset the flag. pixelStyle switches the bar's shape, height and fill between a solid surface
 * and koreGlass. KoreIconButton passes one interaction source to both clickableNoRipple and
 * pressScaleState, so a press changes the button's scale instead of drawing a ripple.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Search
import compose.icons.tablericons.X
import kotlinx.coroutines.delay

/** Round glass icon button that scales while pressed. */
@Composable
fun KoreIconButton(
    onClick: () -> Unit,
    contentDescription: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Remembered so the same source survives recomposition, because clickableNoRipple writes press
    // events into it and pressScaleState reads them.
    val interaction = remember { MutableInteractionSource() }
    val pressed = pressScaleState(interaction)
    // graphicsLayer comes first, so the scale applies to the whole 52dp glass circle drawn after
    // it, not only to the content.
    Box(
        modifier = modifier
            .graphicsLayer { scaleX = pressed.value; scaleY = pressed.value }
            .size(52.dp)
            .koreGlass(RoundedCornerShape(50))
            .clickableNoRipple(interaction, onClick)
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/**
 * Search field with a leading search icon, a clear button once text is entered, an optional trailing
 * control and an optional close button.
 */
@Composable
fun KoreSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    onClose: (() -> Unit)? = null,
    requestFocus: Boolean = false,
    onFocusConsumed: () -> Unit = {},
    hint: String = stringResource(R.string.drawer_search_hint),
    pixelStyle: Boolean = false,
    // Optional trailing control placed beside the bar.
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    val colors = KoreTheme.colors
    val dims = KoreTheme.dimens
    val focusRequester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Auto-focuses the field and raises the keyboard when requested.
    LaunchedEffect(requestFocus) {
        if (requestFocus) {
            // Short delay before pulling focus.
            delay(180)
            // requestFocus throws if the FocusRequester is not yet attached to a composed field,
            // and runCatching swallows that. onFocusConsumed below still runs whether or not focus
            // succeeded.
            runCatching { focusRequester.requestFocus(); keyboard?.show() }
            onFocusConsumed()
        }
    }
    // CircleShape gives the pixel style fully rounded ends, while the glass style uses the theme's
    // large radius.
    val shape = if (pixelStyle) CircleShape else RoundedCornerShape(dims.radiusLg)
    // Used only for the solid pixel-style fill. The glass branch ignores it.
    val fill = if (colors.isDark) Color(0xFF222A34) else Color(0xFFF2F6FC)

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Solid fill in pixel style, glass surface otherwise.
        val base = if (pixelStyle) Modifier.clip(shape).background(fill) else Modifier.koreGlass(shape)
        // weight(1f) gives the bar all the width left over after the trailing control and close
        // button take their natural widths. The height is 56dp in pixel style and 52dp otherwise.
        Row(
            modifier = Modifier
                .weight(1f)
                .height(if (pixelStyle) 56.dp else 52.dp)
                .then(base)
                .padding(horizontal = dims.spaceLg),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = TablerIcons.Search,
                contentDescription = stringResource(R.string.cd_search),
                modifier = Modifier.size(dims.iconSize),
                tint = colors.onSurfaceMuted,
            )
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = dims.spaceMd),
                contentAlignment = Alignment.CenterStart,
            ) {
                val textStyle = KoreTheme.typography.body.copy(color = colors.onSurface)
                // Single-line field whose keyboard shows a Search action. No keyboardActions are
                // passed, so pressing that key does nothing here.
                BasicTextField(
                    value = query, onValueChange = onQueryChange,
                    modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                    singleLine = true, textStyle = textStyle,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    interactionSource = remember { MutableInteractionSource() },
                    cursorBrush = SolidColor(colors.accent),
                )
                // The hint sits in the same Box as the field, stacked over it at CenterStart. It
                // appears only while the query is empty, which acts as a placeholder.
                if (query.isEmpty()) Text(hint, style = KoreTheme.typography.body, color = colors.onSurfaceMuted)
            }
            // Clear-text button, shown once something is typed; distinct from the close button.
            if (query.isNotEmpty()) {
                // The field holds no text of its own. Clearing works only if the caller applies
                // the empty string passed to onQueryChange.
                Box(
                    modifier =
                        Modifier
                            .size(28.dp)
                            .clip(RoundedCornerShape(50))
                            .clickable { onQueryChange("") },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = TablerIcons.X,
                        contentDescription = stringResource(R.string.cd_clear_search),
                        modifier = Modifier.size(18.dp),
                        tint = colors.onSurfaceMuted,
                    )
                }
            }
        }
        // Trailing control, top-aligned beside the bar.
        if (trailing != null) {
            // The outer row centres this row vertically. Top alignment affects only how the
            // trailing children line up with one another.
            Row(
                modifier = Modifier.padding(start = dims.spaceSm),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                trailing()
            }
        }
        if (onClose != null) {
            // Reuses KoreIconButton, whose 52dp size matches the bar's height in glass style.
            KoreIconButton(
                onClick = onClose,
                contentDescription = stringResource(R.string.cd_close),
                modifier = Modifier.padding(start = dims.spaceSm),
            ) {
                // Null because the enclosing button's semantics already carries the close
                // description. Otherwise screen readers would announce it twice.
                Icon(
                    imageVector = TablerIcons.X,
                    contentDescription = null,
                    modifier = Modifier.size(dims.iconSize),
                    tint = colors.onSurface,
                )
            }
        }
    }
}

/**
 * indication = null removes the ripple. Press feedback then comes only from whatever the caller
 * does with the shared interaction source, as KoreIconButton does with its scale.
 */
private fun Modifier.clickableNoRipple(
    interactionSource: MutableInteractionSource,
    onClick: () -> Unit,
): Modifier =
    clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = onClick,
    )
