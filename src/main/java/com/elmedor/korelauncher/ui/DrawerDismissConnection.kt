package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

private const val DRAWER_SWIPE_VELOCITY_PX = 280f
private const val DRAWER_OPEN_FRACTION = 0.5f

/**
 * Lets the user drag the app drawer down to dismiss it once its content can no
 * longer scroll, and settles the drawer open or closed on release.
 */
class DrawerDismissConnection(
    private val drawerOffsetPx: MutableState<Float>,
    private val drawerContainerH: MutableState<Float>,
    private val playDrawerHaptic: State<() -> Unit>,
    private val drawerReleaseVelocity: MutableState<Float>,
    private val drawerOpen: MutableState<Boolean>,
    private val drawerSettleTick: MutableState<Int>,
) : NestedScrollConnection {
    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        return super.onPostFling(consumed, available)
    }

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        // Only direct drags move the drawer; fling-driven scrolls are ignored.
        if (source != NestedScrollSource.UserInput) return Offset.Zero
        // The leftover downward drag pulls the drawer down, clamped to its height.
        if (available.y > 0f && drawerContainerH.value > 0f) {
            drawerOffsetPx.value = (drawerOffsetPx.value + available.y).coerceIn(0f, drawerContainerH.value)
            // The leftover drag is reported as consumed so parents do not also scroll.
            return Offset(0f, available.y)
        }
        return Offset.Zero
    }

    // On release of a pulled drawer: a strong downward fling closes it; a strong
    // upward fling or an offset below half the height keeps it open.
    override suspend fun onPreFling(available: Velocity): Velocity {
        // A zero height means the drawer has not been measured yet, so the fling passes through.
        if (drawerOffsetPx.value > 0f && drawerContainerH.value > 0f) {
            // For example, with height 1000 and offset 400, a still release stays open. A 300 px/s
            // downward fling closes it. A -300 px/s fling keeps it open even at offset 800.
            val keepOpen = !(available.y > DRAWER_SWIPE_VELOCITY_PX) &&
                (available.y < -DRAWER_SWIPE_VELOCITY_PX ||
                    drawerOffsetPx.value < drawerContainerH.value * DRAWER_OPEN_FRACTION)
            drawerReleaseVelocity.value = available.y
            drawerOpen.value = keepOpen
            // A same-value write to drawerOpen does not notify observers, so the tick forces a
            // settle.
            drawerSettleTick.value++
            playDrawerHaptic.value()
            // The whole velocity is consumed so the content does not also fling.
            return available
        }
        return Velocity.Zero
    }

    // An upward drag first pushes a pulled drawer back up before the content scrolls.
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        if (source != NestedScrollSource.UserInput) return Offset.Zero
        if (available.y < 0f && drawerOffsetPx.value > 0f && drawerContainerH.value > 0f) {
            val nextOffset = (drawerOffsetPx.value + available.y).coerceIn(0f, drawerContainerH.value)
            // Only the part the drawer absorbs is consumed. At offset 30, a -50 drag consumes -30,
            // and the content scrolls the other -20.
            val consumedY = nextOffset - drawerOffsetPx.value
            drawerOffsetPx.value = nextOffset
            return Offset(0f, consumedY)
        }
        return Offset.Zero
    }
}
