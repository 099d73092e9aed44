package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState

/** Records a drawer open when the drawer state is open. */
internal suspend fun recordDrawerOpened(viewModel: LauncherViewModel, drawerOpenState: MutableState<Boolean>) {
	// A closed drawer records nothing; only the open state counts.
	if (drawerOpenState.value) {
		viewModel.recordDrawerOpened()
	}
}
