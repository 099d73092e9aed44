/*
 * Index-based key lookup over untyped items: key is applied to items[index], which must exist.
 */
package com.elmedor.korelauncher.ui.theme

private class ThemeScreenItemKey6(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    @Override
    public override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
