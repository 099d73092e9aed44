/*
 * Copies a picked image into a uniquely named file under the app's files directory.
 */
package com.elmedor.korelauncher.ui

import android.app.Application
import android.net.Uri
import com.elmedor.korelauncher.data.AppInfo
import java.io.File
import java.io.FileOutputStream

/**
 * Copies a user-picked image to app-private storage and returns its path, or null on failure.
 */
internal fun readCustomIconPath(model: LauncherViewModel, info: AppInfo, uri: Uri): String? = runCatching {
    val application = model.getApplication<Application>()
    val dir = File(application.filesDir, "app_icons").apply { mkdirs() }
    // Combining the key hash with the current time keeps names distinct, so a new pick never
    // overwrites an earlier icon for the same app.
    val out = File(dir, "${info.key.hashCode()}_${System.currentTimeMillis()}.png")
    // A null input stream fails requireNotNull, and runCatching turns that into a null result.
    application.contentResolver.openInputStream(uri).use { input ->
        val stream = requireNotNull(input)
        FileOutputStream(out).use { output ->
            stream.copyTo(output)
        }
    }
    out.absolutePath
}.getOrNull()
