/*
 * Click action that changes only the background kind, by handing a SetBackgroundKind transform to
 * the state's mutate.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.theme.StudioBackgroundKind

internal class ApplyBackgroundKind(
    private val state: ThemeStudioEditorState,
    private val kind: StudioBackgroundKind,
) : () -> Unit {
    override fun invoke() {
        state.mutate(SetBackgroundKind(kind))
    }
}
