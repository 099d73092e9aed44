package com.elmedor.korelauncher.ui

// While locked, the locked keys are hidden as well.
internal suspend fun effectiveHiddenCombine(
    privateHidden: Set<String>,
    isUnlocked: Boolean,
    locked: Set<String>,
): Set<String> = if (isUnlocked) privateHidden else privateHidden + locked
