package com.elmedor.korelauncher.ui

import android.util.Base64
import java.io.File
import org.json.JSONObject

// The DataStore files travel as the "settings"/"home" JSON instead, so they are never copied raw.
private const val DATASTORE_DIR = "datastore"

/**
 * Every file under [filesDir] (custom icons, fonts, backgrounds, …) as relative path → Base64
 * content, e.g. "fonts/custom_1.ttf".
 */
internal fun collectBackupFiles(filesDir: File): JSONObject = JSONObject().apply {
    filesDir.walkTopDown().filter { it.isFile }.forEach { file ->
        val path = file.relativeTo(filesDir).invariantSeparatorsPath
        if (path.startsWith("$DATASTORE_DIR/")) return@forEach
        put(path, Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
    }
}

/** Writes the files of a [collectBackupFiles] object back under [filesDir]. */
internal fun restoreBackupFiles(filesDir: File, files: JSONObject) {
    val root = filesDir.canonicalFile
    files.keys().forEach { path ->
        val target = File(root, path).canonicalFile
        // A path that leaves filesDir (e.g. "../x") is not written.
        if (!target.path.startsWith(root.path + File.separator)) return@forEach
        target.parentFile?.mkdirs()
        target.writeBytes(Base64.decode(files.getString(path), Base64.NO_WRAP))
    }
}

/**
 * Points the stored file paths of a backed-up store (entries `{"t": …, "v": …}`) from the backup
 * device's filesDir [from] to this device's [to], so restored files are found again.
 */
internal fun rewriteFileBase(blob: JSONObject?, from: String, to: String) {
    if (blob == null || from == to) return
    blob.keys().forEach { key ->
        val entry = blob.optJSONObject(key) ?: return@forEach
        val value = entry.opt("v") as? String ?: return@forEach
        if (from in value) entry.put("v", value.replace(from, to))
    }
}

/**
 * True when the restored settings name an image or video background whose file isn't on this
 * device (the backup was made without its files, or they weren't restored).
 */
internal fun isWallpaperMissing(settings: JSONObject?): Boolean {
    val type = settings?.optJSONObject("background_type")?.optString("v").orEmpty()
    val source = settings?.optJSONObject("background_source")?.optString("v").orEmpty()
    if (type != "IMAGE" && type != "VIDEO") return false
    if (!source.startsWith("file://")) return false
    return !File(source.removePrefix("file://")).exists()
}
