package com.elmedor.korelauncher.data.settings

/** The languages Kore can be shown in. */
object AppLanguages {
    /**
     * The first entry is a synthetic "follow the system" sentinel (empty tag) — it is not an
     * actual locale.
     */
    val all: List<AppLanguage> = listOf(
        AppLanguage("", "System default", "System default"),
        AppLanguage("en", "English", "English"),
        AppLanguage("es", "Español", "Spanish"),
        AppLanguage("fr", "Français", "French"),
        AppLanguage("de", "Deutsch", "German"),
        AppLanguage("hi", "हिन्दी", "Hindi"),
        AppLanguage("ar", "العربية", "Arabic"),
        AppLanguage("zh", "中文", "Chinese"),
        AppLanguage("pt", "Português", "Portuguese"),
        AppLanguage("tr", "Türkçe", "Turkish"),
        AppLanguage("in", "Bahasa Indonesia", "Indonesian"),
        AppLanguage("ja", "日本語", "Japanese"),
        AppLanguage("uk", "Українська", "Ukrainian"),
    )

    /** Native name for a tag, or the system-default entry's name if the tag isn't listed. */
    fun nativeNameFor(tag: String): String = all.firstOrNull { it.tag == tag }?.nativeName ?: all.first().nativeName
}
