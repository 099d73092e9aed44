package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Which apps a layout style shows: the curated ones (or all), in the drawer's order, up to the count. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeLayoutRulesTest {
    private fun app(name: String) = AppInfo(
        packageName = "com.x.$name",
        activityName = "com.x.$name.Main",
        label = name,
        icon = null,
    )

    private val all = listOf(app("a"), app("b"), app("c"), app("d"))

    @Test
    fun curatedAppsKeepTheListOrderAndTheLimitCuts() {
        val curated = setOf(all[3].key, all[1].key, "gone/gone.Main")
        // Unknown keys are ignored and the order is the list's, not the curated set's.
        assertEquals(listOf("b", "d"), koreLayoutApps(all, curated, null).map { it.label })
        assertEquals(listOf("b"), koreLayoutApps(all, curated, 1).map { it.label })
        // No curated apps means every app; no limit means all of them.
        assertEquals(4, koreLayoutApps(all, emptySet(), null).size)
        assertEquals(listOf("a", "b"), koreLayoutApps(all, emptySet(), 2).map { it.label })
    }
}
