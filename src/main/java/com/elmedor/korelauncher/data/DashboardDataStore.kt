/*
 * Declares a Context extension giving the Preferences DataStore named kore_dashboard, created
 * lazily by the preferencesDataStore delegate and used by DashboardRepository.
 */
@file:JvmName("DashboardRepositoryKt")

package com.elmedor.korelauncher.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.dashboardDataStore: DataStore<Preferences> by preferencesDataStore(name = "kore_dashboard")
