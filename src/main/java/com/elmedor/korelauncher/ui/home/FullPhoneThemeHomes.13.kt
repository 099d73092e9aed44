package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import java.util.Locale

/** LCD green palette. */
private val LcdLightest = Color(0xFF9BBC0F) // lighter panel fill
private val LcdDark = Color(0xFF306230) // secondary LCD ink
private val LcdDarkest = Color(0xFF0F380F) // primary LCD ink

/**
 * This is the receiver scope that provides maxHeight, which decides the tall layout.
 */
@Composable
private fun BoxWithConstraintsScope.PocketHomeContent(
    list: List<AppInfo>,
    topText: String,
    bottomText: String,
    temperature: Int?,
    onPrimary: () -> Unit,
    onItemSecondary: (AppInfo) -> Unit,
    onItemLongPress: (AppInfo, Offset) -> Unit,
    selectedIndex: MutableIntState,
    onNavigate: (Int) -> Unit,
    onConfirm: () -> Unit,
    onActionA: () -> Unit,
) {
    // roomy devices get bigger LCD text and more breathing room
    val tall = maxHeight > 620.dp
    val lcdTextSize = if (tall) 46.sp else 36.sp
    val infoSize = 11.sp
    val dpadSpacing = if (tall) 22.dp else 12.dp

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Top: the LCD screen body ─────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(
                    RoundedCornerShape(
                        topStart = 14.dp,
                        topEnd = 14.dp,
                        bottomStart = 14.dp,
                        bottomEnd = 46.dp,
                    )
                )
                .background(Color(0xFF55566A))
                .padding(start = 26.dp, end = 26.dp, top = 20.dp, bottom = 26.dp),
        ) {
            Column {
                // small indicator
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFE53935))
                    )
                    // The two leading spaces in the text make the gap after the red dot, so no
                    // Spacer is used.
                    Text(
                        text = "  BATTERY", color = Color(0xFFBFC0CC),
                        fontSize = 8.sp, fontFamily = FontFamily.Monospace, letterSpacing = 1.sp,
                    )
                }
                // The panel below is weighted, so it takes all the height left over after this
                // indicator row.
                Spacer(Modifier.height(10.dp))

                // The LCD panel
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .clip(RoundedCornerShape(4.dp))
                        .background(LcdLightest)
                        .drawBehind {
                            // faint horizontal scanlines over the panel
                            val step = 3.dp.toPx()
                            // The scanline loop starts at the top edge and stops before the
                            // bottom. At a density of 2, the 3dp step is 6px, so a 300px-tall
                            // panel gets 50 lines. A zero-height panel gets none.
                            var y = 0f
                            while (y < size.height) {
                                drawLine(
                                    color = LcdDark.copy(alpha = 0.06f),
                                    start = Offset(0f, y),
                                    end = Offset(size.width, y),
                                )
                                y += step
                            }
                        }
                        .padding(14.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // large headline with info and temperature
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(
                            text = topText, color = LcdDarkest,
                            fontSize = lcdTextSize, fontFamily = FontFamily.Monospace,
                            fontWeight = FontWeight.Bold,
                        )
                        // The weighted spacer pushes the info column to the right edge, so topText
                        // keeps the left side.
                        Spacer(Modifier.weight(1f))
                        Column(horizontalAlignment = Alignment.End) {
                            Text(
                                text = bottomText, color = LcdDark,
                                fontSize = infoSize, fontFamily = FontFamily.Monospace,
                            )
                            // With no temperature, the line is left out entirely rather than
                            // showing a placeholder.
                            temperature?.let {
                                Text(
                                    text = "$it°C", color = LcdDark,
                                    fontSize = infoSize, fontFamily = FontFamily.Monospace,
                                )
                            }
                        }
                    }
                    // This draws a 2dp rule in LCD ink, with 8dp above and below it, between the
                    // headline and the menu.
                    Box(
                        modifier = Modifier
                            .padding(vertical = 8.dp)
                            .fillMaxWidth()
                            .height(2.dp)
                            .background(LcdDark)
                    )

                    // apps as a menu with the selected entry highlighted
                    list.forEachIndexed { index, app ->
                        val selected = index == selectedIndex.intValue
                        PocketMenuItem(
                            app,
                            selected,
                            {
                                // The index is stored before onPrimary runs, so the callback sees
                                // the tapped entry as selected.
                                selectedIndex.intValue = index
                                onPrimary()
                            },
                            onItemSecondary,
                            onItemLongPress,
                        )
                    }

                    // This weighted spacer pushes the START hint to the bottom of the panel. That
                    // works because the panel's own weight gives it a bounded height.
                    Spacer(Modifier.weight(1f))
                    // all-apps hint
                    Text(
                        text = "▶ START: ${
                            stringResource(R.string.theme_canvas_all_apps).uppercase(Locale.getDefault())
                        }",
                        color = LcdDark, fontSize = 10.sp,
                        fontFamily = FontFamily.Monospace,
                        maxLines = 1,
                    )
                }
            }
        }

        // ── Bottom: raised faceplate with controls ───────────────────
        // logo
        Text(
            text = "Kore POCKET",
            modifier = Modifier.padding(start = 4.dp, top = 10.dp),
            color = Color(0xFF2C2B7A),
            fontSize = 20.sp, fontWeight = FontWeight.Black,
            fontStyle = FontStyle.Italic,
        )
        // This uses the same tall condition and values as dpadSpacing.
        Spacer(Modifier.height(if (tall) 22.dp else 12.dp))

        // D-pad
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each direction passes a step of -1 or +1 to onNavigate, not an absolute index. Up
            // and left go back, right and down go forward.
            DPad(
                onUp = { onNavigate(-1) },
                onRight = { onNavigate(1) },
                onDown = { onNavigate(1) },
                onLeft = { onNavigate(-1) }
            )

            Spacer(Modifier.weight(1f))

            // B / A action buttons
            Row(
                modifier = Modifier.graphicsLayer { rotationZ = -15f },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // B calls onPrimary and then onConfirm, in that order, matching START. A calls
                // only onActionA.
                RoundButton(
                    label = "B",
                    onClick = {
                        onPrimary()
                        onConfirm()
                    },
                    modifier = Modifier.offset(y = 12.dp),
                )
                // The opposite 12dp offsets under the -15° rotation stagger B and A diagonally.
                RoundButton(
                    label = "A",
                    onClick = onActionA,
                    modifier = Modifier.offset(y = (-12).dp),
                )
            }
        }

        Spacer(Modifier.height(dpadSpacing))

        // SELECT / START
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // SELECT always steps forward by one, the same as right or down on the D-pad.
            PillButton(
                label = "SELECT",
                onClick = { onNavigate(1) }
            )
            Spacer(Modifier.width(18.dp))
            PillButton(
                label = "START",
                onClick = {
                    onPrimary()
                    onConfirm()
                }
            )
        }
    }
}
