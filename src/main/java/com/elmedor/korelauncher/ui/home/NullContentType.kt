/*
 * Ignores its argument and always returns null, for any input.
 */
package com.elmedor.korelauncher.ui.home

object NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(@Suppress("UNUSED_PARAMETER") unused: Any?): Nothing? = null
}
