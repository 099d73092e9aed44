/*
 * Renders the home-screen image using the selected background colour and wallpaper setting and
 * passes the bitmap to shareImage, or shows a failure toast when rendering returns null; busy
 * stays true until the call finishes.
 */
package com.elmedor.korelauncher.ui.share

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.toArgb
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.LauncherSettings

/** Renders the home screen image and shares it. */
internal suspend fun shareHomeScreenImage(
    context: Context,
    settings: LauncherSettings,
    uri: Uri,
    busy: MutableState<Boolean>,
    bgIndex: MutableState<Int>,
    useWallpaper: MutableState<Boolean>
) {
    busy.value = true
    val bg = SHARE_BACKGROUNDS[bgIndex.value].toArgb()
    val showWp = useWallpaper.value == true
    val bitmap = renderShareImage(context, settings, uri, bg, showWp)
    // A null bitmap is the only failure this function reports itself.
    if (bitmap == null) {
        Toast.makeText(context, R.string.share_home_failed, Toast.LENGTH_SHORT).show()
    } else {
        shareImage(context, bitmap)
    }
    busy.value = false
}
