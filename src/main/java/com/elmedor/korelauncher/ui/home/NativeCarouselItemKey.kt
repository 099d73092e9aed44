/*
 * Turns an index into a key by applying the key function to that item. A non-numeric argument
 * fails the Number cast.
 */
package com.elmedor.korelauncher.ui.home

class NativeCarouselItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Any?) -> Any {
    operator fun invoke(i: Int): Any = key(items[i])
    override fun invoke(p1: Any?): Any = invoke((p1 as Number).toInt())
}
