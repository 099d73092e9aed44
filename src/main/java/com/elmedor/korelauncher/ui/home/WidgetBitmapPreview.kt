/*
 * Renders a widget provider's preview drawable into a fixed 512×512 ImageBitmap, or returns null
 * if any step throws.
 */
package com.elmedor.korelauncher.ui.home

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.ImageBitmap

internal fun loadBitmapPreview(info: AppWidgetProviderInfo, context: Context, densityDpi: Int): ImageBitmap? {
    return runCatching {
        // Falls back to the provider icon, then the app icon, each only when the earlier call
        // returns null.
        val d: Drawable = info.loadPreviewImage(context, densityDpi)
            ?: info.loadIcon(context, densityDpi)
            ?: context.packageManager.getApplicationIcon(info.provider.packageName)

        val w = 512
        val h = 512
        d.toImageBitmap(w, h)
    }.getOrNull()
}
