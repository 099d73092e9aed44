package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val PhotoFrame = Color(0xFFF5F1EA)
/**
 * About 80% opaque, so the frame shows through. The strip starts 8dp above the frame and reaches
 * 10dp down, exactly to the photo's top edge.
 */
private val Tape = Color(0xCCE9D9A8)

@Composable
private fun Polaroid(
    tilt: Float,
    photo: @Composable () -> Unit,
    caption: String,
    modifier: Modifier = Modifier,
    photoAspect: Float = 1f,
    captionSize: Float = 18f,
    scale: Float = 1f,
) {
    // Rotation and scale apply only at draw time, so the layout slot stays unrotated and unscaled
    // and neighbours do not shift. The tape is counter-rotated inside this layer, so its net angle
    // is -0.5 × tilt: a tilt of 4 gives -2 degrees.
    Box(modifier = modifier.graphicsLayer { rotationZ = tilt; scaleX = scale; scaleY = scale }) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(10.dp, RoundedCornerShape(3.dp))
                .background(PhotoFrame, RoundedCornerShape(3.dp))
                .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // photoAspect is width over height and must be positive.
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(photoAspect)
                    .clip(RoundedCornerShape(1.dp)),
            ) { photo() }
            // A single line with an ellipsis keeps every frame the same height.
            Text(
                caption,
                color = Color(0xFF3A332C),
                fontSize = captionSize.sp,
                fontFamily = FontFamily.Cursive,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
            )
        }
        // tape
        Box(
            Modifier
                .align(Alignment.TopCenter)
                .offset(y = (-8).dp)
                .graphicsLayer { rotationZ = -tilt * 1.5f }
                .size(width = 54.dp, height = 18.dp)
                .background(Tape),
        )
    }
}
