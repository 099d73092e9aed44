/*
 * Loads a widget provider's preview image, falling back to its icon, then the app icon.
 */
package com.elmedor.korelauncher.ui.home

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap

private suspend fun providerPreview(
    context: Context,
    appWidgetId: Int?,
    densityDpi: Int,
): ImageBitmap? = runCatching {
    // A missing widget info gives null, and so does a null id, which throws at the !! inside
    // runCatching.
    val info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId!!) ?: return@runCatching null
    val drawable = info.loadPreviewImage(context, densityDpi)
        ?: info.loadIcon(context, densityDpi)
        ?: context.packageManager.getApplicationIcon(info.provider.packageName)
    drawable.toImageBitmap(maxWidth = 720, maxHeight = 720)
}.getOrNull()
