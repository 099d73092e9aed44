package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.notif.NotifItem
import com.elmedor.korelauncher.notif.NotificationBadges
import com.elmedor.korelauncher.ui.theme.KoreTheme

@Composable
private fun DialogField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    imeAction: ImeAction,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(colors.surfaceVariant)
            .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceMd),
        contentAlignment = Alignment.CenterStart,
    ) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = KoreTheme.typography.body.copy(color = colors.onSurface),
            keyboardOptions = KeyboardOptions(imeAction = imeAction),
            singleLine = true,
            cursorBrush = SolidColor(colors.accent),
        )
        // Placeholder drawn over the field while it is empty.
        if (value.isEmpty()) {
            Text(
                text = hint,
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.body,
            )
        }
    }
}

@Composable
fun NotificationSummaryCard(
    // Optional overrides. When null (the default), falls through to the live
    // notification listener state.
    unreadTotal: Int? = null,
    unreadApps: Int? = null,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val context = LocalContext.current
    val active by NotificationBadges.active.collectAsState()
    val count = unreadTotal ?: active.size
    val appsCount = unreadApps ?: active.asSequence().map { it.packageName }.distinct().count()
    val granted = NotificationBadges.isAccessGranted(context)
    var showSheet by remember { mutableStateOf(false) }
    if (showSheet) {
        val onOpen = remember(context) {
            { n: NotifItem ->
                if (NotificationBadges.open(context, n)) showSheet = false
            }
        }
        val onDismiss = remember { { showSheet = false } }
        NotificationsSheet(active, onOpen, onDismiss)
    }
    DashboardCard {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.height(44.dp).clickable { showSheet = true },
        ) {
            // Live LED ring + bell glyph
            NotifLed(
                unreadTotal = count,
                unreadApps = appsCount,
                accentColor = colors.accent,
                bgColor = colors.background,
                // Match the digit color to whatever shows inside (onAccent over the
                // bright/solid fills, onSurface over the inert/no-context fill)
                // so the LED number is readable in every state.
                textColor = when {
                    !granted -> colors.onSurface
                    count > 0 -> colors.onAccent
                    else -> colors.onSurface
                },
                size = 44.dp,
            )
            Column(modifier = Modifier.weight(1f).padding(start = dimens.spaceMd)) {
                Text(
                    text = "Notificaciones",
                    style = KoreTheme.typography.title.copy(fontSize = 15.sp),
                    color = colors.onSurface,
                )
                Text(
                    text = when {
                        !granted -> "Habilitar acceso a notificaciones"
                        count == 0 && com.elmedor.korelauncher.util.Prefs.notificationDotMode(context) ->
                            "LED verde: el sistema está vigilando"
                        count == 0 -> "Vigilando en segundo plano"
                        count == 1 -> "1 nueva en $appsCount app"
                        appsCount == 1 -> "$count nuevas en 1 app"
                        else -> "$count nuevas en $appsCount apps"
                    },
                    style = KoreTheme.typography.bodyMuted.copy(fontSize = 12.sp),
                    color = if (count > 0) colors.onSurface else colors.onSurfaceMuted,
                    modifier = Modifier.padding(top = 2.dp)
                            .semantics { liveRegion = if (count > 0) LiveRegionMode.Polite else LiveRegionMode.None },
                )
            }
            Icon(
                imageVector = Icons.Outlined.KeyboardArrowDown,
                contentDescription = "Abrir notificaciones",
                tint = colors.onSurfaceMuted,
                modifier = Modifier.size(24.dp),
            )
        }
    }
}
