/*
 * Renders one row of the app-pair list from a triple holding the pair and its two looked-up apps.
 * When both apps are present, the row shows both icons and a joined label, and a tap hands both
 * apps to the launch callback. Otherwise it shows a muted placeholder text and does not launch. In
 * both layouts a trash button at the end passes the pair to the remove callback.
 */
package com.elmedor.korelauncher.ui.pairs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.AppPair
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme

import compose.icons.TablerIcons
import compose.icons.tablericons.Trash

/**
 * Each triple holds the pair, then its first and second app. A null in either app slot selects the
 * placeholder layout.
 */
class AppPairListItem(
    private val items: List<Triple<AppPair, AppInfo?, AppInfo?>>,
    private val dimens: KoreDimens,
    private val colors: KoreColors,
    private val onLaunch: (AppInfo, AppInfo) -> Unit,
    private val onRemove: (AppPair) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val (pair, appA, appB) = this.items[index]
        // Checking both apps here smart-casts them to non-null, which the click lambda and the
        // label rely on.
        if (appA != null && appB != null) {
            // Clipping before background and clickable makes both the fill and the touch ripple
            // follow the rounded corners. Padding after clickable keeps the padded edge tappable
            // too.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(this.dimens.radiusLg))
                    .background(this.colors.surface)
                    .clickable { this.onLaunch(appA, appB) }
                    .padding(this.dimens.spaceMd),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(appA)
                AppIcon(
                    appB,
                    Modifier.padding(start = this@AppPairListItem.dimens.spaceSm),
                )

                // Weight 1 gives the label all width left after the icons and the 36 dp button. A
                // long name such as "Mail + Maps" is cut to one line with an ellipsis instead of
                // pushing the button off the row.
                Text(
                    text = "${appA.label} + ${appB.label}",
                    modifier = Modifier
                        .weight(1.0f)
                        .padding(horizontal = this@AppPairListItem.dimens.spaceMd),
                    color = this@AppPairListItem.colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = KoreTheme.typography.body,
                )

                // The trash circle has its own clickable, so a tap inside it removes the pair
                // instead of launching it.
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .clickable { this@AppPairListItem.onRemove(pair) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = TablerIcons.Trash,
                        contentDescription = null,
                        modifier = Modifier.size(this@AppPairListItem.dimens.iconSize),
                        tint = this@AppPairListItem.colors.danger,
                    )
                }
            }
        } else {
            // At least one app of the pair could not be resolved; only removal is offered.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(this.dimens.radiusLg))
                    .background(this.colors.surface)
                    .padding(this.dimens.spaceMd),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.pairs_unavailable),
                    modifier = Modifier.weight(1.0f),
                    color = this@AppPairListItem.colors.onSurfaceMuted,
                    style = KoreTheme.typography.body,
                )

                // This is the same removal button as in the full row, so a pair whose apps cannot
                // be found can still be deleted.
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .clickable { this@AppPairListItem.onRemove(pair) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = TablerIcons.Trash,
                        contentDescription = null,
                        modifier = Modifier.size(this@AppPairListItem.dimens.iconSize),
                        tint = this@AppPairListItem.colors.danger,
                    )
                }
            }
        }
    }
}
