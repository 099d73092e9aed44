/*
 * Rebuilds per-package counts and a newest-first item list from all active notifications on
 * connect and whenever one is posted or removed, then passes both to NotificationBadges.update.
 * Ongoing notifications are dropped. A group summary is skipped when a child from the same package
 * and group is also present, so a group is not counted twice. On disconnect it informs
 * NotificationBadges and asks it to rebind.
 */
package com.elmedor.korelauncher.notif

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

/**
 * Reads the active system notifications to feed the badge counts and item list.
 * It does not post, modify, or cancel anything.
 */
class KoreNotificationListener : NotificationListenerService() {

    override fun onListenerConnected() {
        NotificationBadges.onListenerConnected()
        refresh()
    }

    override fun onListenerDisconnected() {
        NotificationBadges.onListenerDisconnected()
        NotificationBadges.requestRebind(this)
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) = refresh()
    override fun onNotificationRemoved(sbn: StatusBarNotification?) = refresh()

    private fun isActionableCandidate(sbn: StatusBarNotification): Boolean {
        sbn.notification ?: return false
        return !sbn.isOngoing
    }

    private fun isGroupSummary(sbn: StatusBarNotification): Boolean {
        val notification = sbn.notification ?: return false
        return notification.flags and Notification.FLAG_GROUP_SUMMARY != 0
    }

    private fun refresh() {
        // If reading the active list fails or yields null, nothing is updated and the previous
        // counts stay in place.
        val active = runCatching { activeNotifications }.getOrNull() ?: return

        val actionable = active.filter(::isActionableCandidate)
        // Collects the groups that have at least one non-summary member. For example, a summary
        // plus two messages in group g of pkg gives (pkg, g), so the summary is skipped and pkg
        // counts 2.
        val groupsWithChildren = actionable
            .asSequence()
            .filterNot(::isGroupSummary)
            .map { it.packageName to it.groupKey }
            .toSet()

        val counts = HashMap<String, Int>()
        val items = ArrayList<NotifItem>()

        actionable.forEach { sbn ->
            if (isGroupSummary(sbn) && sbn.packageName to sbn.groupKey in groupsWithChildren) {
                return@forEach
            }
            counts[sbn.packageName] = (counts[sbn.packageName] ?: 0) + 1
            items += sbn.toItem()
        }

        if (items.size > 1) items.sortByDescending(NotifItem::postTime)
        NotificationBadges.update(counts, items)
    }

    private fun StatusBarNotification.toItem(): NotifItem {
        val n = notification
        val extras = n?.extras
        // The title prefers the conversation title, then the title, then the sub text, and is an
        // empty string when none is present.
        val title = (extras?.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE)
            ?: extras?.getCharSequence(Notification.EXTRA_TITLE)
            ?: extras?.getCharSequence(Notification.EXTRA_SUB_TEXT))?.toString().orEmpty()
        val text = (extras?.getCharSequence(Notification.EXTRA_BIG_TEXT)
            ?: extras?.getCharSequence(Notification.EXTRA_TEXT)
            ?: extras?.getCharSequence(Notification.EXTRA_SUMMARY_TEXT))?.toString().orEmpty()
        // Prefer the tap intent, falling back to the full-screen intent. May be null.
        val intent = n?.contentIntent ?: n?.fullScreenIntent
        return NotifItem(key, packageName, title, text, postTime, intent)
    }
}
