package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.DashboardTask
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Trash
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
private fun StatCard(
    icon: ImageVector,
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val spacing = KoreTheme.dimens

    // The glass is applied before the padding, so the tinted surface also covers the padded area.
    Column(
        modifier = modifier
            .koreGlass(
                shape = RoundedCornerShape(spacing.radiusLg),
                tintAlpha = 0.22f,
            )
            .padding(spacing.spaceLg),
    ) {
        // The icon is decorative, since the value and label texts carry the meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = colors.accent,
            modifier = Modifier.size(spacing.iconSize),
        )
        Spacer(modifier = Modifier.size(spacing.spaceSm))
        Text(
            text = value,
            style = KoreTheme.typography.titleLarge,
            color = colors.onSurface,
        )
        Text(
            text = label,
            style = KoreTheme.typography.caption,
            color = colors.onSurfaceMuted,
        )
    }
}

@Composable
private fun TaskRow(
    task: DashboardTask,
    onRemove: () -> Unit,
) {
    val colors = KoreTheme.colors
    val spacing = KoreTheme.dimens
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = spacing.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the text all leftover width, so the trash icon stays at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = task.title,
                style = KoreTheme.typography.body,
                color = colors.onSurface,
            )
            // A task without a time shows only its title.
            task.timeMillis?.let { millis ->
                val formatted = remember(millis) {
                    // The formatted string is recomputed only when millis changes. "EEE, h:mm a"
                    // gives, for example, "Tue, 3:05 PM" in an English locale.
                    SimpleDateFormat("EEE, h:mm a", Locale.getDefault()).format(Date(millis))
                }
                Text(
                    text = formatted,
                    style = KoreTheme.typography.caption,
                    color = colors.onSurfaceMuted,
                )
            }
        }
        // Clipping before clickable keeps the touch ripple inside the rounded corners. The
        // description is the only spoken label for this remove control.
        Icon(
            imageVector = TablerIcons.Trash,
            contentDescription = stringResource(R.string.dashboard_remove_task),
            tint = colors.onSurfaceMuted,
            modifier = Modifier
                .size(spacing.iconSize)
                .clip(RoundedCornerShape(spacing.radiusSm))
                .clickable(onClick = onRemove),
        )
    }
}
