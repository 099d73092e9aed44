package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.elmedor.korelauncher.data.settings.BuiltInWallpapers
import com.elmedor.korelauncher.data.theme.StudioBackgroundKind
import com.elmedor.korelauncher.data.theme.ThemeBackground
import kotlin.random.Random

// Paints the studio theme backdrop: a colour box with an image or a procedural
// layer, topped by an optional noise/grain speckle layer.
@Composable
fun StudioThemeBackground(background: ThemeBackground, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val palette = background.colors.map { Color(it.toLong()) }
    // Keyed on the source so the model is rebuilt only when the source string changes. "builtin:"
    // sources map to bundled wallpapers; a blank source gives null.
    val imageModel = remember(background.imageSource) {
        when {
            background.imageSource.startsWith("builtin:") -> BuiltInWallpapers.resForSource(background.imageSource)
            background.imageSource.isBlank() -> null
            else -> background.imageSource
        }
    }

    Box(
        modifier = modifier.background(palette.firstOrNull() ?: Color(0xFF171A21)),
        contentAlignment = Alignment.TopStart,
    ) {
        // An IMAGE background with a blank source falls through to the procedural layer.
        if (background.kind == StudioBackgroundKind.IMAGE && imageModel != null) {
            AsyncImage(
                model = imageModel,
                contentDescription = null,
                modifier = Modifier
                    .matchParentSize()
                    .graphicsLayer { scaleX = 1f + background.blur * 0.08f; scaleY = 1f + background.blur * 0.08f }
                    .blur((background.blur * 34f).dp),
                contentScale = ContentScale.Crop,
            )
        } else {
            StudioProceduralBackground(
                background,
                palette,
                Modifier
                    .matchParentSize()
                    .graphicsLayer { scaleX = 1f + background.blur * 0.08f; scaleY = 1f + background.blur * 0.08f }
                    .blur((background.blur * 34f).dp),
            )
        }

        // Keyed on seed, so a given seed always yields the same 420 specks, each holding x, y and
        // tone in [0, 1).
        val specks = remember(background.seed) {
            val random = Random(background.seed * 31 + 7)
            List(420) { Triple(random.nextFloat(), random.nextFloat(), random.nextFloat()) }
        }
        if (background.noise > 0f || background.grain > 0f) {
            Canvas(modifier = Modifier.matchParentSize()) {
                specks.forEach { (x, y, tone) ->
                    val base = if (tone > 0.48f) Color.White else Color.Black
                    // Capped at 0.16. With noise 1, grain 1 and tone 1 the sum is 0.11 + 0.09 =
                    // 0.20, which becomes 0.16.
                    val alpha = (background.noise * 0.11f + background.grain * (0.035f + tone * 0.055f)).coerceIn(0f, 0.16f)
                    // Radius is in pixels and does not scale with density.
                    val radius = if (background.grain > 0.35f) 1.35f else 0.80f
                    drawCircle(
                        color = base.copy(alpha = alpha),
                        radius = radius,
                        center = Offset(x * size.width, y * size.height),
                    )
                }
            }
        }
    }
}
