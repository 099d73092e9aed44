/*
 * Checks SearchEngine's unified results. Recent searches are recorded and read back; a search for
 * a label returns app matches, the recent query, and Play Store and web entries at the end;
 * arithmetic and unit conversion come back as a Calculation first in the list.
 */
package com.elmedor.korelauncher.data.search

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.data.AppInfo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Unified search: apps, calculator, unit conversion and remembered queries. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchEngineTest {
    private val engine = SearchEngine(ApplicationProvider.getApplicationContext<Application>())
    /**
     * Each app is built from its label, a package and an activity name derived from that label.
     */
    private val apps = listOf("Mail", "Gmail", "Camera").map { AppInfo(it, "p.$it", "p.$it.Main", null) }

    @Test
    fun searchReturnsEachKindAndRemembersQueries() = runBlocking {
        // Recent searches persist between runs, so the list is emptied first.
        engine.clearRecent()
        engine.recordSearch("mail to bob")
        engine.recordSearch(" x ")
        engine.recordSearch("Mail to Bob")
        val recents = engine.recentSearches.first()
        // The two queries differing only in case become one entry, written as last recorded; the
        // padded single letter is not kept.
        assertEquals(listOf("Mail to Bob"), recents)

        val mail = engine.search("mail", apps, recents)
        // Label-prefix matches come before other matches; the recent query is offered too.
        assertEquals(listOf("Mail", "Gmail"), mail.filterIsInstance<SearchResult.App>().map { it.app.label })
        assertTrue(SearchResult.Recent("Mail to Bob") in mail)
        // The Play Store and web entries are the last two results.
        assertTrue(mail.takeLast(2) == listOf(SearchResult.PlayStore("mail"), SearchResult.Web("mail")))

        val calc = engine.search("12*3+4", apps, recents).first() as SearchResult.Calculation
        assertEquals("40", calc.result)
        val km = engine.search("5 km to m", apps, recents).first() as SearchResult.Calculation
        // Only the leading digits are checked, so a unit suffix or other formatting after 5000
        // still passes.
        assertTrue(km.result, km.result.startsWith("5000"))
    }

    @Test
    fun largeProductIsShownInFull() = runBlocking {
        val calc = engine.search("12345678*87654321", apps, emptyList()).first() as SearchResult.Calculation
        // The product, 1082152022374638, must appear in plain digits and not in exponent form.
        assertEquals("1082152022374638", calc.result)
    }
}
