/*
 * Item-to-key function that returns null for every input, giving no item a key.
 */
package com.elmedor.korelauncher.ui.home

internal object CalendarItemDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
