/*
 * Runs MainActivity under Robolectric to check three native home widgets: music playback, the
 * expressive notes widget and search. Rule order matters. freshHome, at order 0, resets the view
 * model factory, finishes onboarding and empties the layout before the Compose rule, at order 1,
 * starts. Store writes go through write, which runs them on the IO dispatcher while it keeps
 * idling the main looper, so any part of a write that waits on the main thread still runs. Each
 * test adds one widget, starts the activity, waits for the widget's text, interacts with it, and
 * checks a shadow service or shared preferences.
 */
package com.elmedor.korelauncher.ui.home

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.resetViewModelFactory
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.notif.KoreNotificationListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/** The music, notes and search widgets on the home from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeMusicWidgetsTest {
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()

    /** Settings and an empty home, written before the compose rule starts. */
    @get:Rule(order = 0) val freshHome = object : ExternalResource() {
        // Runs inside the rule chain, so it finishes before any test body or Compose setup.
        override fun before() {
            resetViewModelFactory()
            write {
                SettingsRepository(app).setOnboardingComplete(true)
                app.homeRepository.resetLayout()
            }
        }
    }

    /**
     * Order 1 puts this rule after freshHome, so the rule never sees the state from before the
     * reset.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /** Runs a store write off the main thread while the main looper keeps turning. */
    private fun write(block: suspend () -> Unit) {
        // Polls every 5 ms until the job ends; a write that never completes keeps the loop
        // spinning.
        val job = CoroutineScope(Dispatchers.IO).launch { block() }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private var controller: ActivityController<MainActivity>? = null

    private fun start(): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controller = it }.get()
    }

    /** A view model left alive would hold the stores the next test's setup writes. */
    @After
    fun finish() {
        // Destroying the activity clears its view model, which would otherwise keep holding the
        // stores.
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A substring match finds the text even when it is part of a longer label, such as a title
     * shown with its artist.
     */
    private fun waitForText(text: String) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun theMusicWidgetShowsThePlayingTrackAndItsPlayButtonStartsIt() {
        // Lists the launcher's listener as an enabled notification listener, which access to other
        // apps' media sessions requires.
        Settings.Secure.putString(
            app.contentResolver,
            "enabled_notification_listeners",
            ComponentName(app, KoreNotificationListener::class.java).flattenToString(),
        )
        // Builds the controller from a real session's token, then fills in its package, metadata
        // and state through its shadow.
        val controller = MediaController(app, MediaSession(app, "player").sessionToken)
        shadowOf(controller).setPackageName("com.example.player")
        shadowOf(controller).setMetadata(
            MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Night Drive")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "The Kores")
                .build(),
        )
        shadowOf(controller).setPlaybackState(
            // A player that declares no actions takes media keys, which reach it through the audio service.
            PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1f).build(),
        )
        // Registered with the session manager, the controller is returned as an active session.
        shadowOf(app.getSystemService(MediaSessionManager::class.java)).addController(controller)
        // Adds the music widget; the numbers are the repository call's own placement arguments.
        write { app.homeRepository.addNativeWidget("music", 2, 2, 4, 6, 0, 6) }
        val activity = start()
        waitForText("Night Drive")
        // Picks the clickable node inside the widget that shows the title, which is the play
        // control.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText("Night Drive", substring = true))).performClick()
        // The widget sends the key through its own context's audio service, the activity's.
        val keys = shadowOf(activity.getSystemService(AudioManager::class.java)).dispatchedMediaKeyEvents
        // Only the key codes are compared, so the actions of the two events are not checked.
        assertEquals(listOf(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY), keys.map { it.keyCode })
    }

    @Test
    fun theExpressiveNotesWidgetKeepsTheNoteTypedIn() {
        write { app.homeRepository.addNativeWidget("notes_expressive", 2, 2, 4, 6, 0, 6) }
        start()
        waitForText(app.getString(R.string.nw_notes_hint))
        // The widget has only one editable field, so the match on the set-text action finds it.
        compose.onNode(hasSetTextAction()).performTextInput("Call the vet")
        // Lets the save that was posted to the main thread run before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle()
        val prefs = app.getSharedPreferences("native_widget_notes", Context.MODE_PRIVATE)
        assertEquals("Call the vet", prefs.getString("note", null))
    }

    @Test
    fun theSearchWidgetOpensTheLaunchersSearch() {
        write { app.homeRepository.addNativeWidget("search", 4, 1, 4, 6, 0, 6) }
        start()
        waitForText(app.getString(R.string.nw_search_hint))
        compose.onNodeWithText(app.getString(R.string.nw_search_hint)).performClick()
        // Passes once the drawer's search hint shows, which means the tap opened the launcher's
        // search.
        waitForText(app.getString(R.string.drawer_search_hint))
    }
}
