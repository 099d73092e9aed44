package com.elmedor.korelauncher.ui

// When the flag is set, the locked keys are hidden as well.
internal suspend fun effectiveHiddenCombine(
    privateHidden: Set<String>,
    isUnlocked: Boolean,
    locked: Set<String>,
): Set<String> = if (isUnlocked) privateHidden + locked else privateHidden
