/*
 * Declares the single preferences DataStore, under one file name, that the free-layout repository
 * reads and writes.
 */
package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

internal val Context.freeLayoutDataStore: DataStore<Preferences> by preferencesDataStore(name = "kore_free_layout")
