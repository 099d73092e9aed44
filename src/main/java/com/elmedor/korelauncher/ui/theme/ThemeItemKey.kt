/*
 * Maps a list index to the key computed for that item; the index must be in range.
 */
package com.elmedor.korelauncher.ui.theme

class ThemeItemKey(
    private val key: (kotlin.Any?) -> kotlin.Any?,
    private val items: List<kotlin.Any?>,
) : (Int) -> kotlin.Any? {
    override fun invoke(i: Int): kotlin.Any? = key(items[i])
}
