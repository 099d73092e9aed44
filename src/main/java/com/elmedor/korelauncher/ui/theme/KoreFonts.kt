package com.elmedor.korelauncher.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.elmedor.korelauncher.data.settings.FontChoice
import java.io.File

/**
 * Kore font story.
 *
 * Maps each curated [FontChoice] to its [FontFamily], plus a user-import
 * slot. The IMPORTED slot loads a TTF/OTF file from a path through
 * [FontFamily] via [Font]. If the path is blank, the file is missing or it
 * fails to decode, we *fall back to Inter* so the UI never goes blank.
 */
object KoreFonts {
    fun familyFor(
        choice: FontChoice,
        importedPath: String?,
    ): FontFamily =
        when (choice) {
            FontChoice.PANCHANG -> panchangFamily
            FontChoice.INTER -> interFamily
            FontChoice.MANROPE -> manropeFamily
            FontChoice.LORA -> loraFamily
            FontChoice.SPACE_GROTESK -> spaceGroteskFamily
            FontChoice.NUNITO -> nunitoFamily
            FontChoice.IMPORTED -> importedFamily(importedPath) ?: interFamily
        }

    /**
     * Returns null for a null or blank path or a missing file, leaving the fallback to callers.
     */
    fun importedFamily(path: String?): FontFamily? {
        if (path.isNullOrBlank()) return null
        val file = File(path)
        if (!file.exists()) return null
        // An exception while building the Font or FontFamily becomes null instead of escaping to
        // the caller.
        return runCatching {
            FontFamily(Font(file))
        }.getOrNull()
    }
}
