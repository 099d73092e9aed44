package com.elmedor.korelauncher.data.intelligence

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Kore Pill sends the key the user saved; https is answered in-process, so no host is reached. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KorePillEngineTest {

    /** Answers every https request with a canned model reply and keeps the last request. */
    private class FakeHttps(url: URL) : HttpURLConnection(url) {
        val body = ByteArrayOutputStream()
        override fun connect() = Unit
        override fun disconnect() = Unit
        override fun usingProxy() = false
        override fun getOutputStream() = body.also { last = this }
        override fun getResponseCode() = 200
        override fun getInputStream() = ByteArrayInputStream(REPLY.toByteArray())
    }

    companion object {
        private const val REPLY =
            """{"choices":[{"message":{"content":"{\"action\":\"answer\",\"answer\":\"Hi there\"}"}}]}"""
        @Volatile private var last: FakeHttps? = null

        init {
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    override fun openConnection(u: URL): URLConnection =
                        if (u.host == "api.groq.com") FakeHttps(u) else throw IOException("no outside host in tests")
                }
            }
        }
    }

    @Test
    fun sendsTheSavedKey() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val reply = KorePillEngine.interpret(context, "hello", listOf("Mail"), "gsk_user_key")

        assertEquals(KorePillEngine.PillResult.Answer("Hi there"), reply)
        val request = last!!
        assertEquals("Bearer gsk_user_key", request.getRequestProperty("Authorization"))
        assertEquals("hello", org.json.JSONObject(request.body.toString()).getJSONArray("messages").getJSONObject(1).getString("content"))
    }
}
