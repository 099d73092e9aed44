/*
 * Two private dashboard composables: a labelled toggle row, and a countdown card that reads the
 * theme's colors and dimensions and passes them, with the list, callbacks and current time, to a
 * content composable inside a dashboard card.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.elmedor.korelauncher.data.Countdown
import com.elmedor.korelauncher.ui.settings.KoreToggle
import com.elmedor.korelauncher.ui.theme.KoreTheme
import java.util.Date

@Composable
private fun CardToggleRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens

    Row(
        modifier              = Modifier.fillMaxWidth().padding(vertical = dimens.spaceSm),
        verticalAlignment     = Alignment.CenterVertically
    ) {
        // Weight 1f gives the label all the width the toggle leaves, so the toggle sits at the
        // row's end.
        Text(
            text     = label,
            style    = KoreTheme.typography.body,
            color    = colors.onSurface,
            modifier = Modifier.weight(1f)
        )
        KoreToggle(checked = checked, onCheckedChange = onCheckedChange)
    }
}

@Composable
private fun CountdownCard(countdowns: List<Countdown>, now: Date, onAdd: () -> Unit, onRemove: (String) -> Unit) {
    val colors  = KoreTheme.colors
    val dimens  = KoreTheme.dimens

    DashboardCard {
        // Passes the DashboardCard lambda's receiver as this, so the content can use that scope.
        CountdownCardContent(countdowns, dimens, colors, onAdd, onRemove, now, this)
    }
}
