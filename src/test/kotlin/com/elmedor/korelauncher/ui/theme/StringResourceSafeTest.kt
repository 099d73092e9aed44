/*
 * Checks that stringResourceSafe, called during composition, returns the text for a real id and an
 * empty string, with no exception, for an id that has no resource. It runs under a plain
 * Application rather than the app's own class.
 */
package com.elmedor.korelauncher.ui.theme

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.elmedor.korelauncher.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StringResourceSafeTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun anIdWithoutAResourceGivesAnEmptyString() {
        val got = mutableListOf<String>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            got += stringResourceSafe(R.string.cd_back)
            got += stringResourceSafe(0x7f11ffff)
        }
        compose.waitForIdle()
        // Only the first two entries are checked, because recomposition can append further pairs.
        assertEquals(listOf("Back", ""), got.take(2))
    }
}
