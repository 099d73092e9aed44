package com.elmedor.korelauncher.data.theme

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ThemeStudioRepository(private val context: Context) {
    /**
     * These are getters, so each access rebuilds the File and recreates the directory if it is
     * missing.
     */
    private val assetsRoot: File get() = File(context.filesDir, "theme_assets").apply { mkdirs() }
    private val themesDir: File get() = File(context.filesDir, "imported_themes").apply { mkdirs() }

    // Copies content:// sources into app storage; other sources, or a failed copy, keep the original value.
    private fun persistSource(source: String, dir: File, name: String): String {
        if (source.isBlank() || source.startsWith("file://") || source.startsWith("builtin:")) return source
        if (!source.startsWith("content://")) return source
        return runCatching {
            val out = File(dir, "$name.asset")
            context.contentResolver.openInputStream(Uri.parse(source))!!.use { input -> out.outputStream().use { input.copyTo(it) } }
            "file://${out.absolutePath}"
        }.getOrDefault(source)
    }

    /**
     * Every character other than ASCII letters, digits, '_' and '-' becomes '_', and the result is
     * capped at 80 characters. For example, "my theme!" becomes "my_theme_".
     */
    private fun safeId(value: String): String =
        value.replace(Regex("[^A-Za-z0-9_-]"), "_").take(80).ifBlank { "studio_theme" }

    suspend fun load(id: String): ThemeDocument? = withContext(Dispatchers.IO) {
        val cleanId = id.removePrefix("imported:")
        val file = File(themesDir, "${safeId(cleanId)}.json")
        if (!file.exists()) return@withContext null
        // If the file can't be read, fromJson gets empty text instead of the exception being
        // thrown.
        ThemeDocument.fromJson(runCatching { file.readText() }.getOrDefault(""))
    }

    /** The document in [text], or null when it isn't a studio theme. */
    fun parse(text: String): ThemeDocument? = ThemeDocument.fromJson(text)

    suspend fun save(raw: ThemeDocument): ThemeDocument = withContext(Dispatchers.IO) {
        val doc = raw.normalized()
        val dir = File(assetsRoot, safeId(doc.id)).apply { mkdirs() }
        val bg = doc.background.copy(imageSource = persistSource(doc.background.imageSource, dir, "wallpaper"))
        val pages = doc.pages.map { page ->
            page.copy(elements = page.elements.map { el -> el.copy(imageSource = persistSource(el.imageSource, dir, "element_${safeId(el.id)}")) })
        }
        // Normalization runs again after the sources are swapped and the timestamp is set, so the
        // written JSON is in normalized form.
        val saved = doc.copy(updatedAt = System.currentTimeMillis(), background = bg, pages = pages).normalized()
        File(themesDir, "${safeId(saved.id)}.json").writeText(saved.toJson().toString())
        saved
    }
}
