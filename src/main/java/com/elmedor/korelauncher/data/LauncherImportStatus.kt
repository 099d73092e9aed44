/*
 * Import outcomes; LauncherImportReport.applied treats SUCCESS and PARTIAL as applied.
 */
package com.elmedor.korelauncher.data

enum class LauncherImportStatus { SUCCESS, PARTIAL, UNSUPPORTED, FAILED }
