/*
 * Shows a non-interactive preview of a full-phone home screen by rendering FieldNotesHome with
 * fixed sample values. The content appears only after one frame has passed, inside a box that is
 * clipped to its bounds.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import java.util.Random

@Composable
fun FullPhoneThemePreview(
    id: String,
    apps: List<AppInfo>,
    modifier: Modifier = Modifier,
) {
    // Becomes true after the first frame so the preview content is deferred.
    val ready by produceState(initialValue = false) {
        // The empty block does no work; the call only suspends until the next frame is produced.
        withFrameNanos { }
        // Setting the value triggers recomposition, which then draws the home content.
        value = true
    }

    // A zero-radius rounded shape acts as a plain rectangular clip, so drawing stays inside the
    // box.
    BoxWithConstraints(modifier.clip(RoundedCornerShape(0.dp))) {
        // When id changes, remembered state beneath this key is dropped and rebuilt, so no state
        // carries over from the previous preview.
        key(id) {
            if (ready) {
                // The selection, clock text and empty handlers are fixed, so taps and long presses
                // have no effect.
                FieldNotesHome(
                    installedApps = apps,
                    selectedIndex = 1,
                    clockText = "09:10",
                    onAppClick = {},
                    onAppLongClick = { _, _ -> },
                    onLockClick = {},
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}
