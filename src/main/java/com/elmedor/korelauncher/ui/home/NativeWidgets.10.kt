/*
 * Supplies the shared settings, actions and preview flag for native widgets through composition
 * locals, and looks widget specs up by type across the visible and hidden catalogs. It also gives
 * widgets their background: nativeWidgetMaterial asks nativeWidgetsUseColor which path to take,
 * then either delegates to koreGlass or paints scaled gradients and a border itself. WeatherStat
 * lays out one icon beside a value and a caption.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.ui.components.LocalFlatSurfaces
import com.elmedor.korelauncher.ui.components.LocalLiquidGlass
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.home.widgets.LocalKoreWidgetStyle
import com.elmedor.korelauncher.ui.theme.KoreTheme

/**
 * Hidden specs come after visible ones, so a type present in both resolves to the visible spec.
 */
private val allNativeWidgetSpecs: List<NativeWidgetSpec> =
    nativeWidgetCatalog + hiddenNativeWidgetCatalog

@Composable
internal fun WeatherStat(
    icon: ImageVector,
    value: String,
    label: String,
) {
    val colors = KoreTheme.colors

    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = colors.onSurfaceMuted,
        )

        Spacer(Modifier.size(8.dp))

        // Value sits above its label, and each is capped at one line.
        Column {
            Text(
                text = value,
                color = colors.onBackground,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )

            Text(
                text = label,
                color = colors.onSurfaceMuted,
                maxLines = 1,
                style = KoreTheme.typography.caption,
            )
        }
    }
}

@Composable
fun Modifier.nativeWidgetMaterial(
    shape: Shape,
    palette: List<Color>? = null,
    tintAlpha: Float = 0.4f,
): Modifier {
    // Widget opacity scales the tint and the gradient alpha.
    val widgetOpacity = LocalKoreWidgetStyle.current.opacity.coerceIn(0.2f, 1f)

    // The glass path gets the tint scaled by opacity, e.g. 0.4 × 0.5 = 0.2. The coerced floor
    // keeps the default tint at 0.08 or more.
    if (!nativeWidgetsUseColor()) {
        return koreGlass(shape, tintAlpha = tintAlpha * widgetOpacity)
    }

    val colors = KoreTheme.colors
    // A null palette falls back to accent, 72%-alpha accent, then surfaceVariant.
    val paint = palette ?: listOf(colors.accent, colors.accent.copy(alpha = 0.72f), colors.surfaceVariant)
    // Opacity multiplies each color's own alpha, e.g. the 0.72 accent at opacity 0.5 becomes 0.36.
    val optimizedPaint = paint.map { it.copy(alpha = it.alpha * widgetOpacity) }

    // Flat surfaces: paint the gradient directly instead of using glass.
    return this
        .background(Brush.linearGradient(optimizedPaint), shape)
        .background(
            Brush.verticalGradient(
                listOf(
                    Color.White.copy(alpha = 0.13f),
                    Color.Transparent,
                    Color.Black.copy(alpha = 0.2f),
                ),
            ),
            shape,
        )
        .border(1.dp, Color.White.copy(alpha = 0.18f), shape)
}

// Looks up a spec in both the visible and the hidden catalog.
fun nativeWidgetSpec(type: String): NativeWidgetSpec? = allNativeWidgetSpecs.firstOrNull { it.type == type }

/**
 * True only when flat surfaces are on and liquid glass is off.
 */
@Composable
fun nativeWidgetsUseColor(): Boolean = LocalFlatSurfaces.current && !LocalLiquidGlass.current
