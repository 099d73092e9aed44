/*
 * Runs as a suspend effect: it reads a pending organize message from Compose state, shows it as a
 * short toast, then asks the view model to consume it.
 */
package com.elmedor.korelauncher.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/** Shows a pending organize result as a toast, then marks it consumed. */
class OrganizeResultEffect(
    private val organizeResult: State<String?>,
    private val context: Context,
    private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val result = organizeResult.value
        // A null value means nothing is pending, so there is no toast and no consume call.
        if (result != null) {
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show()
            // Consuming only after the toast is shown means the message is not dropped before the
            // user sees it.
            viewModel.consumeOrganizeResult()
        }
    }
}
