package com.elmedor.korelauncher.ui

import android.content.Intent
import android.net.Uri

/**
 * Persists a chosen personal photo. Takes the persistable read grant on the content URI;
 * a null uri clears the avatar.
 */
internal suspend fun LauncherViewModel.setProfileAvatar(uri: Uri?) {
    if (uri == null) {
        settingsRepository.setProfileAvatar("")
        return
    }
    // A failed grant is ignored. The URI is still stored even without a persisted read permission.
    runCatching {
        app.contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION,
        )
    }
    settingsRepository.setProfileAvatar(uri.toString())
}
