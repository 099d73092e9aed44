/*
 * Builds a RemoteViews preview for a widget provider, preferring AppWidgetManager's home-screen
 * preview, then the provider's declared preview layout, else null.
 */
package com.elmedor.korelauncher.ui.home

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.os.Build
import android.widget.RemoteViews

internal fun loadRemotePreview(info: AppWidgetProviderInfo, context: Context): RemoteViews? {
    // getWidgetPreview needs API 35; a thrown error or null result falls through.
    if (Build.VERSION.SDK_INT >= 35) {
        val result = runCatching {
            AppWidgetManager.getInstance(context)
                .getWidgetPreview(info.provider, info.profile, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN)
        }.getOrNull()
        if (result != null) return result
    }

    // previewLayout needs API 31; zero means no layout declared.
    if (Build.VERSION.SDK_INT >= 31 && info.previewLayout != 0) {
        return RemoteViews(info.provider.packageName, info.previewLayout)
    }
    return null
}
