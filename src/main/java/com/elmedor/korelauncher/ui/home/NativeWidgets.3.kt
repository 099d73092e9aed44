/*
 * Draws the content of the static calendar widget preview: the weekday over today's day of the
 * month and a "no events today" message. It picks a stacked column or a divided row depending on
 * the space it is given. The card's BoxWithConstraints supplies the size limits, and a local
 * composable lambda reads them to build one of the two layouts.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens

/**
 * The calendar preview card's content in the card's [box]: [title] (the weekday) over [value] (the
 * day of month). When forceRow is true, the row layout is always used whatever the size; when
 * false, the measured constraints decide.
 */
@Composable
internal fun nativeCalendarStaticPreviewBox(
    forceRow: Boolean,
    dimens: KoreDimens,
    colors: KoreColors,
    title: String,
    value: String,
    box: BoxWithConstraintsScope,
) {
    with(box) {
        // Because the lambda is declared inside the BoxWithConstraints scope, maxWidth and
        // maxHeight are in reach. The column is chosen if either limit is small: a 300 by 80 dp
        // space gets the column, since 80 is under 100.
        val content: @Composable () -> Unit = {
            if (!forceRow && (maxWidth < 250.dp || maxHeight < 100.dp)) {
                // Narrow or short, unless a row is forced: stacked column without a divider.
                Column(modifier = Modifier.fillMaxSize()) {
                    Text(
                        title,
                        color = colors.danger,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(value, color = colors.onBackground, fontSize = 30.sp, fontWeight = FontWeight.Bold)
                    // The weighted spacer takes all leftover height, which pins the empty-state
                    // line to the bottom edge.
                    Spacer(Modifier.weight(1f))
                    Text(
                        stringResource(R.string.nw_no_events_today),
                        color = colors.onSurfaceMuted,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            } else {
                // Wide: big date + subtle vertical divider + empty state.
                Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.fillMaxHeight(), verticalArrangement = Arrangement.Center) {
                        Text(
                            title,
                            color = colors.danger,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                        )
                        // The day number is larger here than in the column layout (44 sp against
                        // 30 sp) because the row has more room.
                        Text(value, color = colors.onBackground, fontSize = 44.sp, fontWeight = FontWeight.Bold)
                    }
                    // The divider is 1 dp wide and 78 percent of the row height, with spaceMd of
                    // padding on each side.
                    Box(
                        modifier = Modifier
                            .padding(horizontal = dimens.spaceMd)
                            .width(1.dp)
                            .fillMaxHeight(0.78f)
                            .background(colors.onSurfaceMuted.copy(alpha = 0.22f)),
                    )
                    // The weight gives this column whatever width is left after the date column
                    // and divider are measured, so the message shrinks before the date does.
                    Column(modifier = Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.Center) {
                        Text(
                            stringResource(R.string.nw_today),
                            color = colors.danger,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // The message may wrap to two lines here, while the column layout allows
                        // one.
                        Text(
                            stringResource(R.string.nw_no_events_today),
                            color = colors.onSurfaceMuted,
                            fontSize = 13.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
        // The lambda runs exactly once, inside the constraints scope.
        content()
    }
}
