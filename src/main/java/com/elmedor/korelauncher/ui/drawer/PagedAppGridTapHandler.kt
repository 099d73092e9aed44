/*
 * Attaches a tap detector to a grid cell. The detector is keyed on app.key, so it restarts when
 * the cell shows a different app and a tap never reports the previous one.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

import com.elmedor.korelauncher.data.AppInfo

/** A tap passes the app to onClick. */
fun Modifier.pagedAppGridTapGesture(
    onClick: (AppInfo) -> Unit,
    app: AppInfo,
): Modifier = pointerInput(app.key) {
    detectTapGestures(onTap = { onClick(app) })
}
