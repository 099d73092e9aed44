package com.elmedor.korelauncher.data.intelligence

import android.content.Context
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.Endpoints
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * Kore Pill — launcher task assistant.
 *
 * Runs the query against a Groq chat model (llama-3.1-8b-instant) and parses
 * the natural-language → action JSON it returns.
 *
 * Failures of the model call end in a [PillResult.Error].
 * Conversation memory is kept in-session (small rolling buffer).
 */
object KorePillEngine {

    /** Path of the chat completions call under the assistant base URL ([Endpoints.ASSISTANT]). */
    private const val CHAT_PATH = "/openai/v1/chat/completions"
    private const val MODEL = "llama-3.1-8b-instant"
    private const val PREFS = "kore_pill_quota"
    const val DAILY_LIMIT = 20

    // --- Result sealed type ---
    sealed interface PillResult {
        /** Free-text answer from the model. */
        data class Answer(val text: String) : PillResult
        /** Reminder due at [triggerAtMs], with a confirmation [answer]. */
        data class Reminder(val text: String, val triggerAtMs: Long, val answer: String) : PillResult
        /** Open the app identified by [label]. */
        data class OpenApp(val label: String) : PillResult
        /** Any error worth displaying. */
        data class Error(val message: String) : PillResult
    }

    // --- Public entry ---
    /**
     * Interprets [query] with the model, sending [apiKey] (the key the user saved in settings,
     * `ai_api_key`) as the bearer token.
     */
    suspend fun interpret(context: Context, query: String, appLabels: List<String>, apiKey: String): PillResult {
        if (query.isBlank()) return PillResult.Error("Say or type something.")
        // The API refuses a call without a key, so none is made: the user is told to save one.
        if (apiKey.isBlank()) return PillResult.Error(context.getString(R.string.assistant_no_key))
        // Blank input and a missing key are rejected before the quota is touched, so they cost nothing.
        if (!consumeQuota(context)) return PillResult.Error("Daily limit reached (20/day).")
        // Bound the whole network call to 15 seconds.
        return withTimeoutOrNull(15_000) {
            // Both a null from callModel (any failure) and the 15 s timeout end in the same
            // message.
            withContext(Dispatchers.IO) {
                callModel(query.trim(), appLabels, apiKey, Endpoints.baseUrl(context, Endpoints.ASSISTANT) + CHAT_PATH)
            }
        } ?: PillResult.Error("Couldn't reach the assistant. Try again.")
    }

    fun remainingToday(context: Context): Int {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Whole days since the epoch in UTC, so the count resets at UTC midnight rather than local
        // midnight. For example, 90,000,000 ms / 86,400,000 = day 1.
        val day = System.currentTimeMillis() / (24 * 60 * 60 * 1000)
        val saved = if (p.getLong("day", -1L) == day) p.getInt("count", 0) else 0
        return (DAILY_LIMIT - saved).coerceAtLeast(0)
    }

    /** Clear the in-session conversation memory. */
    fun clearMemory() {
        // Uses the same lock that callModel holds while reading and trimming history.
        synchronized(history) { history.clear() }
    }

    // --- Internals ---

    private fun consumeQuota(context: Context): Boolean {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Serializes the read and increment so concurrent calls in this process cannot both take
        // the last slot.
        synchronized(this) {
            val day = System.currentTimeMillis() / (24 * 60 * 60 * 1000)
            val used = if (p.getLong("day", -1L) == day) p.getInt("count", 0) else 0
            // A slot is spent before the model call, so calls that later fail or time out still
            // count.
            if (used >= DAILY_LIMIT) return false
            p.edit().putLong("day", day).putInt("count", used + 1).apply()
            return true
        }
    }

    // Rolling buffer of the last few exchanges so follow-ups ("and tomorrow?") stay in context.
    private const val MAX_HISTORY = 8
    private val history = ArrayDeque<Pair<String, String>>() // role ("user"/"assistant") -> text

    private fun callModel(query: String, appLabels: List<String>, apiKey: String, endpoint: String): PillResult? {
        // Guarded on the whole call: any crash/network/parse issue returns null.
        // Side effect runs only on a fully-successful parse.
        return try {
            // Caps the installed-app list at 220 labels to limit prompt size.
            val appList = appLabels.take(220).joinToString(", ")
            val nowMs = System.currentTimeMillis()
            val nowText = SimpleDateFormat("EEE yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(Date(nowMs))
            val system = "You are Kore Pill, a fast on-device assistant inside an Android launcher. " +
                "Current local date-time is $nowText. " +
                "Use the prior conversation for context (follow-up questions refer to it). " +
                "Reply with ONLY compact minified JSON, no markdown, no prose. " +
                "Schema: {\"action\":\"open_app\"|\"reminder\"|\"answer\"," +
                "\"target\":string|null,\"reminder_text\":string|null," +
                "\"reminder_minutes_from_now\":number|null,\"answer\":string|null}. " +
                "- open_app: user wants to open/launch an app. Set target to the EXACT app name from this " +
                "installed list that best matches: $appList. " +
                "- reminder: user wants to be reminded/alerted. Compute reminder_minutes_from_now as a " +
                "positive integer of minutes from the current time (account for phrases like 'tomorrow 9pm' " +
                "and 'remind 10 minutes before'). Put a short label in reminder_text and a friendly confirmation " +
                "in answer. " +
                "- answer: otherwise give a concise (<=240 chars) helpful reply in answer. " +
                "Never include anything except the JSON object."

            // The system prompt carries the current time, so it is rebuilt on every call and never
            // stored in history.
            val messages = JSONArray().put(JSONObject().put("role", "system").put("content", system))
            synchronized(history) {
                for ((role, text) in history) {
                    messages.put(JSONObject().put("role", role).put("content", text))
                }
            }
            messages.put(JSONObject().put("role", "user").put("content", query))

            val body = JSONObject()
                .put("model", MODEL)
                .put("temperature", 0.2)
                .put("max_tokens", 260)
                .put("response_format", JSONObject().put("type", "json_object"))
                .put("messages", messages)

            val conn = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                // These socket timeouts bound the blocking I/O itself, because coroutine
                // cancellation does not interrupt HttpURLConnection reads.
                connectTimeout = 7000
                readTimeout = 12000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", "Bearer $apiKey")
            }
            val responseText = try {
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                // Any non-2xx status yields null without reading the error body.
                if (conn.responseCode !in 200..299) return null
                conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } finally {
                conn.disconnect()
            }

            val content = JSONObject(responseText)
                .getJSONArray("choices")
                .getJSONObject(0)
                .getJSONObject("message")
                .getString("content")
            // The model may wrap the JSON in prose, so only the outermost braces are parsed.
            val parsed = extractJsonObject(content) ?: return null

            val action = parsed.optString("action").lowercase(Locale.ROOT)
            // On Android, optString returns the literal "null" for a JSON null, so that string is
            // treated as absent along with blanks.
            val target = parsed.optString("target")
                .let { if (it.isBlank() || it == "null") null else it }
            val answer = parsed.optString("answer")
                .let { if (it.isBlank() || it == "null") null else it }
            val reminderText = parsed.optString("reminder_text")
                .let { if (it.isBlank() || it == "null") null else it }
            // NaN stands for a missing or non-numeric value. Fractional minutes are kept: 1.5
            // becomes 90,000 ms.
            val reminderMinutes = parsed.optDouble("reminder_minutes_from_now", Double.NaN)

            // Order matters. A valid reminder wins first, then open_app with a target, then any
            // answer, and finally a bare target even when the action disagrees.
            val result: PillResult = when {
                action == "reminder" && !reminderMinutes.isNaN() && reminderMinutes > 0 ->
                    PillResult.Reminder(
                        text = reminderText ?: query,
                        triggerAtMs = nowMs + (reminderMinutes * 60_000L).toLong(),
                        answer = answer ?: "Reminder set."
                    )
                action == "open_app" && target != null -> PillResult.OpenApp(target)
                answer != null -> PillResult.Answer(answer)
                target != null -> PillResult.OpenApp(target)
                else -> PillResult.Error("I didn't catch that.")
            }

            // Record the exchange into rolling memory for follow-ups.
            val assistantText = when (result) {
                is PillResult.Answer -> result.text
                is PillResult.OpenApp -> "Opened ${result.label}"
                is PillResult.Reminder -> result.answer
                is PillResult.Error -> ""
            }
            synchronized(history) {
                history.addLast("user" to query)
                history.addLast("assistant" to assistantText)
                // Entries are added in user/assistant pairs and the limit is even, so trimming
                // drops whole exchanges. At most 4 exchanges are kept.
                while (history.size > MAX_HISTORY) history.removeFirst()
            }
            result
        } catch (_: Throwable) {
            null // never crash — caller reports the failure
        }
    }

    /** Pull the outermost {...} block out of [text], ignoring anything before/after. */
    private fun extractJsonObject(text: String): JSONObject? {
        val start = text.indexOf('{')
        val end = text.lastIndexOf('}')
        // Rejects a missing '{' (start -1), a missing '}' (end -1), or a '}' that comes before the
        // first '{'. For "ok {} ." start is 3 and end is 4, which passes.
        if (start !in 0..(end - 1)) return null
        return try {
            JSONObject(text.substring(start, end + 1))
        } catch (_: Throwable) { null }
    }
}
