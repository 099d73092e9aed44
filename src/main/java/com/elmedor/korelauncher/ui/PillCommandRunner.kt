/*
 * Wraps the view model's pill command as a suspending String-to-String function value.
 */
package com.elmedor.korelauncher.ui

internal class PillCommandRunner(
    private val viewModel: LauncherViewModel,
) : suspend (String) -> String {
    override suspend fun invoke(q: String): String = viewModel.runPillCommand(q)
}
