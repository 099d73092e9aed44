package com.elmedor.korelauncher.ui.home

/**
 * A zero-argument function object that always returns null, held as a singleton.
 */
internal object RetroHomeNullAction : () -> Nothing? {
    override fun invoke(): Nothing? = null
}
