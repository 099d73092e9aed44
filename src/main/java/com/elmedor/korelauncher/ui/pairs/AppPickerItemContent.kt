/*
 * Draws one row of an app picker list, chosen by index from a list of apps given at construction.
 * The row shows the app's icon and its label on one line. Tapping anywhere on the row passes that
 * app to the pick callback.
 */
package com.elmedor.korelauncher.ui.pairs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme

public class AppPickerItemContent(
  items: List<AppInfo>,
  dimens: KoreDimens,
  onPick: (AppInfo) -> Unit,
  colors: KoreColors,
) {
  private val items: List<AppInfo> = items

  private val dimens: KoreDimens = dimens

  private val onPick: (AppInfo) -> Unit = onPick

  private val colors: KoreColors = colors

  @Composable
  public fun invoke(scope: LazyItemScope, index: Int) {
    // The index is looked up in the list captured at construction, so any index outside 0 until
    // items.size throws.
    val info: AppInfo = items[index]
    // Clip comes before clickable so the tap ripple keeps to the rounded corners, and padding
    // comes last so the inset area still responds to taps.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
        modifier =
        Modifier.fillMaxWidth().clip(RoundedCornerShape(dimens.radiusMd))
            .clickable(onClick = {
        onPick(info)
    }).padding(dimens.spaceSm)) {
      AppIcon(info)
      val label: String = info.label
      val body: TextStyle = KoreTheme.typography.body
      val onSurface: Color = colors.onSurface
      // The weight gives the label all the width left after the icon, and a long label is cut with
      // an ellipsis.
      Text(text = label, color = onSurface, style = body, maxLines = 1,
          overflow = TextOverflow.Ellipsis,
          modifier =
          Modifier.weight(1.0F).padding(start = dimens.spaceMd))
    }
  }
}
