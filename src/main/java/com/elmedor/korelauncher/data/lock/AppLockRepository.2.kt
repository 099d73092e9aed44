package com.elmedor.korelauncher.data.lock

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Preferences store holding the app lock data. */
private val Context.lockDataStore: DataStore<Preferences> by preferencesDataStore(name = "kore_lock")
