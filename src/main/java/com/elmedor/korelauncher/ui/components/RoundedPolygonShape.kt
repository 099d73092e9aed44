package com.elmedor.korelauncher.ui.components

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asComposePath
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.graphics.shapes.RoundedPolygon
import androidx.graphics.shapes.toPath
import kotlin.math.max

/**
 * Compose [Shape] backed by an AndroidX [RoundedPolygon].
 *
 * The shape normalises the polygon onto `size` so any [RoundedPolygon]
 * fills bounds.
 */
internal class RoundedPolygonShape(private val polygon: RoundedPolygon) : Shape {
    private var path = Path()
    private val matrix = Matrix()

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        path.rewind()
        path = polygon.toPath().asComposePath()
        matrix.reset()
        val bounds = polygon.getBounds()
        val maxDimension = max(bounds.width, bounds.height)
        // Both axes are divided by the larger side, keeping the aspect ratio. For 2x1 bounds in a
        // 100x100 box, the scale is 50 and the result is 100x50.
        matrix.scale(size.width / maxDimension, size.height / maxDimension)
        // Move the polygon's top-left corner to the origin
        matrix.translate(-bounds.left, -bounds.top)
        path.transform(matrix)
        return Outline.Generic(path)
    }
}
