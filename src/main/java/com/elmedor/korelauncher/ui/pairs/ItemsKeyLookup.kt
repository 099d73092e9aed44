/*
 * Maps an index to its item's key; out-of-range indexes throw.
 */
package com.elmedor.korelauncher.ui.pairs

class ItemsKeyLookup(
    private val key: (Any?) -> Any?, private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
