package com.elmedor.korelauncher.ui

import kotlinx.coroutines.flow.SharingStarted

private const val RATE_PROMPT_MIN_CHANGES = 2

/**
 * Upstream flows stay active for 60 s after the last subscriber leaves.
 */
internal val UiFlowSharing = SharingStarted.WhileSubscribed(stopTimeoutMillis = 60_000)

private const val THEME_REVERT_WINDOW_MS = 5 * 60_000L
