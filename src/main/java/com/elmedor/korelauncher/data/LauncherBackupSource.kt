/*
 * Lists the launchers a backup can come from, each with a human-readable name.
 */
package com.elmedor.korelauncher.data

/**
 * displayName reads naturally inside a sentence, and GENERIC and UNKNOWN use lowercase wording for
 * that reason.
 */
enum class LauncherBackupSource(val displayName: String) {
    NOVA("Nova Launcher"),
    NIAGARA("Niagara Launcher"),
    OCTOPI("Octopi Launcher"),
    KORE("Kore Launcher"),
    GENERIC("another launcher"),
    UNKNOWN("unknown launcher"),
}
