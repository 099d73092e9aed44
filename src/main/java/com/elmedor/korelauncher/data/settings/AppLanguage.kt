package com.elmedor.korelauncher.data.settings

/**
 * A selectable language. [tag] is a language tag (empty string = follow the system).
 * [nativeName] is the language's name in its own language. [englishName] is its English name.
 */
data class AppLanguage(val tag: String, val nativeName: String, val englishName: String)
