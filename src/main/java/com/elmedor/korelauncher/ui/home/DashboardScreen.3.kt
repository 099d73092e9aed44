/*
 * Lets the user pick a countdown day in a platform date dialog, and hosts the add-task dialog.
 * pickCountdownDate opens the dialog on the day held in the stored millisecond value. The dialog
 * callback passes the picked year, month and day to onCountdownDatePicked, which turns them into a
 * timestamp and writes it back to the same state. AddTaskDialog keeps title, duration and deadline
 * text in remembered states and passes them, with both callbacks, into the shared dialog frame.
 */
package com.elmedor.korelauncher.ui.home

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.elmedor.korelauncher.ui.components.KoreDialogFrame
import com.elmedor.korelauncher.ui.theme.KoreTheme
import java.util.Calendar

/** Shows a date picker for the countdown; the chosen day is stored at 09:00. */
private fun pickCountdownDate(context: Context, durationState: androidx.compose.runtime.MutableState<Long>) {
    // Starting from the stored value makes the dialog open on the day chosen before; Calendar
    // months are zero-based, which is what DatePickerDialog takes and returns.
    val cal = Calendar.getInstance().apply { timeInMillis = readCountdownState(durationState) }
    DatePickerDialog(
        context,
        { picker, year, month, day ->
            onCountdownDatePicked(durationState, picker, year, month, day)
        },
        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
    ).show()
}

/**
 * Stores the picked day at 09:00:00.000 local time.
 */
internal fun onCountdownDatePicked(
    durationState: androidx.compose.runtime.MutableState<Long>,
    @Suppress("UNUSED_PARAMETER") picker: DatePicker,
    year: Int, month: Int, day: Int
) {
    // getInstance uses the default time zone, so the same picked day gives different millisecond
    // values in different zones. set leaves milliseconds alone, so they are zeroed separately;
    // this makes repeated picks of one day store equal values.
    val cal = Calendar.getInstance().apply {
        set(year, month, day, 9, 0, 0)
        set(Calendar.MILLISECOND, 0)
    }
    writeCountdownState(durationState, cal.timeInMillis)
}

@Composable private fun AddTaskDialog(onDismiss: () -> Unit, onConfirm: (String, Long) -> Unit) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // remember keeps these texts across recompositions for as long as the dialog stays composed;
    // each starts empty.
    val titleState = remember { mutableStateOf("") }
    val durationState = remember { mutableStateOf("") }
    val deadlineState = remember { mutableStateOf("") }
    KoreDialogFrame(onDismiss = onDismiss) { addTaskDialogContent(dimens, colors, titleState, durationState, deadlineState, onDismiss, onConfirm) }
}
