/*
 * Turns a per-preset key function into a per-index key by applying key to items[index]; indices
 * outside items throw.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.theme.ThemePreset

private class ThemeScreenItemKey2(
    private val key: (ThemePreset) -> Any,
    private val items: List<ThemePreset>
) : Function1<Int, Any> {
    @Override
    public override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
