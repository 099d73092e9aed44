/*
 * Copies the image behind a content URI into the app's folder_images directory and returns the
 * copy's absolute path, or null if any step throws.
 */
package com.elmedor.korelauncher.ui

import android.app.Application
import android.net.Uri
import java.io.File

internal fun LauncherViewModel.folderImagePath(folderId: String, uri: Uri): String? =
    runCatching {
        val application = getApplication<Application>()
        val dir = File(application.filesDir, "folder_images").apply { mkdirs() }
        // Naming with the folder id's hash plus the current time keeps repeated picks for one
        // folder from overwriting each other.
        val file = File(dir, "${folderId.hashCode()}_${System.currentTimeMillis()}.png")
        // A null stream throws here, so runCatching turns the result into null.
        requireNotNull(application.contentResolver.openInputStream(uri)).use { input ->
            file.outputStream().use { output -> input.copyTo(output) }
        }
        file.absolutePath
    }.getOrNull()
