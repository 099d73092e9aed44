package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.LocalWallpaperColor
import com.elmedor.korelauncher.ui.components.clockTimePattern

private val WallTop = Color(0xFF2E2722)
private val WallBottom = Color(0xFF1B1714)
private val PhotoFrame = Color(0xFFF5F1EA)

/** GALLERY WALL — a collage of app polaroids, each a little tilted. */
@Composable
fun GalleryWallHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val now = rememberMinuteClock()
    val time = now.formatted(clockTimePattern())
    val date = now.formatted("EEEE, d MMMM")
    val config = LocalConfiguration.current

    // Pin only as many apps as fit the screen height.
    val wallApps = remember(apps, config.screenHeightDp) {
        val available = config.screenHeightDp
        // The limit is a multiple of three, so the chunked rows are full whenever enough apps
        // exist. For example, a 640 dp tall screen shows 3 apps and an 800 dp one shows 6.
        val limit = when {
            available >= 700 -> 6   // roomy: two rows of three
            else -> 3               // one row
        }
        // Duplicates are dropped before taking the limit, so a repeated key never uses up a slot;
        // the first occurrence wins. An empty list leaves the wall with no app rows.
        apps.distinctBy { it.key }.take(limit)
    }

    // Accent from the wallpaper, falling back to a warm amber.
    val wallpaperTint = LocalWallpaperColor.current
    // The tint is null when no wallpaper colour is provided.
    val warmAccent = wallpaperTint ?: Color(0xFFE0A458)

    // Anchored slots: each app always hangs at the same tilt across recompositions.
    val tilts = remember { listOf(-5f, 3f, -2f, 4f, -3.5f, 2.5f) }

    // The Canvas comes before the Column in this Box, so the backdrop paints underneath the
    // polaroids.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(WallTop, WallBottom))),
        contentAlignment = Alignment.TopStart,
    ) {
        // Painted backdrop behind the clock and photos.
        Canvas(modifier = Modifier.fillMaxSize()) { drawGalleryWallBackdrop(this) }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 22.dp, vertical = 30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Hero polaroid with the clock, date and weather.
            Polaroid(
                tiltDeg = -2f,
                content = {
                    GalleryWallPolaroidContent(
                        warmAccent = warmAccent,
                        time = time,
                        weatherDescription = weatherDescription,
                        weatherTempC = weatherTempC,
                    )
                },
                caption = date,
                modifier = Modifier.fillMaxWidth(0.82f),
                aspectRatio = 1.45f,
            )

            Spacer(Modifier.height(22.dp))

            // Pinned app polaroids, three hanging polaroids per row.
            val rows = wallApps.chunked(3)
            // For example, 5 apps give rows of 3 and 2. The short row is padded below.
            rows.forEachIndexed { rowIndex, rowApps ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top,
                ) {
                    rowApps.forEachIndexed { indexInRow, app ->
                        val slot = rowIndex * 3 + indexInRow
                        // The slot counts across rows, so the second app in row 1 gets slot 1 * 3
                        // + 1 = 4 and a tilt of -3.5f. The modulo keeps the index inside the six
                        // tilts even if the limit ever goes above six.
                        AppPolaroid(
                            app = app,
                            tiltDeg = tilts[slot % tilts.size],
                            onAppClick = onAppClick,
                            onAppLongClick = onAppLongClick,
                            modifier = Modifier
                                .weight(1f)
                                .padding(horizontal = 6.dp),
                        )
                    }
                    // Keep partial rows aligned in equal-width columns.
                    repeat(3 - rowApps.size) { Spacer(Modifier.weight(1f)) }
                }
            }

            // This weighted spacer takes all leftover height, which pins the drawer pill to the
            // bottom edge.
            Spacer(Modifier.weight(1f))

            // All-apps pill that opens the drawer.
            Text(
                text = stringResource(R.string.theme_canvas_all_apps),
                color = PhotoFrame,
                fontSize = 18.sp,
                fontStyle = FontStyle.Italic,
                fontFamily = FontFamily.Serif,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .border(1.dp, PhotoFrame.copy(alpha = 0.4f), RoundedCornerShape(50))
                    .clickable(onClick = onOpenDrawer)
                    .padding(horizontal = 26.dp, vertical = 10.dp),
            )
        }
    }
}
