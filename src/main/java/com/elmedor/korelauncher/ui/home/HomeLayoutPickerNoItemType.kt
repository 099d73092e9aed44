package com.elmedor.korelauncher.ui.home

// Content type used for layout items: none.
private val HomeLayoutPickerNoItemType: (Any?) -> Nothing? = { null }
