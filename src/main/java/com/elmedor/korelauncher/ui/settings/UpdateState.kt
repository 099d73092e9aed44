/*
 * Enumerates five states: an idle state, an in-progress check, and three outcomes.
 */
package com.elmedor.korelauncher.ui.settings

internal enum class UpdateState { IDLE, CHECKING, UP_TO_DATE, AVAILABLE, ERROR }
