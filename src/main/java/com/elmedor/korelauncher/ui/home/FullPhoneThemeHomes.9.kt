package com.elmedor.korelauncher.ui.home

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.clockTimePattern
import com.elmedor.korelauncher.ui.components.koreMotionEnabled

private val NeonPink = Color(0xFFFF3EA5)
private val NeonCyan = Color(0xFF2DE2E6)

@Composable
fun NeonDriveHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier
) {
    val now = rememberMinuteClock()
    val time = now.formatted(clockTimePattern())
    // Uppercased with the device locale so the day name matches the locale it was formatted in.
    val date = now.formatted("EEE  dd.MM.yyyy").uppercase(java.util.Locale.getDefault())
    // At most eight apps with distinct keys, laid out in rows of four.
    val gridApps = remember(apps) { apps.distinctBy { it.key }.take(8) }

    // With motion disabled the state is null and no transition is created at all.
    val animatedState: State<Float>? = if (koreMotionEnabled()) {
        val transition = rememberInfiniteTransition(label = "neonRoad")
        // Phase runs linearly from 0 to 1 every 2.6 s, then jumps back to 0 on restart.
        transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                tween(durationMillis = 2_600, easing = LinearEasing),
                RepeatMode.Restart
            ),
            label = "neonRoadPhase"
        )
    } else null

    Box(modifier.fillMaxSize()) {
        // The State object is passed rather than its value, so the phase is not read during
        // composition here.
        Canvas(Modifier.fillMaxSize()) { drawNeonRoad(animatedState, this) }

        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 22.dp, vertical = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(24.dp))

            Box(contentAlignment = Alignment.Center) {
                Text(
                    text = time,
                    style = TextStyle(
                        color = NeonPink.copy(alpha = 0.55f),
                        fontSize = 88.sp,
                        fontWeight = FontWeight.Black,
                        fontStyle = FontStyle.Italic,
                        letterSpacing = (-3).sp,
                        shadow = Shadow(color = NeonPink, blurRadius = 38f)
                    )
                )
                // Drawn over the blurred pink copy above, which acts as the glow; both must keep
                // the same size, weight, style and spacing or the glow drifts off the glyphs.
                Text(
                    text = time,
                    style = TextStyle(
                        brush = Brush.verticalGradient(
                            listOf(Color.White, Color(0xFFBFD9FF), Color(0xFF5D3A9B), Color(0xFFFFC2E9))
                        ),
                        fontSize = 88.sp,
                        fontWeight = FontWeight.Black,
                        fontStyle = FontStyle.Italic,
                        letterSpacing = (-3).sp
                    )
                )
            }

            Text(
                text = date,
                color = NeonCyan,
                fontSize = 13.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 4.sp,
                style = TextStyle(shadow = Shadow(color = NeonCyan, blurRadius = 16f))
            )
            // The weather line is shown only when weatherLine returns a value.
            weatherLine(weatherDescription, weatherTempC)?.let { line ->
                Text(
                    text = line.uppercase(java.util.Locale.getDefault()),
                    modifier = Modifier.padding(top = 6.dp),
                    color = Color.White.copy(alpha = 0.75f),
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 3.sp
                )
            }

            // Takes all leftover height, pushing the app grid and the drawer button to the bottom.
            Spacer(Modifier.weight(1f))

            gridApps.chunked(4).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    row.forEach { app ->
                        NeonTile(app, onAppClick, onAppLongClick, Modifier.weight(1f))
                    }
                    // Pads a short last row with empty weighted slots so its tiles keep the width
                    // of a full row; six apps give a second row of two tiles and two spacers.
                    repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }

            Spacer(Modifier.height(16.dp))
            NeonButton(stringResource(R.string.theme_canvas_all_apps), onOpenDrawer)
            Spacer(Modifier.height(12.dp))
        }
    }
}
