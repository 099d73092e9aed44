/*
 * Checks the three smaller stores against the same process-wide DataStores that the app uses,
 * clearing each one first. The free layout store keeps per-page transforms and stickers, the
 * dashboard store keeps tasks, and the countdown store keeps labelled dates; each test writes
 * through its repository and reads back with first().
 */
package com.elmedor.korelauncher.data

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The stores beside HomeRepository read back what they write. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeStoresTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun clear() = runBlocking<Unit> {
        // All three stores are cleared before every test, because the DataStores live as long as
        // the process.
        context.freeLayoutDataStore.edit { it.clear() }
        context.dashboardDataStore.edit { it.clear() }
        context.countdownDataStore.edit { it.clear() }
    }

    @Test
    fun freeLayoutTransformsAndStickers() = runBlocking {
        val repo = FreeLayoutRepository(context)
        repo.setTransform("p1", "a/A", FreeTransform(0.25f, 0.5f, 15f, 1.5f, 2f))
        repo.addSticker("p1", FreeSticker("s1", "/stk_1.png", 0.1f, 0.2f))
        // An update with the same sticker id replaces the earlier sticker instead of adding a
        // second one.
        repo.updateSticker("p1", FreeSticker("s1", "/stk_1.png", 0.3f, 0.4f, scale = 2f))
        var page = repo.pages.first().getValue("p1")
        assertEquals(FreeTransform(0.25f, 0.5f, 15f, 1.5f, 2f), page.transforms["a/A"])
        assertEquals(listOf(FreeSticker("s1", "/stk_1.png", 0.3f, 0.4f, scale = 2f)), page.stickers)
        repo.clearTransform("p1", "a/A")
        repo.removeSticker("p1", "s1")
        // Once the page holds nothing it may be absent from the map, so an empty FreePage stands
        // in for the check.
        page = repo.pages.first()["p1"] ?: FreePage()
        assertTrue(page.transforms.isEmpty() && page.stickers.isEmpty())
    }

    @Test
    fun dashboardTasksAndCountdowns() = runBlocking {
        val tasks = DashboardRepository(context)
        tasks.addTask("Later", 2_000L)
        Thread.sleep(5) // task ids are creation milliseconds
        tasks.addTask("Sooner", 1_000L)
        val read = tasks.tasks.first()
        // Tasks read back ordered by their time value, not by creation: the one at 1000 comes
        // before the one at 2000.
        assertEquals(listOf("Sooner", "Later"), read.map { it.title })
        tasks.removeTask(read.first().id)
        assertEquals(listOf("Later"), tasks.tasks.first().map { it.title })

        val countdowns = CountdownRepository(context)
        countdowns.add("Trip", 5_000L)
        val trip = countdowns.countdowns.first().single()
        assertEquals("Trip" to 5_000L, trip.label to trip.dateMillis)
        countdowns.remove(trip.id)
        assertTrue(countdowns.countdowns.first().isEmpty())
    }
}
