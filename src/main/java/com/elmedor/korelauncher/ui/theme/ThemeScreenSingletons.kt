/*
 * Holds composable lambdas for the section headings of a lazy theme list, each created once on the
 * object and reused across recompositions.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elmedor.korelauncher.R

/**
 * @suppress
 */
internal object ThemeScreenSingletons {
  /**
   * Heading for the imported-themes section, with its text resolved from a string resource at
   * composition time.
   */
  internal val ImportedLabel:@Composable LazyItemScope.()-> Unit = @Composable {
    StoreSectionTitle(stringResource(R.string.theme_imported_section))
  }


  /**
   * Heading for the section that lists all themes.
   */
  internal val AllThemesLabel:@Composable LazyItemScope.()-> Unit = @Composable {
    StoreSectionTitle(stringResource(R.string.themes_all))
  }


}
