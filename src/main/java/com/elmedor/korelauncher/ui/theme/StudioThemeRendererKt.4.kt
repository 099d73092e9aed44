/*
 * Maps each icon shape setting to a Compose Shape: CIRCLE gets a true circle, and every other
 * value gets a rounded square with its own fixed corner size.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import com.elmedor.korelauncher.data.settings.IconShape

// Corner sizes are percentages of the shape size.
internal fun IconShape.studioIconShape(): Shape = when (this) {
    IconShape.CIRCLE -> CircleShape
    // For example, on a 48 dp icon, 22 percent gives corners of about 10.6 dp.
    IconShape.ROUNDED_SQUARE -> RoundedCornerShape(22)
    IconShape.SQUIRCLE -> RoundedCornerShape(30)
    IconShape.CLOVER -> RoundedCornerShape(42)
    IconShape.COOKIE -> RoundedCornerShape(36)
    // At 46 percent, BLOB has the roundest corners here, and STAR, at 18, has the squarest.
    IconShape.BLOB -> RoundedCornerShape(46)
    IconShape.STAR -> RoundedCornerShape(18)
    IconShape.SYSTEM -> RoundedCornerShape(24)
}
