/*
 * Deletes the imported theme file named id.json; the Result holds File.delete's success flag or
 * any thrown exception.
 */
package com.elmedor.korelauncher.ui

import android.app.Application
import java.io.File

internal fun LauncherViewModel.deleteImportedThemeFile(id: String): Result<Boolean> =
    runCatching {
        File(importedThemesDir(getApplication<Application>()), "$id.json").delete()
    }
