package com.elmedor.korelauncher.ui.settings

import android.content.Intent
import com.elmedor.korelauncher.io
import com.elmedor.korelauncher.KoreApp
import com.elmedor.korelauncher.MainActivity
import com.elmedor.korelauncher.data.settings.DrawerViewMode
import com.elmedor.korelauncher.ui.NAV_DRAWER
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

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
