package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.theme.ThemePreset
import kotlin.math.abs

@Composable
private fun FeaturedThemes(
    featured: List<ThemePreset>,
    activeThemeId: String,
    previewApps: List<AppInfo>,
    onOpen: (ThemePreset) -> Unit,
) {
    val colors = KoreTheme.colors
    val pagerState = rememberPagerState(pageCount = { featured.size })
    HorizontalPager(
        state = pagerState,
        contentPadding = PaddingValues(horizontal = 72.dp),
        beyondViewportPageCount = 1,
        pageSpacing = 14.dp,
    ) { page ->
        val preset = featured[page]
        // Remembered per page, so each card tracks its own press state.
        val interactionSource = remember { MutableInteractionSource() }
        val scale = pressedScale(interactionSource, 0.97f)
        Column(
            modifier = Modifier.graphicsLayer {
                // Shrink, tilt and fade pages as they move away from the centre
                val pageOffset = (pagerState.currentPage - page + pagerState.currentPageOffsetFraction)
                    .coerceIn(-1f, 1f)
                // distance runs 0 to 1 after the clamp. For example, half a swipe away (0.5) gives
                // scale 0.94 times the press scale, a 4° tilt and alpha 0.8; a full page or more
                // gives 0.88, 8° and 0.6.
                val distance = abs(pageOffset)
                val pageScale = (1f - 0.12f * distance) * scale
                scaleX = pageScale
                scaleY = pageScale
                rotationY = pageOffset * 8f
                // Scaling by density keeps the rotationY perspective looking the same across
                // screen densities.
                cameraDistance = density * 14f
                alpha = 1f - distance * 0.4f
            },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The shadow comes before the clip so it is not cut off, and the border is zero-width
            // unless this preset is active.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.56f)
                    .shadow(18.dp, RoundedCornerShape(30.dp), clip = false)
                    .clip(RoundedCornerShape(30.dp))
                    .border(
                        width = if (preset.id == activeThemeId) 2.5.dp else 0.dp,
                        color = if (preset.id == activeThemeId) colors.accent else Color.Transparent,
                        shape = RoundedCornerShape(30.dp),
                    )
            ) {
                ThemePreviewArt(preset, previewApps, Modifier.matchParentSize())
                // Transparent overlay drawn above the art so taps always reach onOpen, and it
                // shares interactionSource so pressing shrinks the card; scale replaces the
                // ripple, hence no indication.
                Box(
                    Modifier
                        .matchParentSize()
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = { onOpen(preset) },
                        )
                )
            }
            Text(
                text = stringResource(preset.nameRes),
                modifier = Modifier.padding(top = 10.dp),
                color = colors.onSurface,
                maxLines = 1,
                style = KoreTheme.typography.title.copy(fontWeight = FontWeight.SemiBold),
            )
        }
    }
}
