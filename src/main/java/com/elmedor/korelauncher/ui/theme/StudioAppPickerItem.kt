/*
 * Draws one row of an app picker list, showing the app's icon when it has one, followed by its
 * label on a single white line. Tapping anywhere on the row passes the app's info to onPick.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo

@Composable
internal fun StudioAppPickerItem(
    info: AppInfo,
    onPick: (AppInfo) -> Unit
) {
    // Clip comes before clickable so the press feedback stays inside the rounded corners. Padding
    // comes after clickable so the padded area also responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .clickable { onPick(info) }
            .padding(9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Without an icon the row shows only the label, which is still indented by its 12 dp start
        // padding.
        info.icon?.let {
            Image(painter = BitmapPainter(it), contentDescription = info.label, modifier = Modifier.size(38.dp), contentScale = ContentScale.Fit)
        }
        // A long label is cut to one line ending in an ellipsis instead of wrapping.
        Text(
            info.label,
            modifier = Modifier.padding(start = 12.dp),
            color = Color.White,
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
