/*
 * Checks that FeatureDiscoveryRepository persists its counters and dismissals. It opens the drawer
 * as often as the habit threshold, expects the drawer-habit signal, and asks SuggestionEngine
 * which feature to offer. After marking that feature shown and dismissed, a second repository over
 * the same context must read back the same counts, a retired feature and no pending signal.
 */
package com.elmedor.korelauncher.data.discovery

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Hint counters, the habit signal and dismissals are stored and read back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureDiscoveryRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun countersAndDismissalsPersist() = runBlocking {
        val repo = FeatureDiscoveryRepository(context)
        // The store is not cleared between runs, so the test resets it first.
        repo.resetAll()
        repeat(FeatureDiscoveryRepository.DRAWER_HABIT_THRESHOLD) { repo.recordDrawerOpen() }
        val signalled = repo.state.first()
        assertEquals(DiscoverySignal.DRAWER_OPENED_OFTEN, signalled.pendingSignal)

        // The 12th open offers the drawer sort hint first.
        val feature = SuggestionEngine.pick(signalled)!!.feature
        assertEquals(KoreFeature.DRAWER_SORT, feature)
        repo.markShown(feature)
        // Two shown marks for the same feature leave shownCount at 1.
        repo.markShown(feature)
        repo.markDismissed(feature)

        // A second repository reads what the first one stored.
        val state = FeatureDiscoveryRepository(context).state.first()
        assertEquals(signalled.drawerOpens, state.drawerOpens)
        assertEquals(1, state.shownCount)
        assertEquals(1, state.dismissStreak)
        assertTrue(state.isRetired(feature))
        // The signal is gone once its feature has been shown and dismissed.
        assertNull(state.pendingSignal)
    }
}
