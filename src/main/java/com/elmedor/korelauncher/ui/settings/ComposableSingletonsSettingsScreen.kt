package com.elmedor.korelauncher.ui.settings

import android.widget.Toast
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ChevronRight

@Suppress("PropertyName", "ClassName", "ObjectPropertyName")
internal object `ComposableSingletons$SettingsScreenKt` {
  internal val `lambda$2084981066`: @Composable () -> Unit = {
    val context = LocalContext.current
    val onChange: (Boolean) -> Unit = remember(context) {
        { _ ->
            Toast.makeText(
                context,
                context.getString(R.string.feature_coming_soon),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
    KoreToggle(checked = false, onCheckedChange = onChange)
  }
  /**
   * These nine entries all draw the same GestureChevron and differ only in name.
   */
  internal val `lambda$-904296181`: @Composable () -> Unit = { GestureChevron() }
  internal val `lambda$1600649356`: @Composable () -> Unit = { GestureChevron() }
  internal val `lambda$-189372403`: @Composable () -> Unit = { GestureChevron() }
  internal val `lambda$-1979394162`: @Composable () -> Unit = { GestureChevron() }
  internal val `lambda$525551375`: @Composable () -> Unit = { GestureChevron() }
  internal val `lambda$1240475153`: @Composable () -> Unit = { GestureChevron() }
  internal val `lambda$-549546606`: @Composable () -> Unit = { GestureChevron() }
  internal val `lambda$1955398931`: @Composable () -> Unit = { GestureChevron() }
  internal val `lambda$-394188253`: @Composable () -> Unit = { GestureChevron() }
  /**
   * A null contentDescription makes this chevron decorative, so screen readers skip it.
   */
  internal val `lambda$1637195535`: @Composable () -> Unit = {
    Icon(
        imageVector = TablerIcons.ChevronRight,
        contentDescription = null,
        modifier = Modifier.size(KoreTheme.dimens.iconSize),
        tint = KoreTheme.colors.onSurfaceMuted,
    )
  }
}
