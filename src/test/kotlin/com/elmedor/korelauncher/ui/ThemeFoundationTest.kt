/*
 * Checks two theme building blocks apart from the launcher: which font family KoreFonts.familyFor
 * returns, and that a tap on a SettingsRow reaches the KoreToggle in its trailing slot. The plain
 * Application config keeps the app's own application class out of these tests. The toggle test
 * hosts its content in a bare ComponentActivity and reads it through the empty Compose rule.
 */
package com.elmedor.korelauncher.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import com.elmedor.korelauncher.data.settings.FontChoice
import com.elmedor.korelauncher.ui.settings.KoreToggle
import com.elmedor.korelauncher.ui.settings.SettingsCard
import com.elmedor.korelauncher.ui.settings.SettingsRow
import com.elmedor.korelauncher.ui.theme.KoreDarkColors
import com.elmedor.korelauncher.ui.theme.KoreFonts
import com.elmedor.korelauncher.ui.theme.KoreTheme
import com.elmedor.korelauncher.ui.theme.interFamily
import com.elmedor.korelauncher.ui.theme.loraFamily
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThemeFoundationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** The chosen font reaches the typography; a missing imported file falls back to Inter. */
    @Test
    fun fontChoiceResolvesFamily() {
        // assertSame requires the exact shared family object, not just an equal one.
        assertSame(loraFamily, KoreFonts.familyFor(FontChoice.LORA, null))
        // A path to a file that doesn't exist and a blank path both yield interFamily.
        assertSame(interFamily, KoreFonts.familyFor(FontChoice.IMPORTED, "/no/such/font.ttf"))
        assertSame(interFamily, KoreFonts.familyFor(FontChoice.IMPORTED, " "))
    }

    /** A tap anywhere on a settings row flips its toggle and writes the new value. */
    @Test
    fun rowTapFlipsToggle() {
        // Collects every value passed to onCheckedChange, in order.
        val written = mutableListOf<Boolean>()
        // Built directly: the manifest doesn't list ComponentActivity, so it can't be started by intent.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            KoreTheme(colors = KoreDarkColors) {
                // The state is held by remember inside the content, so each flip recomposes the
                // toggle.
                var on by remember { mutableStateOf(false) }
                SettingsCard {
                    SettingsRow(title = "Wi-Fi", trailing = {
                        KoreToggle(checked = on, onCheckedChange = { on = it; written += it })
                    })
                }
            }
        }
        compose.onNode(isToggleable()).assertIsOff()
        // The click lands on the title text rather than the toggle, so the toggle turning on shows
        // the row passes its tap along.
        compose.onNodeWithText("Wi-Fi").performClick()
        compose.onNode(isToggleable()).assertIsOn()
        // A direct click on the toggle turns it off again.
        compose.onNode(isToggleable()).performClick()
        compose.onNode(isToggleable()).assertIsOff()
        // Exactly two entries means each tap wrote once; a row tap that also reached the toggle
        // twice would add an entry.
        assertEquals(listOf(true, false), written)
    }
}
