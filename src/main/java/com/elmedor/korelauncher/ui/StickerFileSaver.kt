/*
 * Copies the content behind a URI into the app's private stickers folder and returns the new file
 * name, or null if any step throws.
 */
package com.elmedor.korelauncher.ui

import android.net.Uri
import java.io.File
import java.io.FileOutputStream

class StickerFileSaver(private val model: LauncherViewModel, private val uri: Uri) {
    operator fun invoke(): String? = runCatching {
        val dir = File(model.application.filesDir, "stickers").apply { mkdirs() }
        val mime = model.application.contentResolver.getType(uri)
        // For example, a type of image/webp gives webp; a null or unrecognized type falls back to
        // png.
        val ext = when {
            mime?.contains("gif", ignoreCase = true) == true -> "gif"
            mime?.contains("webp", ignoreCase = true) == true -> "webp"
            mime != null && (mime.contains("jpeg", ignoreCase = true) || mime.contains("jpg", ignoreCase = true)) -> "jpg"
            else -> "png"
        }
        // The name is the current time in milliseconds, written in base 36.
        val fileName = "stk_${System.currentTimeMillis().toString(36)}.$ext"
        val target = File(dir, fileName)
        // If the resolver returns no stream, nothing is written but the name is still returned.
        model.application.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(target).use { output -> input.copyTo(output) }
        }
        fileName
    }.getOrNull()
}
