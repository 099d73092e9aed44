package com.elmedor.korelauncher.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.Process
import android.os.UserHandle
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.settings.AccentChoice
import com.elmedor.korelauncher.data.settings.DrawerViewMode
import com.elmedor.korelauncher.data.settings.FontChoice
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.ui.NAV_DRAWER
import java.io.ByteArrayOutputStream
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.settings.SettingsRepository
import com.elmedor.korelauncher.data.settings.ThemeMode
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * A setting changes what home and the drawer show. In a class of its own: a launcher started
 * earlier in the same process leaves the next one's home without its app labels under Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsHomeDrawerTest : SettingsAppTest() {
    @Test
    fun homeAndDrawerShowWhatTheirSectionsSet() {
        install("com.x.mail", "Mail")
        io { (context as KoreApp).homeRepository.pin("com.x.mail/com.x.mail.Main", 4, 6) }
        io { repo.setShowLabels(true) }
        val controller = startInSettings()
        val back = controller.get().onBackPressedDispatcher
        val nav = { to: String -> controller.newIntent(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_NAV, to)) }
        waitForApps()
        // Home draws the app with its label until the setting turns labels off.
        back.onBackPressed()
        compose.waitUntil(5_000) { has("Mail") }
        nav(MainActivity.NAV_SETTINGS)
        open("Home screen")
        open("Show labels")
        compose.waitUntil(5_000) { !stored().showLabels }
        back.onBackPressed()
        open("App drawer")
        open("List")
        compose.waitUntil(5_000) { stored().drawerViewMode == DrawerViewMode.LIST }
        back.onBackPressed()
        compose.waitUntil(5_000) { has("Motion & effects") }
        back.onBackPressed()
        // Home draws the app without its label; the drawer's list shows labels whatever that setting.
        compose.waitUntil(5_000) { !has("Motion & effects") && !has("Mail") }
        nav(NAV_DRAWER)
        compose.waitUntil(5_000) { has("Mail") }
    }
}
