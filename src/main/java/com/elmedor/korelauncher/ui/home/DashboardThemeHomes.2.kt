package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.ui.theme.interFamily

@Composable
private fun MarbleStat(
    icon: ImageVector,
    label: String,
    value: String,
    ink: Color,
    muted: Color,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative; the label and value text carry the content.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
            tint = ink.copy(alpha = 0.80f),
        )
        Spacer(Modifier.width(9.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Label plus value both render in Inter.
            Text(
                text = label,
                color = ink,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = interFamily,
                maxLines = 1,
                letterSpacing = 1.sp,
            )
            // maxLines 1 on both texts keeps each stat exactly two lines tall.
            Text(
                text = value,
                color = muted,
                fontSize = 9.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = interFamily,
                textAlign = TextAlign.Start,
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun PhotoWindowScrim(
    fieldColor: Color,
    heightFraction: Float,
    cornerDp: Dp,
    insetDp: Dp,
    roundTop: Boolean,
    modifier: Modifier = Modifier,
) {
    // Field drawn as the full canvas minus a rounded cutout.
    // heightFraction is the bottom edge of the cutout as a fraction of this
    // canvas's height; the field fills everything outside the cutout.
    Canvas(modifier = modifier.fillMaxSize()) {
        // The radius also sets how far the cutout is pushed up when roundTop is false, which is
        // just enough to move the top arcs off the canvas.
        val r = cornerDp.toPx()
        // One inset serves the left and right edges, and the top edge too when roundTop is set.
        val side = insetDp.toPx()
        // Without roundTop the cutout starts above the canvas, so its top
        // corners fall off-canvas.
        val topY = if (roundTop) side else -r
        // Example: a 400 by 1000 px canvas with heightFraction 0.6 and a 16 px inset gives a
        // cutout from x 16 to 384 ending at y 600.
        val cutout = androidx.compose.ui.graphics.Path().apply {
            addRoundRect(
                androidx.compose.ui.geometry.RoundRect(
                    rect = androidx.compose.ui.geometry.Rect(
                        left = side,
                        top = topY,
                        right = size.width - side,
                        bottom = size.height * heightFraction,
                    ),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(r),
                ),
            )
        }
        val fullRect = androidx.compose.ui.graphics.Path().apply {
            addRect(androidx.compose.ui.geometry.Rect(0f, 0f, size.width, size.height))
        }
        drawPath(
            path = androidx.compose.ui.graphics.Path().apply {
                // Difference keeps only the parts of fullRect outside cutout, so the field frames
                // the window at the sides and below, and the window itself stays transparent.
                op(fullRect, cutout, androidx.compose.ui.graphics.PathOperation.Difference)
            },
            color = fieldColor,
        )
    }
}
