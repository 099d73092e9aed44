package com.elmedor.korelauncher.data.search

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Preferences store holding the search data. */
internal val Context.searchDataStore: DataStore<Preferences> by preferencesDataStore(name = "kore_search")
