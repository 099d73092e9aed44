/*
 * Builds the content lambda for each item of a lazy app list. For a given index, it looks up the
 * AppInfo in items and draws a full-width row with an optional icon and a one-line label. A tap on
 * the row calls onAppClick with that app. A long press calls onAppLongClick with the app and the
 * touch offset.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo

/**
 * The returned lambda reads items[index] directly, so the lazy list's item count must match
 * items.size; an index out of range throws.
 */
internal fun appItemContent(
    items: List<AppInfo>,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onAppClick: (AppInfo) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val info = items[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .pointerInput(
                info.key,
                remember(onAppLongClick, info, onAppClick) {
                    // The handler is remembered against both callbacks and the item, so
                    // recomposition reuses the same instance until one of them changes. Keying
                    // pointerInput on info.key also restarts gesture detection when the row shows
                    // a different app.
                    PointerInputEventHandler {
                        // The long-press offset is in the row's local coordinates.
                        detectTapGestures(
                            onLongPress = { offset -> onAppLongClick(info, offset) },
                            onTap = { onAppClick(info) },
                        )
                    }
                },
            )
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A row with no icon gets no placeholder, so its label moves left to the row's own 10dp
        // start padding.
        info.icon?.let {
            Image(
                bitmap = it,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
            )
        }
        // A long label is cut to one line with an ellipsis.
        Text(
            text = info.label,
            modifier = Modifier.padding(start = 10.dp),
            color = Color(0xFF13243A),
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
