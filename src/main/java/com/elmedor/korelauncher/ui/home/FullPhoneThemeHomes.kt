package com.elmedor.korelauncher.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem

private val NeonSkyTop = Color(0xFF12051F)
private val NeonSkyMid = Color(0xFF3B0A57)
private val NeonHorizon = Color(0xFFB0186E)
private val NeonPink = Color(0xFFFF3EA5)
private val NeonCyan = Color(0xFF2DE2E6)
private val NeonSunTop = Color(0xFFFFD86B)
private val NeonSunBottom = Color(0xFFFF2E88)
/**
 * Each canvas colour aliases one palette colour, so the background blends into the theme's
 * artwork.
 */
private val NeonDriveCanvas = NeonSkyTop

private val Paper = Color(0xFFF4EEDC)
private val PaperRule = Color(0xFF9DB4D8)
private val PaperMargin = Color(0xFFD94F3D)
private val Ink = Color(0xFF1F3A73)
private val Pencil = Color(0xFF4A4A4A)
private val FieldNotesCanvas = Paper

private val PocketBody = Color(0xFFD9D4C7)
private val PocketBodyShade = Color(0xFFB9B3A3)
private val LcdLightest = Color(0xFF9BBC0F)
private val LcdLight = Color(0xFF8BAC0F)
private val LcdDark = Color(0xFF306230)
private val LcdDarkest = Color(0xFF0F380F)
private val PocketButton = Color(0xFF9A2257)
private val PocketCanvas = PocketBody

// Maps icon colours onto the green LCD palette.
private val LcdIconFilter = ColorFilter.colorMatrix(
    ColorMatrix(
        floatArrayOf(
            0.1f, 0.2f, 0.04f, 0f, 10f,
            0.18f, 0.36f, 0.07f, 0f, 42f,
            0.03f, 0.06f, 0.01f, 0f, 12f,
            0f, 0f, 0f, 1f, 0f,
        ),
    ),
)

private val WallTop = Color(0xFF2E2722)
private val WallBottom = Color(0xFF1B1714)
private val PhotoFrame = Color(0xFFF5F1EA)
/**
 * The alpha byte 0xCC is about 80% opacity, so the tape stays slightly see-through.
 */
private val Tape = Color(0xCCE9D9A8)
private val GalleryWallCanvas = WallBottom

@Composable
private fun AppIcon(info: AppInfo, size: Dp, colorFilter: ColorFilter? = null) {
    val bitmap = info.icon
    if (bitmap != null) {
        // The painter is kept across recompositions and rebuilt only when a different bitmap
        // object arrives.
        val painter = remember(bitmap) { BitmapPainter(bitmap) }
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.size(size),
            colorFilter = colorFilter,
        )
    } else {
        // Apps without an icon get a translucent grey circle of the same size, so the grid layout
        // does not shift.
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(Color.Gray.copy(alpha = 0.4f)),
        )
    }
}
/**
 * Shows one app as a tilted print that straightens and shrinks while pressed.
 */
@Composable
private fun AppPolaroid(
    info: AppInfo,
    tilt: Float,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Set only through onPressChanged from the gesture modifier; it drives both the scale and the
    // tilt animation.
    var pressed by remember { mutableStateOf(false) }
    val scale = pressScale(pressed, 0.94f)

    // The print straightens while it is pressed.
    val animatedTilt by animateFloatAsState(
        targetValue = if (pressed) 0f else tilt,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 420f),
        label = "printTilt",
    )

    Box(
        modifier = modifier.canvasAppGestures(
            info = info,
            onAppClick = onAppClick,
            onAppLongClick = onAppLongClick,
            onPressChanged = { pressed = it },
        ),
    ) {
        Polaroid(
            tilt = animatedTilt,
            label = info.label,
            scale = scale,
            yOffset = 14f,
            content = {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0xFF2B2622)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The inner item gets empty callbacks; taps and long presses are handled by
                    // canvasAppGestures on the enclosing Box.
                    AppGridItem(info, false, {}, {}, Modifier, false, 52.dp, 0.dp, false)
                }
            },
        )
    }
}
private val FullPhoneThemeIds = setOf("neon_drive", "field_notes", "pocket", "gallery_wall")
