/*
 * Draws a full-width rounded card with a title, a muted message and an accent button, all styled
 * from KoreTheme colors, dimensions and typography. The public banner stacks these pieces in a
 * centered column and passes its callback straight to the private button, which keeps only a
 * remembered interaction source that drives its scale.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.components.pressScaleState
import com.elmedor.korelauncher.ui.theme.KoreTheme

@Composable
private fun AccentButton(text: String, onClick: () -> Unit) {
    val colors = KoreTheme.colors
    val space = KoreTheme.dimens
    // Remember keeps one interaction source across recompositions, and the same instance goes to
    // both clickable and pressScaleState so taps reach the scale value.
    val interaction = remember { MutableInteractionSource() }
    val scale = pressScaleState(interaction)
    Text(
        text = text,
        style = KoreTheme.typography.label,
        color = colors.onAccent,
        modifier =
            Modifier
                .graphicsLayer {
                    scaleX = scale.value
                    scaleY = scale.value
                }.clip(RoundedCornerShape(space.radiusLg))
                .background(colors.accent)
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = onClick,
                ).padding(horizontal = space.spaceXl, vertical = space.spaceMd),
    )
}

@Composable
fun DefaultLauncherBanner(
    onSetDefaultLauncher: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val space = KoreTheme.dimens
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(space.radiusLg))
                .background(colors.surface)
                .padding(space.spaceXl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = stringResource(R.string.home_set_default_title),
            style = KoreTheme.typography.title,
            color = colors.onSurface,
        )
        Text(
            text = stringResource(R.string.home_set_default_message),
            style = KoreTheme.typography.bodyMuted,
            color = colors.onSurfaceMuted,
            modifier =
                Modifier.padding(
                    top = space.spaceXs,
                    bottom = space.spaceLg,
                ),
        )
        // The banner does nothing on tap itself; the caller's callback runs unchanged.
        AccentButton(
            text = stringResource(R.string.home_set_default_action),
            onClick = onSetDefaultLauncher,
        )
    }
}
