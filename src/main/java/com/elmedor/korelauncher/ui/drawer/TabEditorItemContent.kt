package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.elmedor.korelauncher.data.AppInfo

// Row content for one app in the tab editor list; tapping toggles the app's key in the selection.
@Composable
internal fun LazyItemScope.TabEditorItemContent(
    items: List<AppInfo>,
    selected: SnapshotStateList<String>,
    index: Int,
) {
    val app = items[index]
    val checked = app.key in selected
    // Keyed on checked and app so the click lambda is rebuilt when the selection flips; a stale
    // checked would add the key twice or miss a removal.
    EditorAppRow(app, checked, remember(checked, app) {
        {
            val key = app.key
            if (checked) selected.remove(key) else selected.add(key)
        }
    })
}
