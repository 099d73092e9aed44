/*
 * Binds a fixed NotifItem to onOpen, yielding a no-argument callback that forwards it.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.notif.NotifItem

internal class NotificationOpenAction(
  private val onOpen: (NotifItem) -> Unit,
  private val item: NotifItem
) : () -> Unit {
  override fun invoke() {
    onOpen.invoke(item)
  }
}
