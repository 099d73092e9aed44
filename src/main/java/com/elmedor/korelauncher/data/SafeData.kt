package com.elmedor.korelauncher.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * The store's data, read as empty preferences when the file can't be read, so a damaged store
 * shows defaults instead of ending every collector with an exception.
 */
val DataStore<Preferences>.safeData: Flow<Preferences>
    get() = data.catch { e -> if (e is IOException) emit(emptyPreferences()) else throw e }
