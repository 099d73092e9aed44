/*
 * Holds fixed composable lambdas for the theme studio screen: a back-arrow icon, a trash icon and
 * a hint line for a lazy list. Each is created once on the object, so callers pass the same
 * instance on every recomposition. All three draw in white or faded white.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Trash

/**
 * @suppress
 */
internal object ThemeStudioScreenSingletons {
  /**
   * The back arrow's content description comes from a string resource, so accessibility services
   * can announce it.
   */
  internal val BackIcon:@Composable ()-> Unit = @Composable {
    Icon(imageVector = TablerIcons.ArrowLeft, contentDescription = stringResourceSafe(R.string.cd_back), tint = Color.White)
  }


  /**
   * A null content description marks the trash icon as decorative, so accessibility services skip
   * it.
   */
  internal val TrashIcon:@Composable ()-> Unit = @Composable {
    Icon(imageVector = TablerIcons.Trash, contentDescription = null, tint = Color.White)
  }


  /**
   * List item telling the user that each page keeps its own free-positioned elements. It is drawn
   * in white at 0.58 alpha and 11sp.
   */
  internal val PagesHint:@Composable LazyItemScope.()->Unit = @Composable {
    Text(text = "Each page has its own free-positioned elements. " +
            "Swipe between pages after applying the theme.", color = Color.White.copy(alpha = 0.58f), fontSize = 11.sp)
  }


}
