/*
 * Draws one row of a lazy list of calendar events: a small round dot, the event title cut to one
 * line, and a day-and-time or all-day label in the accent color. The class is a composable
 * function taking the lazy item scope and an index, so it can serve as a lazy list's item content;
 * it reads the event at that index from the list it was given.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.CalendarEvent
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private class CalendarEventItem(
    private val items: List<CalendarEvent>,
    private val accentColor: Color,
    private val dimens: KoreDimens
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be inside the list's bounds, or this throws IndexOutOfBoundsException;
        // the scope argument is not read.
        val item = items[index]
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(7.dp)
                        .clip(CircleShape)
                        .background(
                            when {
                                // A color of 0 is treated as unset and falls back to the accent;
                                // any other value is read as an ARGB int.
                                item.color != 0 -> Color(item.color)
                                else -> accentColor
                            }
                        )
                )
                Text(
                    modifier = Modifier
                        .padding(start = dimens.spaceSm)
                        .weight(1f),
                    text = item.title,
                    color = Color.White,
                    style = KoreTheme.typography.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                val dateText = when {
                    item.allDay -> stringResource(R.string.setup_all_day)
                    else -> remember(item.begin) {
                        SimpleDateFormat("EEE h:mm a", Locale.getDefault()).format(Date(item.begin))
                    }
                }
                Text(
                    text = dateText,
                    color = accentColor,
                    style = KoreTheme.typography.caption
                )
            }
    }
}
