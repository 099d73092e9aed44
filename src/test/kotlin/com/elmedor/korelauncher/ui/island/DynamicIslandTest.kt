/*
 * Tests of the DynamicIsland composable and of islandViewFor, the function that chooses which view
 * the island shows. The first test hosts the island in a bare ComponentActivity under a plain
 * Application, feeds it signals through a shared flow, and advances the Compose clock to see a
 * short-lived event give way to the lasting torch state. The second test calls islandViewFor
 * directly with chosen inputs to fix which view wins.
 */
package com.elmedor.korelauncher.ui.island

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.elmedor.korelauncher.data.island.IslandSignal
import com.elmedor.korelauncher.data.island.RingerMode
import com.elmedor.korelauncher.data.settings.IslandAnimation
import com.elmedor.korelauncher.notif.NowPlaying
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicIslandTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun aSignalShowsForAMomentThenTheTorchStateReturns() {
        // The extra buffer lets both tryEmit calls succeed at once, without suspending, while the
        // island collects them.
        val signals = MutableSharedFlow<IslandSignal>(extraBufferCapacity = 4)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { DynamicIsland(signals = signals, animation = IslandAnimation.SNAPPY, preview = true) }

        signals.tryEmit(IslandSignal.Torch(true))
        // The ringer signal comes after the torch, so it is the event on display.
        signals.tryEmit(IslandSignal.Ringer(RingerMode.SILENT))
        compose.waitForIdle()
        compose.onNodeWithText("Silent mode").assertExists()

        // After 3.5 seconds of Compose time the ringer event must be gone and the earlier torch
        // state shown again.
        compose.mainClock.advanceTimeBy(3_500)
        compose.onNodeWithText("Silent mode").assertDoesNotExist()
        compose.onNodeWithText("Torch").assertExists()
    }

    @Test
    fun viewPriority() {
        val np = NowPlaying("Song", "Artist", "com.example.music", isPlaying = true)
        val unplugged = IslandSignal.Charging(false, 40)
        // A charging signal shows Charging with its level, even while music plays. An unplugged
        // signal shows a plain Event.
        assertEquals(IslandView.Charging(80), islandViewFor(false, IslandSignal.Charging(true, 80), true, np, false))
        assertEquals(IslandView.Event(unplugged), islandViewFor(false, unplugged, false, null, false))
        // With the first flag set, Assistant wins over both a signal and playing music.
        assertEquals(IslandView.Assistant, islandViewFor(true, unplugged, true, np, true))
        // Without a signal, the last flag picks expanded or compact music. With no music either,
        // the island is Compact.
        assertEquals(IslandView.MusicExpanded(np), islandViewFor(false, null, false, np, true))
        assertEquals(IslandView.MusicCompact(np), islandViewFor(false, null, false, np, false))
        assertEquals(IslandView.Compact, islandViewFor(false, null, false, null, true))
    }
}
