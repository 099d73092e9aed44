/*
 * Summarizes a backup at a Uri: which sections it has, their entry counts, theme id, custom asset
 * and file counts, and whether a wallpaper is included.
 */
package com.elmedor.korelauncher.ui

import android.net.Uri

data class BackupPreview(
    val uri: Uri,
    val hasSettings: Boolean,
    val hasHome: Boolean,
    val settingsCount: Int,
    val homeCount: Int,
    val themeId: String,
    val customIconCount: Int,
    val customFontCount: Int,
    val fileCount: Int,
    val wallpaperIncluded: Boolean
)
