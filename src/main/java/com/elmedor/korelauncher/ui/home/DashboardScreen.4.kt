package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme

// Content of the add-task dialog: the task field, hour and minute fields side by side,
// and the close and save actions.
@Composable
private fun addTaskDialogContent(
    dimens: KoreDimens,
    colors: KoreColors,
    task: String,
    hour: String,
    minute: String,
    onTaskChange: (String) -> Unit,
    onHourChange: (String) -> Unit,
    onMinuteChange: (String) -> Unit,
    onClose: () -> Unit,
    onSave: (text: String, remindAtMillis: Long) -> Unit,
) {
    // koreGlass comes before padding, so the glass fills the whole dialog and only the content is
    // inset.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .koreGlass(RoundedCornerShape(dimens.radiusXl), tintAlpha = 0.5f)
            .padding(dimens.spaceXl),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.dashboard_add_task),
            style = KoreTheme.typography.titleLarge,
            color = colors.onSurface,
            modifier = Modifier.padding(bottom = dimens.spaceLg),
        )

        // Next moves focus on to the hour field. The minute field uses Done because it is the last
        // input.
        DialogField(
            value = task,
            onValueChange = onTaskChange,
            hint = stringResource(R.string.dashboard_task_hint),
            imeAction = ImeAction.Next,
        )

        Spacer(modifier = Modifier.size(dimens.spaceMd))

        Row(
            horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
            verticalAlignment = Alignment.Top,
        ) {
            // Both time boxes use weight 1, so they split the row width equally after the spacing.
            // The weight is set on the Box because it must be applied in the Row's scope.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                DialogField(
                    value = hour,
                    onValueChange = onHourChange,
                    hint = stringResource(R.string.dashboard_task_hour),
                    imeAction = ImeAction.Next,
                )
            }
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                DialogField(
                    value = minute,
                    onValueChange = onMinuteChange,
                    hint = stringResource(R.string.dashboard_task_minute),
                    imeAction = ImeAction.Done,
                )
            }
        }

        Spacer(modifier = Modifier.size(dimens.spaceXl))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // clip comes before clickable so the press ripple stays inside the rounded shape.
            // padding comes after so the padded area is part of the touch target.
            Text(
                text = stringResource(R.string.action_close),
                style = KoreTheme.typography.label,
                color = colors.onSurfaceMuted,
                modifier = Modifier
                    .clip(RoundedCornerShape(dimens.radiusMd))
                    .clickable(onClick = onClose)
                    .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceSm),
            )
            Spacer(modifier = Modifier.size(dimens.spaceMd))
            Text(
                text = stringResource(R.string.dashboard_save_task),
                style = KoreTheme.typography.label,
                color = colors.accent,
                modifier = Modifier
                    .clip(RoundedCornerShape(dimens.radiusMd))
                    .clickable {
                        // Blank or non-numeric hour and minute text becomes null through
                        // toIntOrNull instead of throwing. The task text is passed exactly as
                        // typed, with no trimming or emptiness check here.
                        onSave(
                            task,
                            remindAtMillis(hour.toIntOrNull(), minute.toIntOrNull()),
                        )
                    }
                    .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceSm),
            )
        }
    }
}
