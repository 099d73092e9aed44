/*
 * Runs KorePillEngine against a local Python chat server started for each test. The server script
 * is launched on port 0, prints a line ending in its port, and the assistant endpoint is pointed
 * there; the engine's memory is cleared so tests do not share context. ask sends a query with the
 * app labels Mail and Maps and a key, and the tests check the open, reminder and answer results
 * and the no-key error path.
 */
package com.elmedor.korelauncher.data.intelligence

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.Endpoints
import com.elmedor.korelauncher.data.intelligence.KorePillEngine.PillResult
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Kore Pill against the chat stand-in (stubs/chat_server.py), with the key the user saved. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KorePillEngineTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var stub: Process

    @Before
    fun startStub() {
        // Port 0 lets the server pick a free port, so tests never clash on a fixed one.
        stub = ProcessBuilder("python3", File("stubs/chat_server.py").absolutePath, "0").start()
        // Blocks until the server prints its first line, then takes the last space-separated word
        // as the port.
        val port = stub.inputStream.bufferedReader().readLine().substringAfterLast(' ')
        Endpoints.setBaseUrl(context, Endpoints.ASSISTANT, "http://127.0.0.1:$port")
        KorePillEngine.clearMemory()
    }

    @After
    fun stopStub() = stub.destroy()

    private fun ask(query: String, key: String = "gsk_user_key") =
        runBlocking { KorePillEngine.interpret(context, query, listOf("Mail", "Maps"), key) }

    @Test
    fun opensRemindsAndAnswers() {
        // The app name comes back as spelled in the list passed to ask.
        assertEquals(PillResult.OpenApp("Maps"), ask("open maps please"))
        val before = System.currentTimeMillis()
        val reminder = ask("remind me to call Ada in 10 minutes") as PillResult.Reminder
        assertEquals("call Ada", reminder.text)
        // Ten minutes is 600000 ms; the range allows one second either way, plus five seconds for
        // the request itself.
        assertTrue(reminder.triggerAtMs - before in 599_000L..601_000L + 5_000L)
        assertEquals(PillResult.Answer("2 + 3 = 5"), ask("what is 2 + 3"))
    }

    @Test
    fun withoutAKeyItSaysSoAndSpendsNothing() {
        // A blank key counts as no key: the engine returns the localized error at once.
        assertEquals(PillResult.Error(context.getString(R.string.assistant_no_key)), ask("open mail", key = " "))
        // Nothing was spent on the missing key.
        assertEquals(KorePillEngine.DAILY_LIMIT, KorePillEngine.remainingToday(context))
    }
}
