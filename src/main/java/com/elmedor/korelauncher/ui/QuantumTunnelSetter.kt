/*
 * Callable object that forwards each Boolean it receives to `setQuantumTunnel` unchanged.
 */
package com.elmedor.korelauncher.ui

internal class QuantumTunnelSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
	override fun invoke(on: Boolean) {
		viewModel.setQuantumTunnel(on)
	}
}
