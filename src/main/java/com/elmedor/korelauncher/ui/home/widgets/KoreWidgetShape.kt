package com.elmedor.korelauncher.ui.home.widgets

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import com.elmedor.korelauncher.R

/**
 * Shape set offered per widget instance. CIRCLE is rendered as the
 * stadium shape (pill) rather than a literal circle.
 *
 * [labelRes] is the string resource id of the shape's label.
 */
enum class KoreWidgetShape(val labelRes: Int) {
    /**
     * Shapes are persisted by constant name, so renaming a constant drops saved choices.
     */
    ROUNDED(R.string.widget_shape_rounded),
    SQUIRCLE(R.string.widget_shape_squircle),
    CIRCLE(R.string.widget_shape_circle),
    SCALLOP(R.string.widget_shape_scallop),
    BLOB(R.string.widget_shape_blob),
    OCTAGON(R.string.widget_shape_octagon),
    DIAMOND(R.string.widget_shape_diamond),
    ARCH(R.string.widget_shape_arch),
    ;

    /**
     * Only ROUNDED takes its radius from cornerRadius; the other shapes scale with the container
     * size.
     */
    fun toShape(cornerRadius: Dp): Shape = when (this) {
        ROUNDED -> RoundedCornerShape(cornerRadius)
        SQUIRCLE -> squircleShape()
        CIRCLE -> stadiumShape()
        // The wave is 5.5% of the shorter edge deep, e.g. 11 px on a 200 px edge.
        SCALLOP -> scallopShape(0.055f)
        BLOB -> blobShape()
        OCTAGON -> octagonShape()
        DIAMOND -> diamondShape()
        ARCH -> archShape(cornerRadius)
    }
}
