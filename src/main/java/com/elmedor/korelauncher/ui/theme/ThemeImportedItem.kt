/*
 * Draws one row of the imported themes list, chosen by index in items: an accent swatch, the name,
 * an in-use badge for the active theme and a round delete button. A row tap passes the theme to
 * onApplyImported and a delete tap passes it to onDeleteImported. The row keeps no state, so the
 * highlight moves only when the caller supplies a new activeThemeId.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.theme.ImportedTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Trash

class ThemeImportedItem(
    private val items: List<ImportedTheme>,
    private val activeThemeId: String,
    private val dimens: KoreDimens,
    private val colors: KoreColors,
    private val onApplyImported: (ImportedTheme) -> kotlin.Unit,
    private val onDeleteImported: (ImportedTheme) -> kotlin.Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val theme = items[i]
        // Imported themes are referenced in the active theme id with an "imported:" prefix.
        val active = activeThemeId == "imported:" + theme.id
        // Clip comes before background and clickable so the fill and the ripple follow the 22dp
        // rounded shape. The last padding lies inside the clickable, so the whole card takes taps.
        // Inactive rows get a zero-width transparent border, keeping one shape for both states.
        Row(
            modifier = Modifier.padding(horizontal = dimens.spaceLg).padding(bottom = dimens.spaceSm).fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(colors.surface).border(
                width = if (active) 2.dp else 0.dp,
                color = if (active) colors.accent else Color.Transparent,
                shape = RoundedCornerShape(22.dp),
            ).clickable(onClick = {
                (onApplyImported)(theme)
            }).padding(all = dimens.spaceMd),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Square swatch filled with the colour parseThemeColor derives from the theme's
            // accentHex.
            Box(modifier = Modifier.size(44.dp).clip(RoundedCornerShape(14.dp)).background(parseThemeColor(theme.accentHex)))
            // Weight 1 takes the width left after the swatch and buttons, so a long name is cut to
            // one ellipsized line instead of pushing the delete button off the row.
            Text(
                text = theme.name,
                modifier = Modifier.weight(weight = 1f).padding(start = dimens.spaceMd),
                style = KoreTheme.typography.body.copy(fontWeight = FontWeight.Medium),
                color = colors.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
            )
            if (active) {
                InUseBadge()
            }
            val deleteIconTint = (colors.danger)
            // Its own clickable takes the tap, so deleting does not also apply the theme through
            // the row's click.
            Box(
                modifier = Modifier.padding(start = 8.dp).size(36.dp).clip(CircleShape).background(deleteIconTint.copy(alpha = 0.12f)).clickable(onClick = {
                    (onDeleteImported)(theme)
                }),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = TablerIcons.Trash,
                    contentDescription = stringResource(R.string.custom_icon_reset),
                    modifier = Modifier.size(17.dp),
                    tint = deleteIconTint,
                )
            }
        }
    }
}
