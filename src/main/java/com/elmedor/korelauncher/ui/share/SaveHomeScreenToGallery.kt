/*
 * Renders the home-screen share image with the chosen background colour and wallpaper flag, saves
 * it to the gallery and shows a short toast for success or failure, with busy held true during the
 * work.
 */
package com.elmedor.korelauncher.ui.share

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.toArgb
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.LauncherSettings

/** Renders the home screen image and saves it to the gallery, reporting the result in a toast. */
internal suspend fun saveHomeScreenToGallery(
    context: Context,
    settings: LauncherSettings,
    uri: Uri,
    busy: MutableState<Boolean>,
    bgIndex: MutableState<Int>,
    useWallpaper: MutableState<Boolean>
) {
    busy.value = true
    // bgIndex must be a valid index into SHARE_BACKGROUNDS; the colour is turned into an ARGB int
    // for rendering.
    val bg = SHARE_BACKGROUNDS[bgIndex.value].toArgb()
    val bitmap = renderShareImage(context, settings, uri, bg, useWallpaper.value)
    if (bitmap == null) {
        Toast.makeText(context, R.string.share_home_failed, Toast.LENGTH_SHORT).show()
    } else {
        val saved = saveToGallery(context, bitmap)
        // The save result picks the toast text, so failed saves reuse the render-failure message.
        Toast.makeText(context, if (saved) R.string.share_home_saved else R.string.share_home_failed, Toast.LENGTH_SHORT).show()
    }
    busy.value = false
}
