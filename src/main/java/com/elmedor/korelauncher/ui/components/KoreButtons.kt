/*
 * Provides the shared button and text-field pieces. Both public buttons route to KoreButton and
 * differ only in fill and ink from KoreTheme: accent with onAccent for the primary button,
 * surfaceVariant with onSurface for the secondary. KoreTextInput stacks a caption label over a
 * BasicTextField whose decoration box adds padding and draws its own placeholder.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.ui.theme.KoreTheme

/** The main action of a dialog or panel: accent fill, [fullWidth] to span its parent. */
@Composable
fun KorePrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    fullWidth: Boolean = false,
) {
    val colors = KoreTheme.colors
    // The width modifier is appended after the caller's modifier, so modifiers the caller passes
    // in are applied first.
    val width = if (fullWidth) Modifier.fillMaxWidth() else Modifier
    KoreButton(text, onClick, modifier.then(width), enabled, colors.accent, colors.onAccent)
}

/** A quieter action beside a [KorePrimaryButton], such as Cancel. */
@Composable
fun KoreSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val colors = KoreTheme.colors
    KoreButton(text, onClick, modifier, enabled, colors.surfaceVariant, colors.onSurface)
}

/**
 * Modifier order matters here. The alpha comes before clip and background, so the whole rounded
 * fill fades when disabled. Clip comes before background and clickable, so both the fill and the
 * press feedback stay inside the rounded shape. Padding comes last, so the fill covers the padded
 * area.
 */
@Composable
private fun KoreButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    fill: Color,
    ink: Color,
) {
    val dimens = KoreTheme.dimens
    // heightIn keeps the button at least the theme's touch-target height even for a short label.
    Box(
        modifier = modifier
            .heightIn(min = dimens.touchTarget)
            // A disabled button stays in place but fades and ignores taps.
            .alpha(if (enabled) 1f else 0.4f)
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(fill)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceSm),
        contentAlignment = Alignment.Center,
    ) {
        // With maxLines set to 1, a long label is cut off on one line instead of making the button
        // taller.
        Text(text = text, style = KoreTheme.typography.label, color = ink, maxLines = 1)
    }
}

/** A labelled one-line text field; [placeholder] shows while [value] is empty. */
@Composable
fun KoreTextInput(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // The column always fills the parent's width, whatever width the caller's modifier asks for.
    Column(modifier = modifier.fillMaxWidth()) {
        Text(text = label, style = KoreTheme.typography.caption, color = colors.onSurfaceMuted)
        // singleLine keeps the field to one line, so longer text scrolls sideways instead of
        // wrapping.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            textStyle = KoreTheme.typography.body.copy(color = colors.onSurface),
            cursorBrush = SolidColor(colors.accent),
            modifier = Modifier
                .padding(top = dimens.spaceXs)
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimens.radiusSm))
                .background(colors.surfaceVariant),
            decorationBox = { field ->
                Box(modifier = Modifier.padding(horizontal = dimens.spaceMd, vertical = 10.dp)) {
                    // The placeholder is drawn before field() in the same Box, so the cursor lies
                    // over it. With the default empty placeholder, nothing visible shows.
                    if (value.isEmpty()) {
                        Text(text = placeholder, style = KoreTheme.typography.body, color = colors.onSurfaceMuted)
                    }
                    field()
                }
            },
        )
    }
}
