/*
 * Shows the post-update changelog as a bottom card over a scrim: a title, a muted general body, a
 * heading naming versionName with that version's notes, and a Done control. The card and Done get
 * the same onDismiss callback, so they share one handler.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.components.ScrimBottomCard
import com.elmedor.korelauncher.ui.theme.KoreTheme

/**
 * The "what's new" sheet [ChangelogPrompt] opens after an update: what changed in [versionName],
 * over a scrim. Done, a tap outside and Back all call [onDismiss], which records the version as seen.
 */
@Composable
fun ChangelogSheet(versionName: String, onDismiss: () -> Unit) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // The modifier and arrangement go to ScrimBottomCard. Navigation-bar insets are applied before
    // the spaceLg padding, and spacedBy(spaceSm) sets the gap between the stacked texts.
    ScrimBottomCard(onDismiss, Modifier.navigationBarsPadding().padding(dimens.spaceLg), Arrangement.spacedBy(dimens.spaceSm)) {
        Text(stringResource(R.string.changelog_title), style = KoreTheme.typography.titleLarge, color = colors.onSurface)
        Text(stringResource(R.string.changelog_body), style = KoreTheme.typography.body, color = colors.onSurfaceMuted)
        // The extra top padding adds to the arrangement gap, setting the version's notes apart
        // from the general text above.
        Text(
            stringResource(R.string.changelog_current_title, versionName),
            style = KoreTheme.typography.body,
            color = colors.onSurface,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = dimens.spaceSm),
        )
        Text(stringResource(R.string.changelog_current_body), style = KoreTheme.typography.body, color = colors.onSurface)
        // Done is a clickable Text. Clip comes before background, so the accent fill takes the
        // rounded shape. The inner padding after clickable puts the padded area inside the tap
        // target.
        Text(
            stringResource(R.string.action_done),
            style = KoreTheme.typography.label,
            color = colors.onAccent,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .padding(top = dimens.spaceMd)
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimens.radiusLg))
                .background(colors.accent)
                .clickable(onClick = onDismiss)
                .padding(dimens.spaceMd),
        )
    }
}
