/*
 * Shows a scrollable settings page where the user previews each font preset, picks one, sets a
 * shared size scale, or imports a font file. FontGalleryScreen keeps no state of its own. The
 * active choice, the imported font path and the scale come in as parameters, and every change goes
 * back out through onSelect, onImport and onScale, so the screen only updates once the caller
 * passes the new values back in. Each preset is drawn by FontCard, which gets its FontFamily from
 * KoreFonts and sizes its samples from that same scale.
 */
package com.elmedor.korelauncher.ui.settings

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.FontChoice
import com.elmedor.korelauncher.ui.components.KoreSlider
import com.elmedor.korelauncher.ui.theme.KoreFonts
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Check
import compose.icons.tablericons.Plus

/** Live full-screen typography preset gallery with an import option. */
@Composable
fun FontGalleryScreen(
    activeChoice: FontChoice,
    fontPath: String?,
    fontScale: Float,
    onSelect: (FontChoice) -> Unit,
    onImport: (Uri) -> Unit,
    onScale: (Float) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens

    // GetContent hands back null when the user cancels the pick. That case is dropped here, so
    // onImport only ever receives a real Uri.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri -> if (uri != null) onImport(uri) }

    // The whole column scrolls because the header, slider and card list together can be taller
    // than the screen.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = dimens.spaceLg),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = dimens.spaceLg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(colors.surface)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = TablerIcons.ArrowLeft,
                    contentDescription = stringResource(R.string.cd_back),
                    modifier = Modifier.size(dimens.iconSize),
                    tint = colors.onSurface,
                )
            }
            // weight(1f) gives the title all leftover width, which pushes the import button to the
            // far end of the row.
            Text(
                text = stringResource(R.string.settings_section_fonts),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = dimens.spaceLg),
                style = KoreTheme.typography.titleLarge,
                color = colors.onBackground,
            )
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(dimens.radiusMd))
                    .background(colors.surfaceVariant)
                    .clickable { picker.launch("*/*") }
                    .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceSm),
                contentAlignment = Alignment.Center,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = TablerIcons.Plus,
                        contentDescription = null,
                        modifier = Modifier.size(dimens.iconSize),
                        tint = colors.onSurface,
                    )
                    Text(
                        text = stringResource(R.string.font_import),
                        modifier = Modifier.padding(start = dimens.spaceXs),
                        style = KoreTheme.typography.label,
                        color = colors.onSurface,
                    )
                }
            }
        }

        // Font size — one scale applied to every preset preview.
        Text(
            text = stringResource(R.string.settings_font_size),
            style = KoreTheme.typography.label,
            color = colors.onSurfaceMuted,
            modifier = Modifier.padding(bottom = dimens.spaceXs),
        )
        // The slider's 0..1 position maps linearly onto a scale of 0.8..1.4. For example, a scale
        // of 1.1 gives (0.3 / 0.6) = 0.5, the middle. Dragging to 0.25 reports 0.8 + 0.15 = 0.95.
        // coerceIn pins a stored scale outside that range, such as 2.0, to the slider's end.
        KoreSlider(
            value = ((fontScale - 0.8f) / 0.6f).coerceIn(0f, 1f),
            onValueChange = { onScale(0.8f + it * 0.6f) },
            modifier = Modifier.padding(bottom = dimens.spaceMd),
        )

        // Cards follow enum declaration order. IMPORTED is skipped while no font path exists, and
        // return@forEach acts as a continue, so the other choices still render.
        FontChoice.entries.forEach { choice ->
            if (choice == FontChoice.IMPORTED && fontPath == null) return@forEach
            // Only the card equal to activeChoice is marked selected. If activeChoice is IMPORTED
            // while fontPath is null, that card is skipped and no card shows as selected.
            FontCard(
                choice = choice,
                fontPath = fontPath,
                fontScale = fontScale,
                selected = choice == activeChoice,
                onClick = { onSelect(choice) },
            )
        }
        // Trailing space so the last card does not sit flush against the bottom edge when scrolled
        // fully down.
        Box(modifier = Modifier.height(dimens.space2xl))
    }
}

/**
 * Draws one preset as a clickable card: a label row, large letter and clock samples, and a
 * body-size sentence, all in the preset's own font and scaled by fontScale. Selection shows as a
 * 2dp accent border plus a check badge.
 */
@Composable
private fun FontCard(
    choice: FontChoice,
    fontPath: String?,
    fontScale: Float,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // The same fontPath is passed to every card; which choices actually use it is decided inside
    // KoreFonts.familyFor.
    val family = KoreFonts.familyFor(choice, fontPath)
    // The bottom padding comes before clip and background, so the gap between cards stays outside
    // the card. clip comes before clickable so the press ripple follows the rounded corners. The
    // final padding insets the content inside the border. An unselected card keeps a 0dp
    // transparent border, so the modifier chain is the same shape in both states.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = dimens.spaceMd)
            .clip(RoundedCornerShape(dimens.radiusLg))
            .background(colors.surface)
            .border(
                width = if (selected) 2.dp else 0.dp,
                color = if (selected) colors.accent else Color.Transparent,
                shape = RoundedCornerShape(dimens.radiusLg),
            )
            .clickable(onClick = onClick)
            .padding(dimens.spaceLg),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(choice.labelRes),
                style = KoreTheme.typography.label,
                color = colors.onSurfaceMuted,
                modifier = Modifier.weight(1f),
            )
            // The check badge appears only on the selected card, alongside its accent border.
            if (selected) {
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(colors.accent),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = TablerIcons.Check,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = colors.onAccent,
                    )
                }
            }
        }
        // Sample letters and a clock reading, both in the card's font.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The base size is 30sp times the scale, so 0.8 gives 24sp and 1.4 gives 42sp.
            // weight(1f) lets the letters fill the row, which keeps the clock reading at the right
            // edge.
            Text(
                text = "Aa Bb Cc",
                fontSize = (30f * fontScale).sp,
                fontWeight = FontWeight.W600,
                fontFamily = family,
                color = colors.onSurface,
                modifier = Modifier
                    .weight(1f)
                    .padding(top = dimens.spaceXs),
            )
            // Uses the same size and weight as the letters so the font's digits can be compared
            // directly, and the muted color sets them apart.
            Text(
                text = "12:45",
                fontSize = (30f * fontScale).sp,
                fontWeight = FontWeight.W600,
                fontFamily = family,
                color = colors.onSurfaceMuted,
                modifier = Modifier.padding(start = dimens.spaceMd, top = dimens.spaceXs),
            )
        }
        // The body sample is 16sp times the scale, for example 16 × 1.4 = 22.4sp. It uses weight
        // W400 so the regular weight of the family shows next to the W600 samples above.
        Text(
            text = stringResource(R.string.font_preview_sentence),
            fontSize = (16f * fontScale).sp,
            fontWeight = FontWeight.W400,
            fontFamily = family,
            color = colors.onSurfaceMuted,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}
