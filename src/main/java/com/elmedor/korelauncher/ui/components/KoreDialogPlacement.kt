package com.elmedor.korelauncher.ui.components

enum class KoreDialogPlacement {
    Auto,

    /** Always a bottom sheet. */
    Bottom,

    /** Always a centered card. */
    Center,
}
