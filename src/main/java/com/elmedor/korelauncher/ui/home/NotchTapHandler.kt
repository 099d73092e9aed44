package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.elmedor.korelauncher.data.settings.GestureAction

/**
 * A tap on the notch runs [HomeScreenArgs.notchTapAction]: a tap that starts within the top
 * [bandHeightPx] (the cutout or status bar) over the middle third of the width, where the notch sits.
 */
internal class NotchTapHandler(
    private val args: HomeScreenArgs,
    private val bandHeightPx: Int,
    private val dispatchGesture: (GestureAction, String) -> Unit,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        if (args.notchTapAction == GestureAction.NONE) return
        val slop = viewConfiguration.touchSlop
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            val x = down.position.x
            if (down.position.y > bandHeightPx || x < size.width / 3f || x > size.width * 2f / 3f) {
                return@awaitEachGesture
            }
            // The other home handlers may consume the release, so the finger is followed here
            // without regard to consumption.
            while (true) {
                val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: return@awaitEachGesture
                if (!change.pressed) break
                if ((change.position - down.position).getDistance() > slop) return@awaitEachGesture
            }
            dispatchGesture(args.notchTapAction, args.notchTapApp)
        }
    }
}
