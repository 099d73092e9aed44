/*
 * Maps a list index to its item's key; the index must be within the list.
 */
package com.elmedor.korelauncher.ui.home

internal class CalendarItemKeyMapper<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = this.key.invoke(items[index])
}
