/*
 * A no-argument callback that reads the pair's id when called and passes it to onRemove.
 */
package com.elmedor.korelauncher.ui.pairs

import com.elmedor.korelauncher.data.AppPair

internal class RemovePairCallbackA(
    private val onRemove: (String) -> Unit,
    private val pair: AppPair,
) : () -> Unit {
    override fun invoke() = onRemove(pair.id)
}
