package com.elmedor.korelauncher.ui.home

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.notif.NotifItem
import com.elmedor.korelauncher.notif.NotificationBadges
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.BellRinging

@Composable fun NotificationSummaryCard(
    notificationCount: Int? = null,
    appBadgeCount: Int? = null,
) {
    val context = LocalContext.current
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val notificationsEnabled = NotificationBadges.isAccessGranted(context)
    val notifications by NotificationBadges.active.collectAsState()
    var showNotificationSheet by rememberSaveable { mutableStateOf(false) }
    // A supplied count wins over the list size, so the text can differ from what the click opens.
    val unread = notificationCount ?: notifications.size
    // A supplied count wins over the derived one. Apps are counted as distinct packages, so three
    // notifications from two packages give 2.
    val apps = appBadgeCount ?: notifications.map { it.packageName }.distinct().size

    DashboardCard {
        // Opens a single notification directly, lists several in a sheet, or asks for listener access.
        val onClick: () -> Unit = remember(notificationsEnabled, notifications, context) {
            {
                if (notificationsEnabled) {
                    when (notifications.size) {
                        // With no notifications the click does nothing.
                        0 -> Unit
                        1 -> NotificationBadges.open(context, notifications.first())
                        else -> showNotificationSheet = true
                    }
                } else {
                    // startActivity throws if no activity handles the settings action; the failure
                    // is swallowed and the click does nothing.
                    runCatching {
                        // The new-task flag lets this start from a context that is not an
                        // Activity.
                        context.startActivity(
                            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        )
                    }
                }
            }
        }
        // Null for zero or several notifications, so the count text is used in those cases.
        val singleNotification = notifications.singleOrNull()
        val title = if (!notificationsEnabled) {
            stringResource(R.string.settings_badges_grant)
        } else {
            // A blank title falls back to the count text rather than showing an empty line.
            singleNotification?.title?.takeIf { it.isNotBlank() }
                ?: stringResource(R.string.dash_summary_unread, unread)
        }
        val subtitle = if (!notificationsEnabled) {
            stringResource(R.string.perm_notif_summary)
        } else {
            // A blank body falls back to the app count.
            singleNotification?.text?.takeIf { it.isNotBlank() }
                ?: stringResource(R.string.dash_summary_apps, apps)
        }

        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimens.radiusMd))
                .clickable(onClick = onClick),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(dimens.radiusMd))
                    .background(colors.accent.copy(alpha = 0.18f)),
                contentAlignment = Alignment.Center,
            ) {
                // No content description is given, so accessibility services skip the icon and use
                // the card's text.
                Icon(
                    TablerIcons.BellRinging,
                    null,
                    Modifier.size(26.dp),
                    tint = colors.accent,
                )
            }
            Column(
                Modifier
                    .weight(1f)
                    .padding(start = dimens.spaceMd),
            ) {
                Text(
                    stringResource(R.string.dash_summary),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.caption,
                )
                Text(
                    title,
                    color = colors.onSurface,
                    style = KoreTheme.typography.title,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    subtitle,
                    color = colors.accent,
                    style = KoreTheme.typography.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
    // The size check keeps the sheet hidden once the list drops to one entry or none. The saved
    // flag is not cleared here, so the sheet shows again if the list grows past one while the flag
    // is still true.
    if (showNotificationSheet && notifications.size > 1) {
        NotificationsSheet(
            items = notifications,
            onOpen = { NotificationBadges.open(context, it) },
            onDismiss = { showNotificationSheet = false },
        )
    }
}

/**
 * ModalBottomSheet needs the Material 3 experimental opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable private fun NotificationsSheet(
    items: List<NotifItem>,
    onOpen: (NotifItem) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = colors.surface) {
        LazyColumn(
            Modifier
                .fillMaxWidth()
                .padding(
                    start = dimens.spaceLg,
                    end = dimens.spaceLg,
                    bottom = dimens.spaceLg,
                ),
        ) {
            item {
                Text(
                    stringResource(R.string.dash_summary),
                    color = colors.onSurface,
                    style = KoreTheme.typography.titleLarge,
                    modifier = Modifier.padding(bottom = dimens.spaceSm),
                )
            }
            itemsIndexed(
                items = items,
                key = { _, item -> "${item.packageName}:${item.notificationKey}" },
            ) { index, item ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(dimens.rowHeightLg)
                        .clickable { onOpen(item) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            item.title,
                            color = colors.onSurface,
                            style = KoreTheme.typography.body,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            item.text,
                            color = colors.onSurfaceMuted,
                            style = KoreTheme.typography.caption,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // Dividers go only between rows, none after the last.
                if (index < items.lastIndex) HorizontalDivider(color = colors.outline)
            }
        }
    }
}
