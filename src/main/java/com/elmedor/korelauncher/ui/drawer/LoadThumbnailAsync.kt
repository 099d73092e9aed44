/*
 * Loads a file search result's thumbnail by passing its uri and pixel size to loadMediaThumbnail,
 * which may return null.
 */
package com.elmedor.korelauncher.ui.drawer

import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap
import com.elmedor.korelauncher.data.search.SearchResult

internal suspend fun loadThumbnailAsync(context: Context, result: SearchResult.FileItem, sizePx: Int): ImageBitmap? =
    loadMediaThumbnail(context, result.uri, sizePx)
