/*
 * Draws home-screen clock widgets and fixed-content previews of status, earbuds and music widgets
 * as Compose UI. The two clocks read time from rememberClockTick, a produceState loop that wakes
 * on multiples of its period; each new tick recomposes the caller and refreshes its time values.
 * The flip clock formats text through SimpleDateFormat and renders digits with FlipNumberPanel,
 * while the analog clock draws everything on a Canvas in painter's order, so later draws cover
 * earlier ones. The preview composables show literal values and pick their palette from a type
 * string, sharing StaticStatusTile, StaticAlbumArtwork and StaticMusicButton for their inner
 * pieces.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.components.clockIs24Hour
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.BatteryCharging
import compose.icons.tablericons.Bluetooth
import compose.icons.tablericons.Music
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.PlayerSkipBack
import compose.icons.tablericons.PlayerSkipForward
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/** لوحة رقم واحدة لساعة الفليب، مع خط الانقلاب في المنتصف ومسمارين على الجانبين. */
@Composable
private fun FlipNumberPanel(
    value: String,
    fontSize: TextUnit,
    modifier: Modifier,
) {
    // The same shape is used by both clip and border, so the outline follows the clipped corners
    // exactly.
    val shape = RoundedCornerShape(14.dp)
    Box(
        modifier = modifier
            .clip(shape)
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFF34363D),
                        Color(0xFF202126),
                        Color(0xFF15161A),
                    ),
                ),
            )
            .border(1.dp, Color.White.copy(alpha = 0.13f), shape),
        contentAlignment = Alignment.Center,
    ) {
        // The text is emitted before the Canvas, so the split line and pins drawn afterwards
        // overlay the digits rather than sitting beneath them.
        Text(
            text = value,
            color = Color(0xFFF7F7FA),
            fontSize = fontSize,
            fontWeight = FontWeight.Black,
            maxLines = 1,
        )
        // The Canvas fills the same Box as the text, so mid is the vertical centre of the whole
        // panel, not of the glyphs.
        Canvas(Modifier.fillMaxSize()) {
            val mid = size.height / 2f
            drawLine(
                Color.Black.copy(alpha = 0.72f),
                Offset(0f, mid),
                Offset(size.width, mid),
                strokeWidth = 2.dp.toPx(),
            )
            drawLine(
                Color.White.copy(alpha = 0.09f),
                Offset(0f, mid + 2.dp.toPx()),
                Offset(size.width, mid + 2.dp.toPx()),
                strokeWidth = 1.dp.toPx(),
            )
            // Index 0 places a pin 5dp from the left edge and index 1 places one 5dp from the
            // right edge, both on the split line.
            repeat(2) { index ->
                val x = if (index == 0) 5.dp.toPx() else size.width - 5.dp.toPx()
                drawCircle(
                    Color.Black.copy(alpha = 0.80f),
                    radius = 2.2.dp.toPx(),
                    center = Offset(x, mid),
                )
            }
        }
    }
}

/** ساعة فليب بأرقام ثابتة وخط انقلاب لكل خانة. */
@Composable
fun KoreFlipClockWidget(modifier: Modifier = Modifier) {
    val p = KoreTheme.colors
    // Ticks land on multiples of 30000 ms since the epoch, which include every multiple of 60000,
    // so the minute digits refresh right at each whole-minute rollover since the epoch, and no
    // more than once every 30 s otherwise.
    val minuteTick = rememberClockTick(30_000L)
    val locale = java.util.Locale.getDefault()
    val is24Hour = clockIs24Hour()
    val context = LocalContext.current
    // Keyed on tick, 24-hour flag and locale, so the formatter only runs again when one of them
    // changes; "hh" gives 01–12 and "HH" gives 00–23.
    val hour =
        remember(minuteTick, is24Hour, locale) {
            java.text.SimpleDateFormat(if (is24Hour) "HH" else "hh", locale).format(
                java.util.Date(
                    minuteTick,
                ),
            )
        }
    val minute = remember(minuteTick, locale) { java.text.SimpleDateFormat("mm", locale).format(java.util.Date(minuteTick)) }
    // In 24-hour mode the period is an empty string, which the header filter later drops.
    val period =
        remember(minuteTick, is24Hour, locale) {
            if (is24Hour) {
                ""
            } else {
                java.text.SimpleDateFormat("a", locale).format(
                    java.util.Date(
                        minuteTick,
                    ),
                )
            }
        }
    val date = remember(minuteTick, locale) { java.text.SimpleDateFormat("EEE, MMM d", locale).format(java.util.Date(minuteTick)) }
    val widgetShape = RoundedCornerShape(KoreTheme.dimens.radiusXl)
    BoxWithConstraints(
        modifier =
            modifier.clip(widgetShape).nativeWidgetMaterial(
                shape = widgetShape,
                tintAlpha = 0.44f,
            ).padding(12.dp),
    ) {
        // Digit size is the smaller of width/4.2 and height×0.48, clamped to 30..72 sp; for a
        // 200×100 dp content area, 200/4.2≈47.6 and 100×0.48=48, giving about 47.6 sp. The dp
        // bounds are reused as raw sp numbers.
        val digitSize = minOf(maxWidth.value / 4.2f, maxHeight.value * 0.48f).coerceIn(30f, 72f).sp
        Column(Modifier.fillMaxSize()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.nw_clock_flip),
                    color = p.onSurfaceMuted,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
                Spacer(Modifier.weight(1f))
                // Blank parts are filtered before joining, so in 24-hour mode only the date shows,
                // with no trailing two-space separator.
                Text(
                    listOf(date, period).filter { text -> text.isNotBlank() }.joinToString("  "),
                    color = p.onSurfaceMuted,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // weight(1f) gives this row all height left after the header, and the two panels below
            // split the width left after the colon equally.
            Row(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(top = 7.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FlipNumberPanel(
                    hour,
                    digitSize,
                    Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
                // The colon scales with the digits: at 47.6 sp digits it is about 34.3 sp.
                Text(
                    ":",
                    color = p.accent,
                    fontSize = (digitSize.value * 0.72f).sp,
                    fontWeight = FontWeight.Black,
                )
                FlipNumberPanel(
                    minute,
                    digitSize,
                    Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
            }
        }
    }
}

/** ساعة تمثيلية ثلاثية الأبعاد بألوان السمة الحالية. */
@Composable
fun KoreThreeDimensionalClockWidget(modifier: Modifier = Modifier) {
    val p = KoreTheme.colors
    // A 1000 ms period lets the seconds hand step once per second, aligned to whole seconds since
    // the epoch.
    val secondTick = rememberClockTick(1_000L)
    // A fresh Calendar in the default zone is built for each tick, so hour, minute and second
    // below always match that tick.
    val calendar =
        remember(secondTick) {
            java.util.Calendar.getInstance().apply {
                timeInMillis = secondTick
            }
        }
    // HOUR is the 12-hour field (0–11), which maps directly onto a twelve-position dial at 30
    // degrees per hour.
    val hour = calendar.get(java.util.Calendar.HOUR)
    val minute = calendar.get(java.util.Calendar.MINUTE)
    val second = calendar.get(java.util.Calendar.SECOND)
    val widgetShape = RoundedCornerShape(KoreTheme.dimens.radiusXl)
    Box(
        modifier =
            modifier.clip(widgetShape).nativeWidgetMaterial(
                shape = widgetShape,
                tintAlpha = 0.42f,
            ).padding(9.dp),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            // All geometry scales from radius, 45% of the smaller side, so the dial stays round
            // and inside non-square bounds.
            val center = Offset(size.width / 2f, size.height / 2f)
            val radius = min(size.width, size.height) * 0.45f
            // Drop shadow drawn first: slightly larger than the bezel and shifted 3dp right and
            // 5dp down, so only its lower-right edge shows past the bezel.
            drawCircle(
                Color.Black.copy(alpha = 0.42f),
                radius = radius * 1.035f,
                center = center + Offset(3.dp.toPx(), 5.dp.toPx()),
            )
            // The gradient centre is moved up and left of the dial centre, so the bezel looks lit
            // from the top left.
            drawCircle(
                Brush.radialGradient(
                    listOf(
                        Color(0xFFF7F8FA),
                        Color(0xFF8B9098),
                        Color(0xFF282B31),
                    ),
                    center = center - Offset(radius * 0.25f, radius * 0.30f),
                    radius = radius * 1.35f,
                ),
                radius = radius,
                center = center,
            )
            // A dark disc inset to 88% of the radius and nudged down-right creates the recessed
            // lip between bezel and face.
            drawCircle(
                Color.Black.copy(alpha = 0.48f),
                radius = radius * 0.88f,
                center = center + Offset(1.dp.toPx(), 2.dp.toPx()),
            )
            // The face takes its gradient from the current theme surface colours, so it follows
            // the active theme while the bezel stays fixed.
            drawCircle(
                Brush.radialGradient(
                    listOf(
                        p.surfaceVariant.copy(alpha = 0.96f),
                        p.surface.copy(alpha = 0.98f),
                        Color.Black.copy(alpha = 0.34f),
                    ),
                    center = center - Offset(radius * 0.22f, radius * 0.28f),
                    radius = radius * 1.12f,
                ),
                radius = radius * 0.845f,
                center = center,
            )
            // A thin light ring just inside the face edge marks where face meets bezel.
            drawCircle(
                Color.White.copy(alpha = 0.18f),
                radius = radius * 0.825f,
                center = center,
                style = Stroke(1.dp.toPx()),
            )
            // Sixty marks at 6 degrees each; starting at −90 puts tick 0 at twelve o'clock, and
            // tick 15 lands at 0 degrees, the three o'clock position.
            repeat(60) { tick ->
                val angle = Math.toRadians((-90f + tick * 6f).toDouble())
                // Every fifth mark is major, giving twelve hour marks.
                val major = tick % 5 == 0
                val outer = radius * 0.76f
                // Marks end at 76% of the radius and reach inward 12% of the radius when major or
                // 4.5% when minor.
                val inner = outer - (if (major) radius * 0.12f else radius * 0.045f)
                val start = Offset(center.x + cos(angle).toFloat() * inner, center.y + sin(angle).toFloat() * inner)
                val end = Offset(center.x + cos(angle).toFloat() * outer, center.y + sin(angle).toFloat() * outer)
                // Each mark is drawn twice: a darker copy offset 1dp right and 2dp down as a
                // shadow, then the theme-coloured mark on top.
                drawLine(
                    Color.Black.copy(alpha = if (major) 0.50f else 0.24f),
                    start + Offset(1.dp.toPx(), 2.dp.toPx()),
                    end + Offset(1.dp.toPx(), 2.dp.toPx()),
                    strokeWidth = if (major) 4.5.dp.toPx() else 1.4.dp.toPx(),
                    cap = StrokeCap.Round,
                )
                drawLine(
                    p.onBackground.copy(alpha = if (major) 0.90f else 0.38f),
                    start,
                    end,
                    strokeWidth = if (major) 3.1.dp.toPx() else 1.0.dp.toPx(),
                    cap = StrokeCap.Round,
                )
            }
            // Local helper that turns an angle in degrees (0 = pointing right, positive =
            // clockwise because y grows downward) and a length into one hand drawn from the
            // centre.
            fun hand(
                angle: Float,
                length: Float,
                width: Float,
                color: Color,
            ) {
                val rad = Math.toRadians(angle.toDouble())
                val tip = Offset(center.x + cos(rad).toFloat() * length, center.y + sin(rad).toFloat() * length)
                // Three strokes per hand: a shadow 2dp wider and offset down-right, the coloured
                // body, then a thin highlight shifted up-left.
                drawLine(Color.Black.copy(alpha = 0.58f), center + Offset(2.dp.toPx(), 3.dp.toPx()), tip + Offset(2.dp.toPx(), 3.dp.toPx()), width + 2.dp.toPx(), cap = StrokeCap.Round)
                drawLine(color, center, tip, width, cap = StrokeCap.Round)
                // The highlight is 22% of the hand width but never under 1 px; a 7dp hand at 2 px
                // per dp (14 px) gets about 3.08 px.
                drawLine(Color.White.copy(alpha = 0.34f), center - Offset(0.5.dp.toPx(), 0.5.dp.toPx()), tip - Offset(0.5.dp.toPx(), 0.5.dp.toPx()), (width * 0.22f).coerceAtLeast(1f), cap = StrokeCap.Round)
            }
            // The hour hand adds minutes as a fraction: at 3:30, −90 + (3 + 0.5) × 30 = 15
            // degrees, halfway between three and four.
            hand(-90f + (hour + minute / 60f) * 30f, radius * 0.43f, 7.dp.toPx(), p.onBackground)
            hand(-90f + (minute + second / 60f) * 6f, radius * 0.63f, 5.dp.toPx(), p.onBackground)
            // The seconds hand uses whole seconds only, so it jumps once per tick instead of
            // sweeping; hands are drawn hour, minute, second so the seconds hand sits on top.
            hand(-90f + second * 6f, radius * 0.69f, 1.8.dp.toPx(), p.danger)
            // The centre cap is drawn after all hands so it covers their inner ends: shadow, then
            // a gradient boss, then a small highlight dot.
            drawCircle(
                Color.Black.copy(alpha = 0.46f),
                radius = 8.dp.toPx(),
                center = center + Offset(1.dp.toPx(), 2.dp.toPx()),
            )
            drawCircle(
                Brush.radialGradient(
                    listOf(Color.White, p.danger, Color(0xFF5E0A18)),
                    center = center - Offset(2.dp.toPx(), 2.dp.toPx()),
                    radius = 9.dp.toPx(),
                ),
                radius = 7.dp.toPx(),
                center = center,
            )
            drawCircle(
                Color.White.copy(alpha = 0.62f),
                radius = 1.8.dp.toPx(),
                center = center - Offset(1.dp.toPx(), 1.dp.toPx()),
            )
        }
    }
}

/** معاينة ثابتة لويدجت حالة الجهاز (البطارية والبلوتوث). */
@Composable
fun NativeDeviceStaticPreview(
    type: String,
    modifier: Modifier = Modifier,
) {
    val p = KoreTheme.colors
    val widgetShape = RoundedCornerShape(KoreTheme.dimens.radiusXl)
    // Only the exact type "status_color" selects the coloured artwork palette; any other value
    // passes null.
    val colorful = type == "status_color"
    val widgetColor = nativeWidgetsUseColor()
    // The palette comes from type, while the text and icon colour come separately from
    // nativeWidgetsUseColor(), so the two choices do not depend on each other.
    val artwork = if (colorful) listOf(Color(0xFF0284C7), Color(0xFF0D9488)) else null
    Row(
        modifier =
            modifier.clip(widgetShape).nativeWidgetMaterial(
                shape = widgetShape,
                palette = artwork,
                tintAlpha = 0.42f,
            ).padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        val foreground = if (widgetColor) Color.White else p.onBackground
        // Both tiles show literal values rather than reading battery or Bluetooth state, and
        // weight(1f) plus fillMaxHeight gives each tile half the width and the full height.
        StaticStatusTile(TablerIcons.BatteryCharging, "76%", stringResource(R.string.nw_device_battery), foreground, Modifier.weight(1f).fillMaxHeight())
        StaticStatusTile(TablerIcons.Bluetooth, stringResource(R.string.nw_status_on), stringResource(R.string.nw_bluetooth), foreground, Modifier.weight(1f).fillMaxHeight())
    }
}

/**
 * Earbuds preview with a fixed name, status line and "82%" figure, always in theme colours with no
 * palette option.
 */
@Composable
fun NativeEarbudsStaticPreview(modifier: Modifier = Modifier) {
    val p = KoreTheme.colors
    val widgetShape = RoundedCornerShape(KoreTheme.dimens.radiusXl)
    Row(
        modifier =
            modifier.clip(widgetShape).nativeWidgetMaterial(
                shape = widgetShape,
                tintAlpha = 0.42f,
            ).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon disc of 52dp using the accent colour at 16% alpha, with the icon in full accent.
        Box(Modifier.size(52.dp).clip(CircleShape).background(p.accent.copy(alpha = 0.16f)), contentAlignment = Alignment.Center) {
            Icon(TablerIcons.Bluetooth, null, Modifier.size(28.dp), tint = p.accent)
        }
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(stringResource(R.string.nw_earbuds), color = p.onBackground, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(stringResource(R.string.earbuds_connected), color = p.onSurfaceMuted, fontSize = 11.sp, maxLines = 1)
        }
        // The percentage is a fixed literal placed after the weighted column, so it stays at the
        // far right edge.
        Text("82%", color = p.onBackground, fontSize = 16.sp, fontWeight = FontWeight.Black)
    }
}

@Composable
fun NativeMusicStaticPreview(
    type: String,
    modifier: Modifier = Modifier,
) {
    val p = KoreTheme.colors
    val widgetShape = RoundedCornerShape(KoreTheme.dimens.radiusXl)
    // The teal prefix is checked first in the when below, so any type starting with "music_teal_"
    // gets the teal palette even if other checks would also match; "music_color" gets the second
    // palette and anything else gets null.
    val colorful = type == "music_color"
    val teal = type.startsWith("music_teal_")
    val widgetColor = nativeWidgetsUseColor()
    val artwork =
        when {
            teal -> listOf(Color(0xFF062329), Color(0xFF087B74), Color(0xFF68C3AD))
            colorful -> listOf(Color(0xFF241237), Color(0xFF813064), Color(0xFFD66D91))
            else -> null
        }
    BoxWithConstraints(
        modifier =
            modifier.clip(widgetShape).nativeWidgetMaterial(
                shape = widgetShape,
                palette = artwork,
                tintAlpha = 0.42f,
            ).padding(12.dp),
    ) {
        val foreground = if (widgetColor) Color.White else p.onBackground
        val muted = foreground.copy(alpha = 0.64f)
        // Layout switches on aspect ratio of the space inside the padding: 300×120 dp gives 300 >
        // 162 and uses the wide row, while 160×160 dp uses the stacked column.
        if (maxWidth > maxHeight * 1.35f) {
            Row(
                Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // In the wide row the artwork is a square as tall as the space, capped at 104dp;
                // the qualifier reads the outer BoxWithConstraints bound explicitly.
                StaticAlbumArtwork(Modifier.size(minOf(this@BoxWithConstraints.maxHeight, 104.dp)))
                Column(
                    Modifier
                        .weight(1f)
                        .padding(start = 12.dp),
                    verticalArrangement = Arrangement.Center,
                ) {
                    Text(stringResource(R.string.nw_music_not_playing), color = foreground, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(stringResource(R.string.nw_music), color = muted, fontSize = 11.sp, maxLines = 1)
                    Row(
                        Modifier.padding(top = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        StaticMusicButton(TablerIcons.PlayerSkipBack, foreground, false)
                        StaticMusicButton(TablerIcons.PlayerPlay, foreground, true)
                        StaticMusicButton(TablerIcons.PlayerSkipForward, foreground, false)
                    }
                }
            }
        } else {
            Column(Modifier.fillMaxSize()) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // In the stacked layout the artwork takes 42% of the width capped at 64dp:
                    // 160dp wide gives 67.2 and therefore 64dp. Only the play button is shown
                    // here.
                    StaticAlbumArtwork(Modifier.size(minOf(this@BoxWithConstraints.maxWidth * 0.42f, 64.dp)))
                    Spacer(Modifier.weight(1f))
                    StaticMusicButton(TablerIcons.PlayerPlay, foreground, true)
                }
                Spacer(Modifier.weight(1f))
                Text(stringResource(R.string.nw_music_not_playing), color = foreground, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(stringResource(R.string.nw_music), color = muted, fontSize = 10.sp, maxLines = 1)
            }
        }
    }
}

/**
 * Gradient square with a music glyph, used as placeholder artwork; its size comes entirely from
 * the caller's modifier.
 */
@Composable
private fun StaticAlbumArtwork(modifier: Modifier) {
    Box(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .background(
                Brush.linearGradient(
                    listOf(
                        Color(0xFF6B5BD2),
                        Color(0xFFEF6A8A),
                        Color(0xFFF2B15D),
                    ),
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Inner circle is 58% of the artwork and the icon 48% of that circle, so a 64dp tile gets
        // about a 37dp circle and an 18dp icon.
        Box(
            Modifier
                .fillMaxSize(0.58f)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.28f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(TablerIcons.Music, null, Modifier.fillMaxSize(0.48f), tint = Color.White)
        }
    }
}

@Composable
private fun StaticMusicButton(
    vector: androidx.compose.ui.graphics.vector.ImageVector,
    foreground: Color,
    primary: Boolean,
) {
    // The primary button is a solid 34dp disc in the foreground colour with a dark icon; other
    // buttons are 28dp at 14% alpha with an icon in the foreground colour, so the primary stands
    // out on any palette.
    Box(
        Modifier
            .size(if (primary) 34.dp else 28.dp)
            .clip(CircleShape)
            .background(if (primary) foreground else foreground.copy(alpha = 0.14f)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            vector,
            null,
            Modifier.size(if (primary) 18.dp else 15.dp),
            tint = if (primary) Color.Black.copy(alpha = 0.78f) else foreground,
        )
    }
}

/** One status figure: icon on top, value and label at the bottom. */
@Composable
internal fun StaticStatusTile(
    vector: androidx.compose.ui.graphics.vector.ImageVector,
    value: String,
    label: String,
    foreground: Color,
    modifier: Modifier,
) {
    Column(
        modifier.clip(RoundedCornerShape(20.dp)).background(foreground.copy(alpha = 0.12f)).padding(9.dp),
    ) {
        Icon(vector, null, Modifier.size(22.dp), tint = foreground)
        // The weighted spacer pushes the value and label to the bottom, which needs a bounded
        // height; callers pass fillMaxHeight for this reason.
        Spacer(Modifier.weight(1f))
        Text(value, color = foreground, fontSize = 19.sp, fontWeight = FontWeight.Black, maxLines = 1)
        Text(label, color = foreground.copy(alpha = 0.65f), fontSize = 9.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** الوقت الحالي بالمللي ثانية، يتحدّث عند بداية كل فترة (بحد أدنى 40 مللي ثانية بين التحديثات). */
@Composable
private fun rememberClockTick(periodMillis: Long): Long =
    produceState(initialValue = System.currentTimeMillis(), periodMillis) {
        // The loop runs until produceState cancels it when the composable leaves composition or
        // periodMillis changes, which restarts the producer.
        while (true) {
            value = System.currentTimeMillis()
            // Waits until the next multiple of the period: with a 30000 ms period and value %
            // period = 12345, it sleeps 17655 ms. A remainder of 29980 would give 20, which the 40
            // ms floor raises so the next read lands just past the boundary rather than spinning.
            delay(max(periodMillis - value % periodMillis, 40L))
        }
    }.value
