package com.elmedor.korelauncher.data.settings

import android.content.Context
import android.content.res.Configuration

import java.util.Locale

/**
 * Applies the in-app language on top of a [Context]. The chosen language is stored via [persist]
 * and read back with [persistedTag].
 */
object LocaleHelper {
    private const val PREFS = "kore_locale"
    private const val KEY = "lang"

    /**
     * Returns [base] configured to render strings in [tag]. A blank tag, or a failure while
     * building the context, returns [base] unchanged.
     */
    fun localizedContext(
        base: Context,
        tag: String,
    ): Context {
        // Blank means follow the system locale, so no configuration copy is made.
        if (tag.isBlank()) return base
        // Any exception while building the context falls back to base instead of propagating.
        return runCatching {
            val locale = Locale.forLanguageTag(tag)
            // Copying the current configuration keeps every other field; only the locale is
            // replaced.
            val config = Configuration(base.resources.configuration)
            config.setLocale(locale)
            base.createConfigurationContext(config)
        }.getOrDefault(base)
    }

    /** Remembers the chosen language. */
    fun persist(
        context: Context,
        tag: String,
    ) {
        // apply() writes to disk asynchronously, but later reads in this process see the new tag
        // at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, tag).apply()
    }

    /** The persisted language tag, or blank to follow the system locale. */
    fun persistedTag(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "").orEmpty()

    /** Wraps [base] with the persisted in-app language (no-op when following the system). */
    fun wrap(base: Context): Context {
        val tag = persistedTag(base)
        return if (tag.isBlank()) base else localizedContext(base, tag)
    }
}
