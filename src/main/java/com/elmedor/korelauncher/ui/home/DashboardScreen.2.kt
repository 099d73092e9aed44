/*
 * Renders the form of a dialog for adding a countdown, with the entered label and chosen date held
 * in two MutableState objects owned by the caller. The label field writes through
 * setCountdownLabel and reads through countdownLabel. The date row hands the context and dateState
 * to pickCountdownDate, and its text is reformatted from countdownDate when that value changes.
 * Nothing is stored here: save passes the trimmed label and date to onSave, and close only calls
 * onDismiss.
 */
package com.elmedor.korelauncher.ui.home

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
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
import compose.icons.TablerIcons
import compose.icons.tablericons.Calendar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Body of the add-countdown dialog: a label field, a row that opens the date picker,
 * and close/save actions. Saving is ignored while the label is blank.
 */
@Composable
private fun AddCountdownDialogContent(
    dimens: KoreDimens,
    colors: KoreColors,
    context: Context,
    labelState: MutableState<String>,
    dateState: MutableState<Long>,
    onDismiss: () -> Unit,
    onSave: (String, Long) -> Unit,
) {
    // The clip and the glass effect use the same radiusXl shape so the tint follows the rounded
    // corners, and padding comes last so the content sits inside the glass.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.radiusXl))
            .koreGlass(shape = RoundedCornerShape(dimens.radiusXl), tintAlpha = 0.5f)
            .padding(dimens.spaceXl),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            stringResource(R.string.dash_add_countdown),
            style = KoreTheme.typography.titleLarge,
            color = colors.onSurface,
            modifier = Modifier.padding(bottom = dimens.spaceLg),
        )
        DialogField(
            value = countdownLabel(labelState),
            onValueChange = remember { { value: String -> setCountdownLabel(labelState, value) } },
            placeholder = stringResource(R.string.dash_countdown_label_hint),
            imeAction = ImeAction.Done,
        )
        Spacer(modifier = Modifier.size(dimens.spaceMd))
        // The clip comes before the background so the fill gets rounded corners, and also before
        // the clickable added below so its ripple is clipped to that shape.
        val pickerBase = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(colors.surfaceVariant)
        // The lambda is rebuilt only when context changes. The dateState it captures is the one
        // passed when it was built.
        val openDatePicker = remember(context) { { pickCountdownDate(context, dateState) } }
        // The padding follows clickable, so the padded area around the icon and text is also
        // tappable.
        Row(
            pickerBase
                .clickable(onClick = openDatePicker)
                .padding(dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Icon(
                TablerIcons.Calendar,
                contentDescription = null,
                tint = colors.accent,
                modifier = Modifier.size(dimens.iconSize),
            )
            Text(
                text = remember(countdownDate(dateState)) {
                    SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault())
                        .format(Date(countdownDate(dateState)))
                },
                color = colors.onSurface,
                style = KoreTheme.typography.body,
                modifier = Modifier.padding(start = dimens.spaceMd),
            )
        }
        Spacer(modifier = Modifier.size(dimens.spaceXl))
        // Arrangement.End pushes both actions to the row's trailing edge, with close before save.
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.End,
        ) {
            Text(
                stringResource(R.string.action_close),
                style = KoreTheme.typography.label,
                color = colors.onSurfaceMuted,
                modifier = Modifier
                    .clip(RoundedCornerShape(dimens.radiusMd))
                    .clickable(onClick = onDismiss)
                    .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceSm),
            )
            Spacer(modifier = Modifier.size(dimens.spaceMd))
            // The label is read when the button is tapped, not when it is composed. A label of
            // only spaces is ignored, and a label like "  Trip " is saved as "Trip".
            Text(
                stringResource(R.string.dashboard_save_task),
                style = KoreTheme.typography.label,
                color = colors.accent,
                modifier = Modifier
                    .clip(RoundedCornerShape(dimens.radiusMd))
                    .clickable(onClick = remember(onSave) {
                        { if (countdownLabel(labelState).isNotBlank()) onSave(countdownLabel(labelState).trim(), countdownDate(dateState)) }
                    })
                    .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceSm),
            )
        }
    }
}
