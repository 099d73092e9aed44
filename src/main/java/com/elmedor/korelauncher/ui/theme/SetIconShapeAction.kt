/*
 * Sets the document's icon shape by passing a SetIconShape transform to the editor state's mutate.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.settings.IconShape

internal class SetIconShapeAction(
    private val state: ThemeStudioEditorState,
    private val shape: IconShape,
) : () -> Unit {
    override fun invoke() {
        state.mutate(SetIconShape(shape))
    }
}
