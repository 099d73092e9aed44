package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem
import java.util.Locale

// Blueprint background: an 18-column grid with every fifth line emphasised,
// an inset frame and a dimension line with end ticks.
private fun DrawScope.drawBlueprintGrid(ink: Color, chalk: Color) {
    // Cells are sized from the width alone, so a width of 360 gives 20-pixel cells and exactly 18
    // columns. Rows reuse the same size, so the cells stay square.
    val cell = size.width / 18f
    var idx = 0
    var x = 0f
    // The <= draws a line on the right edge as well, giving 19 vertical lines. Index 0, 5, 10 and
    // 15 are the emphasised ones.
    while (x <= size.width) {
        val major = (idx % 5) == 0
        drawLine(
            color = ink.copy(alpha = if (major) 0.55f else 0.22f),
            start = Offset(x, 0f),
            end = Offset(x, size.height),
            strokeWidth = if (major) 1.2f else 0.7f
        )
        x += cell; idx++
    }
    idx = 0
    var y = 0f
    // The row count follows the height, and row 0 is always emphasised.
    while (y <= size.height) {
        val major = (idx % 5) == 0
        drawLine(
            color = ink.copy(alpha = if (major) 0.55f else 0.22f),
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = if (major) 1.2f else 0.7f
        )
        y += cell; idx++
    }
    // The frame sits just inside the first column: with 20-pixel cells it is inset by 18 pixels.
    val pad = cell * 0.9f
    drawRect(chalk.copy(alpha = 0.75f), Offset(pad, pad),
        Size(size.width - 2 * pad, size.height - 2 * pad), style = Stroke(1.6f))
    // The dimension line sits 30% down and is inset 1.6 times the frame padding. Its end ticks
    // reach 0.3 cell above and below it.
    val fsY = size.height * 0.3f
    val fsPad = pad * 1.6f
    drawLine(chalk, Offset(fsPad, fsY), Offset(size.width - fsPad, fsY), 1.2f)
    listOf(fsPad, size.width - fsPad).forEach { x2 ->
        val t = cell * 0.3f
        drawLine(chalk, Offset(x2, fsY - t), Offset(x2, fsY + t), 1.6f)
    }
}

@Composable
private fun BlueprintPart(
    index: Int,
    app: AppInfo?,
    ink: Color,
    chalk: Color,
    line: Color,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.height(46.dp).clip(RoundedCornerShape(2.dp))
            .background(line.copy(alpha = 0.2f)).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The index is zero-padded to two digits, so 7 shows as "07" and 100 stays "100".
        Text(
            text = index.toString().padStart(2, '0'), color = ink, fontSize = 9.sp,
            fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace,
            modifier = Modifier.width(20.dp)
        )
        if (app != null) {
            AppGridItem(app, false,
                onClick = { onAppClick(app) }, onLongClick = { offset -> onAppLongClick(app, offset) },
                modifier = Modifier.size(30.dp), iconSize = 30.dp, itemPadding = 0.dp)
        } else {
            // An empty 30dp box keeps the labels aligned with rows that have an icon.
            Box(Modifier.size(30.dp))
        }
        // With no app, the label is blank.
        Text(
            text = app?.label.orEmpty().uppercase(Locale.getDefault()), color = chalk, fontSize = 9.sp,
            fontWeight = FontWeight.Medium, fontFamily = FontFamily.Monospace,
            letterSpacing = 0.6.sp, maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 8.dp)
        )
    }
}
