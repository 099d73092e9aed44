package com.elmedor.korelauncher.data.widgetstudio

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// One store per process, as DataStore requires; the delegate keeps it on the application.
private val Context.widgetStudioStore: DataStore<Preferences> by preferencesDataStore(name = "kore_widget_studio")

/** The Widget Studio's store (the built widgets), shared by everything that reads them. */
internal fun Context.getWidgetStudioDataStore(): DataStore<Preferences> = applicationContext.widgetStudioStore
