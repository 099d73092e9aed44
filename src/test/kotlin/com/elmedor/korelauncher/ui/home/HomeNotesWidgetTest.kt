/*
 * Checks that a note saved in the notes widget survives the destruction of the activity and the
 * start of a new one. setUp finishes onboarding and adds the notes widget before any activity
 * starts. The test types and saves a note, destroys the first activity, resets the view model
 * factory so the second activity builds its state afresh, and waits for the note text again.
 */
package com.elmedor.korelauncher.ui.home

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.resetViewModelFactory
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The notes widget on the home: a note typed into it is there again when the app starts anew. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class HomeNotesWidgetTest {
    /**
     * The rule is empty because Robolectric starts each activity, which lets the one test attach
     * two of them in turn.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()

    @Before
    fun setUp() = runBlocking {
        SettingsRepository(app).run { setOnboardingComplete(true); setA11yDisclosureShown(true) }
        // Adds the notes widget directly through the repository; the numbers are that call's
        // placement arguments.
        app.homeRepository.addNativeWidget("notes", 2, 2, 4, 6, 0, 6)
        // The block ends in Unit so setUp returns void, as JUnit requires.
        Unit
    }

    /**
     * Returns the controller so the test can drive the first activity's lifecycle itself.
     */
    private fun start() = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java),
    ).setup()

    /**
     * Idles the main looper on every poll, for up to 10 seconds.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun aNoteTypedIntoTheNotesWidgetIsKeptAfterTheAppRestarts() {
        val first = start()
        waitForText("No notes yet")
        // Tapping the empty state opens the editor that holds the text field.
        compose.onNodeWithText("No notes yet").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Buy milk")
        compose.onNodeWithText("Save").performClick()
        waitForText("Buy milk")
        // There is no @After here, so the test tears down the first activity itself before
        // starting the second.
        first.pause().stop().destroy()
        // A new activity gets a new view model from the default factory.
        resetViewModelFactory()
        start()
        // The note can come back only from storage, since the new activity has a new view model.
        waitForText("Buy milk")
    }
}
