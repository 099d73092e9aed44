/*
 * Holds shared composable lambdas for the settings screen as properties of one object, so every
 * caller passes the same lambda instance rather than building a new one on each composition.
 * ComingSoonToggle draws a toggle fixed in the off position whose change handler only shows a
 * short toast. The chevron entries draw trailing arrows, and RouteChevron takes its icon size and
 * tint from KoreTheme.
 */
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

/**
 * The properties are capitalised like composable functions, so the naming inspections are silenced
 * here.
 */
@Suppress("PropertyName", "ClassName", "ObjectPropertyName")
internal object SettingsScreenSingletons {
  /**
   * Because checked is always false, a tap never flips the toggle; remember(context) keeps one
   * handler per Context, so the toast uses the current one.
   */
  internal val ComingSoonToggle: @Composable () -> Unit = {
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
  internal val Chevron1: @Composable () -> Unit = { GestureChevron() }
  internal val Chevron2: @Composable () -> Unit = { GestureChevron() }
  internal val Chevron3: @Composable () -> Unit = { GestureChevron() }
  internal val Chevron4: @Composable () -> Unit = { GestureChevron() }
  internal val Chevron5: @Composable () -> Unit = { GestureChevron() }
  internal val Chevron6: @Composable () -> Unit = { GestureChevron() }
  internal val Chevron7: @Composable () -> Unit = { GestureChevron() }
  internal val Chevron8: @Composable () -> Unit = { GestureChevron() }
  internal val Chevron9: @Composable () -> Unit = { GestureChevron() }
  /**
   * A null contentDescription makes this chevron decorative, so screen readers skip it.
   */
  internal val RouteChevron: @Composable () -> Unit = {
    Icon(
        imageVector = TablerIcons.ChevronRight,
        contentDescription = null,
        modifier = Modifier.size(KoreTheme.dimens.iconSize),
        tint = KoreTheme.colors.onSurfaceMuted,
    )
  }
}
