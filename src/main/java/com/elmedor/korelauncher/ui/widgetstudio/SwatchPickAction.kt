/*
 * Click action that passes its stored Long c to onPick.
 */
package com.elmedor.korelauncher.ui.widgetstudio

internal class SwatchPickAction(private val onPick: (Long) -> Unit, private val c: Long) :
    () -> Unit {
    override fun invoke() {
        onPick(c)
    }
}
