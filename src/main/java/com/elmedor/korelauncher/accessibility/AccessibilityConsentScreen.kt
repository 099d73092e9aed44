/*
 * Shows a full-screen consent page for the accessibility feature and reports the user's choice
 * only through the onCancel and onContinue callbacks. AccessibilityConsentScreen stacks a header,
 * a scrollable explanation card, a hint and two buttons, and the private helpers below draw the
 * card's titles, paragraphs, bullets and guarantee rows. One ScrollState drives the card's
 * scrolling Column, and ConsentScrollbar and the bottom fade read the same state. The scrollbar
 * and fade are drawn only while the card's content is taller than its viewport. Each helper reads
 * KoreTheme colors and dimens on its own, so the screen keeps no state beyond the scroll position.
 */
package com.elmedor.korelauncher.accessibility

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Check
import compose.icons.tablericons.EyeOff
import compose.icons.tablericons.InfoCircle
import compose.icons.tablericons.Lock

/**
 * Leaves everything after the choice to the caller, because this composable keeps no consent
 * state. Neither callback fires on a back press, so the screen stays up until one of the two
 * buttons is tapped.
 */
@Composable
fun AccessibilityConsentScreen(
    onCancel: () -> Unit,
    onContinue: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // The scroll state is created here, outside the card, because the scrollbar and the fade
    // overlay are siblings of the scrolling Column and must read the same position.
    val scrollState = rememberScrollState()

    // Back is swallowed; the user must pick one of the explicit actions.
    BackHandler(enabled = true) {}

    // The empty click handler has no indication, so taps that land on blank areas are absorbed
    // without any ripple showing.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background)
            // Consumes touches so nothing underneath receives them.
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {},
            ),
    ) {
        // Only the card takes weight(1f), so the header, hint and buttons keep their natural
        // height and the buttons stay pinned near the bottom while the card alone shrinks and
        // scrolls.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = dimens.spaceLg)
                .padding(top = dimens.spaceXl, bottom = dimens.spaceLg),
        ) {
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(colors.accent.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    TablerIcons.InfoCircle,
                    contentDescription = null,
                    tint = colors.accent,
                    modifier = Modifier.size(28.dp),
                )
            }

            Spacer(Modifier.height(dimens.spaceLg))

            Text(
                text = stringResource(R.string.a11y_consent_title),
                style = KoreTheme.typography.titleLarge,
                color = colors.onBackground,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(dimens.spaceSm))
            Text(
                text = stringResource(R.string.a11y_consent_intro),
                style = KoreTheme.typography.body,
                color = colors.onSurfaceMuted,
            )

            // BoxWithConstraints exposes the card's height after the weight is applied. The
            // scrollbar needs that height to size its thumb, and children added after the Column
            // are drawn on top of it.
            BoxWithConstraints(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(top = dimens.spaceLg)
                    .clip(RoundedCornerShape(dimens.radiusXl))
                    .background(colors.surface),
            ) {
                val viewportHeight = maxHeight
                // The end padding is 8dp larger than the start padding, which keeps the text clear
                // of the thin scrollbar drawn against the card's right edge.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(scrollState)
                        .padding(
                            start = dimens.spaceLg,
                            end = dimens.spaceLg + 8.dp,
                            top = dimens.spaceLg,
                            bottom = dimens.spaceLg,
                        ),
                ) {
                    SectionTitle(stringResource(R.string.a11y_consent_why_title))
                    Paragraph(stringResource(R.string.a11y_consent_why_body))
                    // Each section ends with a spaceXl spacer. The last one ends with spaceLg
                    // before the policy note, because the note is a caption and not a new section.
                    Spacer(Modifier.height(dimens.spaceXl))

                    SectionTitle(stringResource(R.string.a11y_consent_uses_title))
                    Bullet(stringResource(R.string.a11y_consent_use_notifications))
                    Bullet(stringResource(R.string.a11y_consent_use_quick_settings))
                    Bullet(stringResource(R.string.a11y_consent_use_recents))
                    Bullet(stringResource(R.string.a11y_consent_use_lock))
                    Bullet(stringResource(R.string.a11y_consent_use_gestures))
                    Spacer(Modifier.height(dimens.spaceXl))

                    SectionTitle(stringResource(R.string.a11y_consent_data_title))
                    // This box sets the data-handling statements apart with a 10% accent tint,
                    // separate from the plain bullets around it.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(colors.accent.copy(alpha = 0.10f))
                            .padding(dimens.spaceLg),
                    ) {
                        Text(
                            text = stringResource(R.string.a11y_consent_data_none),
                            style = KoreTheme.typography.body,
                            color = colors.onSurface,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.height(dimens.spaceSm))
                        Text(
                            text = stringResource(R.string.a11y_consent_data_share),
                            style = KoreTheme.typography.body,
                            color = colors.onSurface,
                        )
                    }
                    Spacer(Modifier.height(dimens.spaceXl))

                    SectionTitle(stringResource(R.string.a11y_consent_never_title))
                    Guarantee(TablerIcons.EyeOff, stringResource(R.string.a11y_consent_never_content))
                    Guarantee(TablerIcons.EyeOff, stringResource(R.string.a11y_consent_never_events))
                    Guarantee(TablerIcons.Lock, stringResource(R.string.a11y_consent_never_collect))
                    Guarantee(TablerIcons.Lock, stringResource(R.string.a11y_consent_never_network))
                    Spacer(Modifier.height(dimens.spaceXl))

                    SectionTitle(stringResource(R.string.a11y_consent_control_title))
                    Bullet(stringResource(R.string.a11y_consent_control_optional))
                    Bullet(stringResource(R.string.a11y_consent_control_revoke))
                    Spacer(Modifier.height(dimens.spaceLg))

                    Text(
                        text = stringResource(R.string.a11y_consent_policy_note),
                        style = KoreTheme.typography.caption,
                        color = colors.onSurfaceMuted,
                    )
                }
                // maxValue is the number of pixels the content overflows the viewport, so a value
                // of 0 means everything fits and neither the scrollbar nor the fade is drawn.
                if (scrollState.maxValue > 0) {
                    ConsentScrollbar(
                        state = scrollState,
                        viewportHeight = viewportHeight,
                        modifier = Modifier.align(Alignment.TopEnd),
                    )
                    // Bottom fade shrinks over the last 72px of scrolling.
                    val fadeAlpha = ((scrollState.maxValue - scrollState.value) / 72f)
                        .coerceIn(0f, 1f)
                    // Worked example: with 36px of scroll left, fadeAlpha is 36/72 = 0.5 and the
                    // gradient's bottom colour is drawn at alpha 0.475. At the very end fadeAlpha
                    // reaches 0, and the 0.01 threshold skips drawing the overlay at all.
                    if (fadeAlpha > 0.01f) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .fillMaxWidth()
                                .height(40.dp)
                                .background(
                                    Brush.verticalGradient(
                                        listOf(
                                            Color.Transparent,
                                            colors.surface.copy(alpha = fadeAlpha * 0.95f),
                                        ),
                                    ),
                                ),
                        )
                    }
                }
            }

            // The scroll hint is shown whether or not the card actually overflows.
            Spacer(Modifier.height(dimens.spaceMd))
            Text(
                text = stringResource(R.string.a11y_consent_scroll_hint),
                style = KoreTheme.typography.caption,
                color = colors.onSurfaceMuted,
            )
            Spacer(Modifier.height(dimens.spaceMd))

            // Each button takes weight(1f), so the two split the row evenly after the spaceMd gap.
            // Cancel uses a neutral surface colour with no icon, and Continue uses the accent with
            // a check icon.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
            ) {
                ConsentButton(
                    label = stringResource(R.string.a11y_consent_cancel),
                    icon = null,
                    background = colors.surfaceVariant,
                    contentColor = colors.onSurface,
                    onClick = onCancel,
                    modifier = Modifier.weight(1f),
                )
                ConsentButton(
                    label = stringResource(R.string.a11y_consent_continue),
                    icon = TablerIcons.Check,
                    background = colors.accent,
                    contentColor = Color.White,
                    onClick = onContinue,
                    modifier = Modifier.weight(1f),
                )
            }
            Spacer(Modifier.height(dimens.spaceSm))
            // fillMaxWidth lets this caption use the full row width under the buttons instead of
            // wrapping to its own measured width.
            Text(
                text = stringResource(R.string.a11y_consent_continue_note),
                style = KoreTheme.typography.caption,
                color = colors.onSurfaceMuted,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Draws a small accent dot followed by the text. With Top alignment and a 7dp top offset, the dot
 * stays level with the first line when the text wraps.
 */
@Composable
private fun Bullet(text: String) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Row(
        modifier = Modifier.padding(bottom = dimens.spaceSm),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .padding(top = 7.dp)
                .size(5.dp)
                .clip(RoundedCornerShape(percent = 50))
                .background(colors.accent),
        )
        Spacer(Modifier.width(dimens.spaceMd))
        Text(
            text = text,
            style = KoreTheme.typography.body,
            color = colors.onSurface,
        )
    }
}

/**
 * A pill-shaped button with a fixed 52dp height. The caller's modifier comes first so that weight
 * from the enclosing Row applies. clip is applied before background and clickable, so both the
 * fill and the press ripple follow the 16dp rounded shape. When icon is null, the spacer is
 * skipped too and the label is centred alone.
 */
@Composable
private fun ConsentButton(
    label: String,
    icon: ImageVector?,
    background: Color,
    contentColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val dimens = KoreTheme.dimens
    Row(
        modifier = modifier
            .height(52.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(background)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        if (icon != null) {
            Icon(
                icon,
                contentDescription = null,
                tint = contentColor,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(dimens.spaceSm))
        }
        Text(
            text = label,
            style = KoreTheme.typography.label,
            color = contentColor,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Sizes the thumb as the visible share of the content: viewportPx / (viewportPx + maxValue).
 * Example: a 400dp viewport at density 2 gives 800px, and maxValue 800 gives a total of 1600 and a
 * share of 0.5. The track is 380dp, so the thumb is 190dp, and at scroll value 400 the offset is
 * (380 - 190) × 0.5 = 95dp.
 */
@Composable
private fun ConsentScrollbar(
    state: androidx.compose.foundation.ScrollState,
    viewportHeight: androidx.compose.ui.unit.Dp,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val verticalPadding = 10.dp
    // This matches the inner height of the track box below, which fills the viewport height minus
    // 10dp of padding at the top and bottom. The result is clamped at 0 for very short viewports.
    val trackHeight = (viewportHeight - (verticalPadding * 2)).coerceAtLeast(0.dp)
    val density = LocalDensity.current
    val viewportPx = with(density) { viewportHeight.toPx() }
    val totalPx = viewportPx + state.maxValue.toFloat()
    // The totalPx guard prevents a division by zero and falls back to a thumb that fills the whole
    // track.
    val thumbProgress = if (totalPx <= 0f) 1f else (viewportPx / totalPx).coerceIn(0f, 1f)
    // The 32dp minimum keeps the thumb grabbable on long content. The following cap at trackHeight
    // keeps it inside tracks shorter than 32dp, where the thumb simply equals the track.
    val thumbHeight = (trackHeight * thumbProgress).coerceAtLeast(32.dp).coerceAtMost(trackHeight)
    val maxScroll = state.maxValue.takeIf { it > 0 } ?: 0
    // When there is no scroll range, progress is 0 so the thumb sits at the top. Otherwise the
    // value/maxValue ratio is clamped to 0..1 before it scales the free track space.
    val scrollProgress = if (maxScroll == 0) 0f else (state.value.toFloat() / maxScroll).coerceIn(0f, 1f)
    val scrollOffset = (trackHeight - thumbHeight) * scrollProgress

    Box(
        modifier = modifier
            .padding(top = verticalPadding, end = 5.dp, bottom = verticalPadding)
            .width(4.dp)
            .fillMaxHeight()
            .clip(RoundedCornerShape(percent = 50))
            .background(colors.onSurfaceMuted.copy(alpha = 0.16f)),
    ) {
        // offset moves the thumb down the track without affecting the layout of the track box
        // itself.
        Box(
            modifier = Modifier
                .offset(y = scrollOffset)
                .fillMaxWidth()
                .height(thumbHeight)
                .clip(RoundedCornerShape(percent = 50))
                .background(colors.accent.copy(alpha = 0.65f)),
        )
    }
}

/**
 * Draws a muted 16dp icon followed by the text. The 2dp top padding lines the icon up with the
 * first line of body text, and Top alignment keeps it there when the text wraps.
 */
@Composable
private fun Guarantee(icon: ImageVector, text: String) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Row(
        modifier = Modifier.padding(bottom = dimens.spaceSm),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            icon,
            contentDescription = null,
            tint = colors.onSurfaceMuted,
            modifier = Modifier
                .padding(top = 2.dp)
                .size(16.dp),
        )
        Spacer(Modifier.width(dimens.spaceMd))
        Text(
            text = text,
            style = KoreTheme.typography.body,
            color = colors.onSurface,
        )
    }
}

/**
 * Adds no padding of its own, so the spacing around a paragraph comes entirely from the caller's
 * Spacers.
 */
@Composable
private fun Paragraph(text: String) {
    Text(text = text, style = KoreTheme.typography.body, color = KoreTheme.colors.onSurface)
}

/**
 * Carries its own spaceSm bottom padding, so the content under each title is spaced without a
 * separate Spacer at each call site.
 */
@Composable
private fun SectionTitle(text: String) {
    val dimens = KoreTheme.dimens
    Text(
        text = text,
        style = KoreTheme.typography.title,
        color = KoreTheme.colors.onSurface,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(bottom = dimens.spaceSm),
    )
}
