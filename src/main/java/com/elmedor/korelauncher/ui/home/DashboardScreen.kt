package com.elmedor.korelauncher.ui.home

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.ui.components.KoreDialogFrame
import com.elmedor.korelauncher.ui.components.KorePrimaryButton
import com.elmedor.korelauncher.ui.components.KoreSecondaryButton
import com.elmedor.korelauncher.ui.components.KoreTextInput
import com.elmedor.korelauncher.ui.theme.KoreTheme
import java.time.Instant
import java.time.ZoneId
import java.util.Calendar

@Composable
private fun AddCountdownDialog(onDismiss: () -> Unit, onConfirm: (String, Long) -> Unit) {
    val colors = KoreTheme.colors; val dimens = KoreTheme.dimens; val context = LocalContext.current
    // The target defaults to one week from now.
    var name by remember { mutableStateOf("") }; var target by remember { mutableStateOf(System.currentTimeMillis() + 7L * 86_400_000L) }
    KoreDialogFrame(onDismiss = onDismiss) {
        Text("Add Countdown", style = KoreTheme.typography.title, color = colors.onSurface); Spacer(Modifier.height(10.dp))
        KoreTextInput(label = "Event Name", value = name, onValueChange = { name = it }, placeholder = "Trip to Japan"); Spacer(Modifier.height(10.dp))
        // Picking a date replaces the target with local midnight of that day, with milliseconds
        // cleared, so a picked target carries no time of day. The untouched default keeps the
        // current time. Calendar and DatePicker both count months from zero, so they pass through
        // unchanged. minDate blocks past days.
        KorePrimaryButton(text = "Pick Target Date", fullWidth = true, onClick = {
            val cal = Calendar.getInstance().apply { timeInMillis = target }
            DatePickerDialog(context, { _, y, m, d -> Calendar.getInstance().apply { set(y, m, d, 0, 0, 0); set(Calendar.MILLISECOND, 0); target = timeInMillis } }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).apply { datePicker.minDate = System.currentTimeMillis(); show() }
        })
        // The date and the day count both use the device's time zone, matching the local midnight
        // the picker stores.
        Spacer(Modifier.height(10.dp)); Text("Selected: ${Instant.ofEpochMilli(target).atZone(ZoneId.systemDefault()).toLocalDate().toString()}  •  ${daysUntil(Instant.ofEpochMilli(target).atZone(ZoneId.systemDefault()).toLocalDate())} days", style = KoreTheme.typography.caption, color = colors.onSurfaceMuted)
        // Add stays disabled while the name is blank. The name is trimmed before it is passed on.
        Spacer(Modifier.height(dimens.spaceMd)); Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd)) { KoreSecondaryButton(text = "Cancel", onClick = onDismiss, modifier = Modifier.weight(1f)); KorePrimaryButton(text = "Add", enabled = name.isNotBlank(), onClick = { onConfirm(name.trim(), target) }, modifier = Modifier.weight(1f)) }
    }
}
