/*
 * Shows storage in a home-screen widget: the data partition is read once through StatFs, then the
 * free whole gigabytes appear as dot-matrix text above a thin bar driven by the used fraction. In
 * preview mode fixed sample values replace the real reading, and any exception from StatFs gives
 * zero for both values.
 */
package com.elmedor.korelauncher.ui.home.widgets

import android.os.Environment
import android.os.StatFs
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.home.LocalNativeWidgetPreview

@Composable
internal fun NothingStorageWidget(size: KoreWidgetSize, fill: Color, ink: Color) {
    val isPreview = LocalNativeWidgetPreview.current
    val muted = koreWidgetMuted(fill, ink)
    // Keyed on isPreview, so StatFs is read only when the widget enters composition or the preview
    // flag changes, not on every recomposition.
    val (freeFraction, freeGB) = remember(isPreview) {
        if (isPreview) {
            0.62f to 118
        } else {
            runCatching {
                val stat = StatFs(Environment.getDataDirectory().absolutePath)
                // The sizes are multiplied as Long, so large partitions do not overflow Int.
                val total = stat.blockCountLong * stat.blockSizeLong
                val free = stat.availableBlocksLong * stat.blockSizeLong
                // The bar shows the fraction used; the number shows the free space in GB.
                val used = if (total > 0) 1f - (free.toFloat() / total) else 0f
                // For example, 64 GiB free of 128 GiB gives 0.5 and 64, and the integer division
                // shows 0.9 GiB as 0.
                used.coerceIn(0f, 1f) to (free / (1024L * 1024L * 1024L)).toInt()
            }.getOrDefault(0f to 0)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        DotMatrixText(
            text = "$freeGB",
            color = ink,
            modifier = Modifier.fillMaxWidth(if (size.isWide) 0.34f else 0.58f),
        )
        Spacer(Modifier.height(8.dp))
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp),
            onDraw = remember<DrawScope.() -> Unit>(freeFraction, ink) {
                { drawTrack(freeFraction, ink.copy(alpha = 0.2f), NothingInk.red) }
            },
        )
        // Tiny sizes drop the caption and its spacing.
        if (!size.isTiny) {
            Spacer(Modifier.height(8.dp))
            DotLabel(stringResource(R.string.nwx_dot_storage_free), muted, sizeSp = 10f)
        }
    }
}
