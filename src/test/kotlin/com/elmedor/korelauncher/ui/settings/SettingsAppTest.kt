package com.elmedor.korelauncher.ui.settings

import android.app.Activity
import android.content.Intent
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import java.io.ByteArrayOutputStream
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.installLauncherApp
import com.elmedor.korelauncher.resetViewModelFactory
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The launcher started in its settings, with the helpers the settings tests share. */
abstract class SettingsAppTest {
    @get:Rule val compose = createEmptyComposeRule()

    protected val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    protected val repo = SettingsRepository(context)

    protected fun stored(): LauncherSettings = io { repo.settings.first() }

    protected var controller: ActivityController<MainActivity>? = null

    /**
     * Ends the activity, and with it the view model's collectors: a collector left waiting on a
     * dead main looper would hold the process-wide store for the tests that follow.
     */
    @After
    fun finish() {
        controller?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the launcher as the settings shortcut does, past the first-start walk-through. */
    protected fun startInSettings(): ActivityController<MainActivity> {
        io { repo.setOnboardingComplete(true) }
        val intent = Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, MainActivity.NAV_SETTINGS)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also {
            controller = it
            compose.waitUntil(10_000) { has("Motion & effects") }
        }
    }

    /** Waits for the app list, which loads (icons and all) off the main thread after the start. */
    protected fun waitForApps() = compose.waitUntil(30_000) { (context as KoreApp).appRepository.apps.value.isNotEmpty() }

    protected fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    protected val app get() = context as KoreApp

    protected fun back() = controller!!.get().onBackPressedDispatcher.onBackPressed()

    /**
     * For a class that starts the app in each test: a view-model factory of its own, the disclosure
     * seen, and a home of its own, so the first start lays no app shelf.
     */
    protected fun startFreshOnOwnHome() {
        resetViewModelFactory()
        io {
            repo.setA11yDisclosureShown(true)
            app.homeRepository.resetLayout()
        }
    }

    protected fun open(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** Installs a launchable app [pkg] with activity "<pkg>.Main", as LauncherApps lists it. */
    protected fun install(pkg: String, label: String) = installLauncherApp(context, pkg, label)

    /** A document behind a content Uri, as the system picker hands one back: readable and writable. */
    protected fun document(name: String, text: String = ""): Uri {
        val uri = Uri.parse("content://docs/$name")
        val bytes = ByteArrayOutputStream().apply { write(text.toByteArray()) }
        shadowOf(context.contentResolver).registerOutputStream(uri, bytes)
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { bytes.toByteArray().inputStream() }
        return uri
    }

    /** Clicks the row [text], which starts the system picker, and answers the picker with [uri]. */
    protected fun pick(text: String, uri: Uri) {
        open(text)
        compose.waitForIdle()
        val activity = shadowOf(controller!!.get())
        val started = activity.nextStartedActivityForResult
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }
}
