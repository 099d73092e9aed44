package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo

@Composable
fun FullPhoneThemePreview(themeId: String, apps: List<AppInfo>, modifier: Modifier = Modifier) {
    val showHome by remember(apps) { derivedStateOf { apps.isNotEmpty() } }
    BoxWithConstraints(
        modifier = modifier
    ) {
        val reference = 400.dp
        val height = 860.dp
        // Dp divided by Dp gives a plain Float, e.g. 200.dp / 400.dp = 0.5, which halves the
        // reference layout.
        val scale = maxWidth / reference
        // Any unrecognised themeId falls back to the gallery wall canvas.
        val canvas = when (themeId) {
            "neon_drive" -> NeonDriveCanvas
            "field_notes" -> FieldNotesCanvas
            "pocket" -> PocketCanvas
            else -> GalleryWallCanvas
        }
        // The canvas is drawn even when the app list is empty.
        Box(Modifier.matchParentSize().background(canvas))

        if (showHome) {
            // Lays the home out at a fixed reference size and scales it down to the available width.
            Box(
                Modifier.layout { measurable, constraints ->
                    val placeable = measurable.measure(
                        Constraints.fixed(reference.roundToPx(), height.roundToPx())
                    )
                    // Reports the parent's size rather than the measured 400×860, so the preview
                    // takes only the space it is given.
                    layout(constraints.maxWidth, constraints.maxHeight) {
                        placeable.placeWithLayer(0, 0) {
                            scaleX = scale
                            scaleY = scale
                            // Scales from the top-left corner so the shrunk home stays aligned
                            // with the box origin; the default centre origin would pull it inward
                            // from both sides.
                            transformOrigin = TransformOrigin(0f, 0f)
                        }
                    }
                }
            ) {
                // Handlers are empty lambdas, so the preview home does not respond to input.
                when (themeId) {
                    "neon_drive" -> NeonDriveHome(apps, 18, "clear", {}, { _, _ -> }, {}, Modifier.fillMaxSize())
                    "field_notes" -> FieldNotesHome(apps, 18, "clear", {}, { _, _ -> }, {}, Modifier.fillMaxSize())
                    "pocket" -> PocketHome(apps, 18, "clear", {}, { _, _ -> }, {}, Modifier.fillMaxSize())
                    else -> GalleryWallHome(apps, 18, "clear", {}, { _, _ -> }, {}, Modifier.fillMaxSize())
                }
            }
        }
    }
}

private val GalleryWallCanvas = WallBottom
private val NeonDriveCanvas = NeonSkyTop
private val FieldNotesCanvas = Paper
private val PocketCanvas = PocketBody
