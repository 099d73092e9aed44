/*
 * A built-in widget placed on a home cell: the shared widget data and the clock settings are
 * provided here (the home provides the clock settings), then the type is drawn by its renderer. NativeWidgetView (NativeWidgets.9.kt)
 * routes all catalog types but stays out of the build until every renderer it names compiles, so
 * this routes the ones that do; the page editor offers only these.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import com.elmedor.korelauncher.ui.home.widgets.LocalKoreWidgetData
import com.elmedor.korelauncher.ui.home.widgets.rememberKoreWidgetData

/** The built-in widget types a home cell can draw, in the order the page editor lists them. */
internal val homeNativeWidgetTypes = listOf("clock", "weather", "notes")

/** Draws the built-in widget [type] with the device data the widget faces share. */
@Composable
internal fun NativeWidgetCell(type: String, modifier: Modifier = Modifier) {
    CompositionLocalProvider(LocalKoreWidgetData provides rememberKoreWidgetData()) {
        when (type) {
            "clock" -> NativeClockWidget(modifier)
            "weather" -> NativeWeatherWidget(modifier)
            "notes" -> NativeNotesWidget(modifier)
            else -> Box(modifier)
        }
    }
}
