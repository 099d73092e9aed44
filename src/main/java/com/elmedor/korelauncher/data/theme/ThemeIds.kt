package com.elmedor.korelauncher.data.theme

import androidx.compose.ui.graphics.toArgb
import com.elmedor.korelauncher.data.settings.AccentChoice
import org.json.JSONArray

/**
 * A fresh id for a Theme Studio document, page or element, e.g. "page_lx3k9a_4f2". The time part
 * keeps ids in creation order; the random tail keeps two made in the same millisecond apart.
 */
fun newId(prefix: String): String =
    "${prefix}_${System.currentTimeMillis().toString(36)}_${(0 until 36 * 36 * 36).random().toString(36)}"

/** The accent's light colour as "#RRGGBB", the form theme files and imported-theme rows carry. */
fun AccentChoice.toHex(): String = "#%06X".format(light.toArgb() and 0xFFFFFF)

/** The strings of a JSON array in order; null or non-string entries are skipped. */
fun JSONArray?.stringList(): List<String> = if (this == null) emptyList() else
    (0 until length()).mapNotNull { opt(it) as? String }

/** The numbers of a JSON array as Longs in order; null or non-numeric entries are skipped. */
fun JSONArray?.longList(): List<Long> = if (this == null) emptyList() else
    (0 until length()).mapNotNull { (opt(it) as? Number)?.toLong() }
