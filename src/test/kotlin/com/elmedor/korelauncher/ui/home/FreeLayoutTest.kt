package com.elmedor.korelauncher.ui.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.FreePage
import com.elmedor.korelauncher.data.discovery.KoreFeature
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.resetViewModelFactory
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The free layout from the app's start: the page editor's "Free layout" editor and the overlay. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class FreeLayoutTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<KoreApp>()
    private val mail = "com.x.mail/com.x.mail.Main"

    @Before
    fun setUp() = io {
        resetViewModelFactory()
        installLauncherApp(app, "com.x.mail", "Mail")
        SettingsRepository(app).run { setOnboardingComplete(true); setA11yDisclosureShown(true) }
        app.featureDiscoveryRepository.markDiscovered(KoreFeature.HOME_LAYOUT)
        app.homeRepository.pin(mail, 4, 6)
        Unit
    }

    /** Starts the app and opens the free editor from the page editor. */
    private fun startInTheEditor(): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitUntil(30_000) { compose.onAllNodesWithContentDescription("Mail icon").fetchSemanticsNodes().isNotEmpty() }
        compose.onRoot().performTouchInput { longClick(center) }
        compose.onNodeWithText("Free layout").performScrollTo().performClick()
        return activity
    }

    private fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) = compose.waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun freePage(): FreePage? = runBlocking {
        val pageId = app.homeRepository.layout.first().pages.first().id
        app.freeLayoutRepository.pages.first()[pageId]
    }

    /** The editor's toolbar buttons left to right, Done left out: the photo picker first, the trash last. */
    private fun tools(): List<Rect> {
        val done = compose.onNodeWithText("Done").fetchSemanticsNode().boundsInRoot
        return compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().map { it.boundsInRoot }
            .filter { it != done && abs(it.center.y - done.center.y) < 1f }
            .sortedBy { it.left }
    }

    @Test
    fun anIconDraggedInTheEditorIsStoredAndDrawnThereByTheOverlay() {
        startInTheEditor()
        val onGrid = compose.onAllNodesWithContentDescription("Mail icon")[0].getBoundsInRoot()
        compose.onAllNodesWithContentDescription("Mail icon").onLast()
            .performTouchInput { swipe(center, center + Offset(0f, 600f), 400) }
        waitUntil { freePage()?.transforms?.get(mail) != null }
        compose.onNodeWithText("Done").performClick()
        // The grid leaves the placed app to the overlay, which draws it where it was dropped.
        val placed = compose.onNodeWithContentDescription("Mail icon").getBoundsInRoot()
        assertTrue(placed.top > onGrid.top + 100.dp)
    }

    @Test
    fun afterTurningOneIconTheRotateHandleTurnsTheNextSelectedOne() {
        val notes = "com.x.notes/com.x.notes.Main"
        io { installLauncherApp(app, "com.x.notes", "Notes"); app.homeRepository.pin(notes, 4, 6) }
        startInTheEditor()
        // Notes is turned first, so the handle's gesture is already running when Mail is selected.
        listOf("Notes", "Mail").forEach { name ->
            // The toolbar covers the top row's icons, so the editor copy is selected by its label.
            compose.onAllNodesWithText(name).onLast().performTouchInput { click(center) }
            // The handle has no semantics: it sits 28dp above the 72dp box the icon and label centre in.
            val icon = compose.onAllNodesWithContentDescription("$name icon").onLast().getBoundsInRoot()
            val label = compose.onAllNodesWithText(name).onLast().getBoundsInRoot()
            compose.onRoot().performTouchInput {
                val handle = Offset((icon.left + icon.right).toPx() / 2, ((icon.top + label.bottom) / 2 - 64.dp).toPx())
                swipe(handle, handle + Offset(200f, 0f), 400)
            }
        }
        // Both handles moved alike, so each icon ends up turned by its own drag alone.
        waitUntil {
            val turns = freePage()?.transforms.orEmpty()
            turns[mail]?.rotation.let { it != null && it > 0f && it == turns[notes]?.rotation }
        }
    }

    @Test
    fun aPickedStickerIsSavedToTheLayoutAndRemovedWithTheTrash() {
        val activity = startInTheEditor()
        compose.onRoot().performTouchInput { click(tools().first().center) }
        val picked = File(app.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitUntil { freePage()?.stickers.orEmpty().isNotEmpty() }
        val sticker = freePage()!!.stickers.single()
        assertArrayEquals(picked.readBytes(), File(app.filesDir, "stickers/${sticker.file}").readBytes())
        // A new sticker sits at the centre of the page, where a tap selects it for the trash.
        val pager = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
            .fetchSemanticsNode().boundsInRoot
        compose.onRoot().performTouchInput { click(pager.center) }
        compose.onRoot().performTouchInput { click(tools().last().center) }
        waitUntil { freePage()?.stickers?.isEmpty() == true }
    }
}
