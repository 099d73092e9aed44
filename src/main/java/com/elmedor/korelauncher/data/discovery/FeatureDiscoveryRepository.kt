/*
 * Exposes a Preferences DataStore named kore_discovery as a Context extension property.
 */
package com.elmedor.korelauncher.data.discovery

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.discoveryDataStore by preferencesDataStore(name = "kore_discovery")
