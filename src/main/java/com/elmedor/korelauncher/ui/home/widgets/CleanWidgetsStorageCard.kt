/*
 * Renders a home-screen card showing free space on the device data partition as a whole-gigabyte
 * number, with a thin bar below drawn from the used fraction. Both figures are computed once in a
 * remember block and shared by the large number text and the Canvas bar; colours derive from the
 * passed fill and ink plus the theme accent.
 */
package com.elmedor.korelauncher.ui.home.widgets

import android.os.Environment
import android.os.StatFs
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.home.LocalNativeWidgetPreview
import com.elmedor.korelauncher.ui.theme.KoreTheme

@Composable
fun CleanWidgetsStorageCard(size: KoreWidgetSize, fill: Color, ink: Color) {
    val isPreview = LocalNativeWidgetPreview.current
    val muted = koreWidgetMuted(fill, ink)
    val accent = KoreTheme.colors.accent
    // Previews show fixed sample values; otherwise the data partition is queried, falling back to zero on failure.
    val (usedFraction, freeGb) = remember(isPreview) {
        // Keyed only on isPreview, so the partition is read once while the card stays composed and
        // does not refresh until isPreview changes or the card leaves composition.
        if (isPreview) 0.62f to 118 else runCatching {
            val stat = StatFs(Environment.getDataDirectory().absolutePath)
            val total = stat.blockCountLong * stat.blockSizeLong
            val free = stat.availableBlocksLong * stat.blockSizeLong
            // A zero total would divide by zero, so it yields 0f instead; e.g. total 256 GiB, free
            // 64 GiB gives 1 - 0.25 = 0.75.
            val fraction = if (total > 0) 1f - free.toFloat() / total.toFloat() else 0f
            // Integer division by 1 GiB truncates, so 5.9 GiB free shows as 5.
            fraction.coerceIn(0f, 1f) to (free / (1024L * 1024L * 1024L)).toInt()
        }.getOrDefault(0f to 0)
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center) {
        Text(stringResource(R.string.nwx_card_storage), color = muted, style = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium))
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.Bottom) {
            // Tiny widget sizes use a smaller number font so the value fits.
            Text(freeGb.toString(), color = ink, style = TextStyle(fontSize = if (size.isTiny) 26.sp else 34.sp, fontWeight = FontWeight.SemiBold))
            Spacer(Modifier.width(4.dp))
            Text(stringResource(R.string.nwx_card_storage_unit), color = muted, style = TextStyle(fontSize = 12.sp), modifier = Modifier.padding(bottom = 4.dp))
        }
        Spacer(Modifier.height(10.dp))
        Canvas(Modifier.fillMaxWidth().height(6.dp)) {
            // The track colour is ink at 10% alpha and the fill uses the theme accent, driven by
            // usedFraction already clamped to 0..1.
            drawTrack(usedFraction, ink.copy(alpha = 0.10f), accent)
        }
    }
}
