/*
 * Gives a pointer input modifier a handler built from a folder, a clear callback and a launcher;
 * the picked image's URI reaches the launcher's own result callback, not this class.
 */
package com.elmedor.korelauncher.ui.home

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Stateful pointer handler for the folder image slot. Tap → open picker.
// Long-press → clear the image (if one is set).
internal class FolderImageTapHandler(
    private val folder: HomeCell.Folder,
    private val onClearImage: () -> Unit,
    private val imagePicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) : PointerInputEventHandler {
    /**
     * The long-press check reads the folder object passed in at construction.
     */
    override suspend fun PointerInputScope.invoke() {
        // Because onLongPress is set, a held press counts as a long press and does not also fire
        // onTap.
        detectTapGestures(
            onTap = {
                imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
            onLongPress = {
                if (folder.customImageUri != null) onClearImage()
            }
        )
    }
}
