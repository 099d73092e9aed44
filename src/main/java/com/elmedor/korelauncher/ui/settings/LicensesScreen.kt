/*
 * Renders a scrollable attribution page: a header with a circular back button and title, an intro
 * line, a single rounded card listing each third-party library with its author and license, and a
 * footer caption. The card rows come from a fixed in-file list, iterated once per composition,
 * with thin dividers placed only between rows. Colors, spacing and text styles all come from
 * KoreTheme, and going back is left to the caller's onBack lambda; the only state the screen keeps
 * is its scroll position.
 */
package com.elmedor.korelauncher.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme

import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft

/**
 * Static, ordered list: the card shows entries in exactly this order, and each entry's three
 * strings fill the name, author and license lines of one row. Appending an entry needs no other
 * change, because divider placement is derived from lastIndex.
 */
private val LIBRARIES = listOf(
    License("Tabler Icons", "Paweł Kuna & contributors", "MIT License"),
    License("Tabler Icons for Compose", "DevSrSouza", "MIT License"),
    License("Jetpack Compose", "The Android Open Source Project", "Apache License 2.0"),
    License("AndroidX & Material 3", "The Android Open Source Project", "Apache License 2.0"),
    License("Haze (blur)", "Chris Banes", "Apache License 2.0"),
    License("Coil", "Coil Contributors", "Apache License 2.0"),
    License("Lottie for Android", "Airbnb, Inc.", "Apache License 2.0"),
    License("AndroidLiquidGlass", "Kyant (kyant0)", "Apache License 2.0"),
    License("Kotlin & Coroutines", "JetBrains", "Apache License 2.0"),
    License("Open-Meteo API", "Open-Meteo", "CC BY 4.0"),
)

/** Licenses & attributions page. */
@Composable
fun LicensesScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens

    // verticalScroll is applied before padding, so the horizontal inset sits inside the scrolling
    // content rather than shrinking the scroll container itself.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = dimens.spaceLg),
    ) {
        // Header — back button + title.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = dimens.spaceLg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed 44dp circular tap target; clip comes before background and clickable so both
            // the surface fill and the touch feedback stay within the circle.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(colors.surface)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                // The button shows no text, so this content description is what screen readers
                // announce for it.
                Icon(
                    imageVector = TablerIcons.ArrowLeft,
                    contentDescription = stringResource(R.string.cd_back),
                    modifier = Modifier.size(dimens.iconSize),
                    tint = colors.onSurface,
                )
            }
            Text(
                text = stringResource(R.string.licenses_title),
                style = KoreTheme.typography.titleLarge,
                color = colors.onBackground,
                modifier = Modifier.padding(start = dimens.spaceLg),
            )
        }

        Text(
            text = stringResource(R.string.licenses_intro),
            style = KoreTheme.typography.body,
            color = colors.onSurfaceMuted,
            modifier = Modifier.padding(bottom = dimens.spaceMd),
        )

        // One shared surface for all rows; clipping to radiusLg rounds the outer corners of the
        // whole list, not of each row.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimens.radiusLg))
                .background(colors.surface),
        ) {
            // forEachIndexed supplies the position needed to tell whether a row is the last one.
            LIBRARIES.forEachIndexed { index, library ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
                ) {
                    Text(
                        text = library.name,
                        style = KoreTheme.typography.title,
                        color = colors.onSurface,
                    )
                    Text(
                        text = library.author,
                        style = KoreTheme.typography.caption,
                        color = colors.onSurfaceMuted,
                    )
                    // The license name uses the accent color so it stands apart from the muted
                    // author line directly above it.
                    Text(
                        text = library.license,
                        style = KoreTheme.typography.caption,
                        color = colors.accent,
                    )
                }
                // With the ten entries above, lastIndex is 9, so dividers follow rows 0 through 8,
                // nine in all, and no line appears at the card's bottom edge.
                if (index != LIBRARIES.lastIndex) {
                    // A 1dp divider inset by spaceLg on both sides, matching the row text's
                    // horizontal padding so the line spans the same width as the text.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = dimens.spaceLg)
                            .height(1.dp)
                            .background(colors.outline),
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(dimens.spaceLg))
        Text(
            text = stringResource(R.string.licenses_footer),
            style = KoreTheme.typography.caption,
            color = colors.onSurfaceMuted,
        )
        // Extra bottom space so the footer is not flush with the screen edge once scrolled to the
        // end.
        Spacer(modifier = Modifier.height(dimens.space2xl))
    }
}
