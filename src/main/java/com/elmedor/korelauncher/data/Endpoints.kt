package com.elmedor.korelauncher.data

import android.content.Context

/**
 * Base URLs of the web APIs the launcher calls. Each defaults to the real host; a developer can
 * point one at a stand-in on this machine (see stubs/) by saving another base URL here, so that
 * no run or test has to reach the real host.
 */
object Endpoints {
    private const val PREFS = "kore_endpoints"

    /** Key of the weather API's base URL (Open-Meteo). */
    const val WEATHER = "weather_base_url"

    /** Key of the assistant API's base URL (Groq's OpenAI-compatible API). */
    const val ASSISTANT = "assistant_base_url"

    private val defaults = mapOf(
        WEATHER to "https://api.open-meteo.com",
        ASSISTANT to "https://api.groq.com",
    )

    /** The saved base URL for [key], or the real host's; never ends in '/'. */
    fun baseUrl(context: Context, key: String): String =
        (prefs(context).getString(key, null)?.takeIf { it.isNotBlank() } ?: defaults.getValue(key)).trimEnd('/')

    /** Points [key] at [url]; null goes back to the real host. */
    fun setBaseUrl(context: Context, key: String, url: String?) {
        prefs(context).edit().apply { if (url.isNullOrBlank()) remove(key) else putString(key, url) }.apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
