/*
 * Shows a modal card that asks whether to reuse the existing lock or create a new one. Each of the
 * two option rows calls its own caller lambda. The cancel text and the frame both use onDismiss.
 * Picking an option does not call onDismiss, so the caller must hide the dialog in onUseExisting
 * or onNew itself. The private Choice helper draws the two option rows in the same style.
 */
package com.elmedor.korelauncher.ui.lock

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.components.KoreDialogFrame
import com.elmedor.korelauncher.ui.theme.KoreTheme

@Composable
fun LockChoiceDialog(
    onUseExisting: () -> Unit,
    onNew: () -> Unit,
    onDismiss: () -> Unit,
) {
    val c = KoreTheme.colors
    val d = KoreTheme.dimens

    KoreDialogFrame(onDismiss = onDismiss) {
        // clip comes before background, so the surface fill takes the rounded shape. padding comes
        // after background, so the fill also lies under the inner spacing.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(d.radiusLg))
                .background(c.surface)
                .padding(d.spaceLg),
        ) {
            Text(stringResource(R.string.lock_choice_title), style = KoreTheme.typography.title, color = c.onSurface)
            Text(
                stringResource(R.string.lock_choice_summary),
                style = KoreTheme.typography.body,
                color = c.onSurfaceMuted,
                modifier = Modifier.padding(top = d.spaceXs, bottom = d.spaceMd),
            )

            // The option to keep the existing lock is placed above the option to create a new one.
            Choice(stringResource(R.string.lock_choice_existing), onUseExisting)
            Choice(stringResource(R.string.lock_choice_new), onNew)

            // Arrangement.End pushes the single cancel action to the trailing edge of the
            // full-width row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = d.spaceSm),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel shares onDismiss with the frame, so both ways out reach the same caller
                // handler.
                Text(
                    text = stringResource(R.string.action_cancel),
                    style = KoreTheme.typography.label,
                    color = c.onSurfaceMuted,
                    modifier = Modifier
                        .clip(RoundedCornerShape(d.radiusSm))
                        .clickable(onClick = onDismiss)
                        .padding(horizontal = d.spaceMd, vertical = d.spaceSm),
                )
            }
        }
    }
}

/**
 * Draws one full-width tappable option. The first vertical padding lies outside the clip,
 * background and click area, so it spaces the rows apart without being tappable. The last padding
 * lies inside the click area, so it enlarges the touch target within the rounded fill.
 */
@Composable
private fun Choice(label: String, onClick: () -> Unit) {
    val c = KoreTheme.colors
    val d = KoreTheme.dimens
    Text(
        text = label,
        style = KoreTheme.typography.body.copy(fontWeight = FontWeight.Medium),
        color = c.onSurface,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = d.spaceXs)
            .clip(RoundedCornerShape(d.radiusMd))
            .background(c.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(horizontal = d.spaceLg, vertical = d.spaceMd),
    )
}
