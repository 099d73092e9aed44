/*
 * Handles a long-press drag on one dock item. The long press records the item's index and shows a
 * preview. Dragging sideways moves the item through the shared order list one slot width at a
 * time. On release, the handler reports the new order, or acts as a long click if the item never
 * moved. The dragIndex, dragDx and moved states carry the drag between callbacks and are reset to
 * -1, 0 and false on end or cancel.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.LayoutCoordinates
import com.elmedor.korelauncher.data.AppInfo
import kotlin.math.abs
import kotlin.math.roundToInt

internal class HomeDockDragHandler(
  private val index: Int,
  private val haptics: HapticFeedback,
  private val onAppLongPressPreview: (AppInfo, Offset) -> Unit,
  private val app: AppInfo,
  private val dragIndex: MutableState<Int>,
  private val dragDx: MutableState<Float>,
  private val moved: MutableState<Boolean>,
  private val coords: MutableState<LayoutCoordinates?>,
  private val onReorder: (List<DockItem>) -> Unit,
  private val order: SnapshotStateList<DockItem>,
  private val onAppLongClick: (AppInfo, Offset) -> Unit,
  private val onAppLongPressDismiss: (AppInfo) -> Unit,
  private val slotWpx: MutableState<Float>,
) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    detectDragGesturesAfterLongPress(
        onDragStart = {
      // called on long press
          dragIndex.value = index
          dragDx.value = 0f
          moved.value = false
          haptics.performHapticFeedback(HapticFeedbackType.LongPress)
          onAppLongPressPreview(
            app,
            coords.value?.let {
              // The preview anchor is the item's centre in window coordinates, or Offset.Zero
              // while coords is still null.
              it.localToWindow(Offset(it.size.width / 2f, it.size.height / 2f))
            } ?: Offset.Zero,
          )
        },

        onDragEnd = {
          if (moved.value) {
            // The list was already reordered during onDrag, so only a snapshot of it is reported
            // here.
            onReorder(order.toList())
          } else {
            onAppLongClick(
              app,
              coords.value?.let {
                it.localToWindow(Offset(it.size.width / 2f, it.size.height / 2f))
              } ?: Offset.Zero,
            )
          }
          dragIndex.value = -1
          dragDx.value = 0f
          moved.value = false
        },

        onDragCancel = {
          // A cancelled drag puts the dragged item back where it started, as the grid's cells do.
          if (moved.value && dragIndex.value in order.indices) order.add(index, order.removeAt(dragIndex.value))
          onAppLongPressDismiss(app)
          dragIndex.value = -1
          dragDx.value = 0f
          moved.value = false
        },

        onDrag = { change: PointerInputChange, dragAmount: Offset ->
          change.consume()
          dragDx.value = dragDx.value + dragAmount.x

          if (abs(dragDx.value) > 6f && !moved.value) {
            // Past 6 px of net sideways travel the gesture counts as a move, and the preview is
            // dismissed once.
            moved.value = true
            onAppLongPressDismiss(app)
          }
          val w = slotWpx.value
          if (w > 0f) {
            val n = order.size
            val cur = dragIndex.value
            if (cur >= 0 && cur < n) {
              // Example: slot width 100 and dragDx 160 round to 2 slots, so an item at 1 moves to
              // 3 and dragDx becomes -40, keeping the remainder.
              val displacement = (dragDx.value / w).roundToInt()
              val target = (cur + displacement).coerceIn(0, order.size - 1)
              if (target != cur) {
                order.add(target, order.removeAt(cur))
                val consumed = target - cur
                dragDx.value = dragDx.value - consumed * w
                dragIndex.value = target
              }
            }
          }
        },
      )
  }
}
