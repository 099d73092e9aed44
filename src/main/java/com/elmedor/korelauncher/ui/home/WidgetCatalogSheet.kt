/*
 * The page editor's "Add widget" sheet: the built-in widgets family by family and the Widget
 * Studio widgets, each as a card with a preview at its catalog aspect, then a row that opens
 * Android's widget picker. Built-in types whose widgets read live device or media state are shown
 * by their static previews; the others draw the widget itself with the preview flag set.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.widgetstudio.KoreWidget
import com.elmedor.korelauncher.ui.components.ScrimBottomCard
import com.elmedor.korelauncher.ui.home.widgets.KoreWidgetFamily
import com.elmedor.korelauncher.ui.theme.KoreTheme
import com.elmedor.korelauncher.ui.widgetstudio.KoreWidgetView

/**
 * Lists [specs] grouped by family (in their order), then [koreWidgets], then an "Android widgets"
 * row. Each pick closes the sheet.
 */
@Composable
internal fun WidgetCatalogSheet(
    specs: List<NativeWidgetSpec>,
    koreWidgets: List<KoreWidget>,
    onPick: (NativeWidgetSpec) -> Unit,
    onPickCustom: (KoreWidget) -> Unit,
    onAndroidWidgets: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val pick = { spec: NativeWidgetSpec -> onPick(spec); onDismiss() }
    val pickCustom = { widget: KoreWidget -> onPickCustom(widget); onDismiss() }
    ScrimBottomCard(onDismiss, Modifier.padding(vertical = dimens.spaceLg), Arrangement.spacedBy(dimens.spaceSm)) {
        val inset = Modifier.padding(horizontal = dimens.spaceLg)
        Text(stringResource(R.string.widget_catalog_title), inset, color = colors.onSurface, style = KoreTheme.typography.titleLarge)
        specs.groupBy { it.family }.forEach { (family, items) ->
            Text(
                stringResource(family.titleRes),
                inset,
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.label,
            )
            val content = FamilyItemContent(items, pick)
            LazyRow(
                contentPadding = PaddingValues(horizontal = dimens.spaceLg),
                horizontalArrangement = Arrangement.spacedBy(dimens.spaceSm),
            ) {
                items(items.size, key = FamilyItemKey({ it.type }, items)) { index -> with(content) { Item(index) } }
            }
        }
        if (koreWidgets.isNotEmpty()) {
            Text(stringResource(R.string.widget_catalog_custom), inset, color = colors.onSurfaceMuted, style = KoreTheme.typography.label)
            val content = CatalogItemContent(koreWidgets, pickCustom)
            LazyRow(
                contentPadding = PaddingValues(horizontal = dimens.spaceLg),
                horizontalArrangement = Arrangement.spacedBy(dimens.spaceSm),
            ) {
                items(koreWidgets.size, key = CatalogItemKey({ it.id }, koreWidgets)) { index -> with(content) { Item(index) } }
            }
        }
        Text(
            stringResource(R.string.widget_catalog_installed),
            Modifier
                .fillMaxWidth()
                .clickable { onAndroidWidgets(); onDismiss() }
                .padding(horizontal = dimens.spaceLg, vertical = 14.dp),
            color = colors.onSurface,
            style = KoreTheme.typography.body,
        )
    }
}

/** The catalog's heading for a family: Pixel's are the expressive ones, Nothing's the dot-matrix ones, Clean's the cards. */
private val KoreWidgetFamily.titleRes: Int
    get() = when (this) {
        KoreWidgetFamily.KORE -> R.string.nwx_family_kore
        KoreWidgetFamily.PIXEL -> R.string.nwx_family_expressive
        KoreWidgetFamily.NOTHING -> R.string.nwx_family_dot
        KoreWidgetFamily.CLEAN -> R.string.nwx_family_card
    }

/** A built-in widget's card in the catalog: its preview, title and default size. */
@Composable
internal fun NativeWidgetPickerCard(spec: NativeWidgetSpec, onPick: () -> Unit) {
    PickerCard(stringResource(spec.titleRes), spec.defaultSpanX, spec.defaultSpanY, onPick) { modifier ->
        CompositionLocalProvider(LocalNativeWidgetPreview provides true) {
            when (spec.type) {
                "device_status", "status_color" -> NativeDeviceStaticPreview(spec.type, modifier)
                "earbuds" -> NativeEarbudsStaticPreview(modifier)
                "calendar", "calendar_today" -> NativeCalendarStaticPreview(spec.type == "calendar_today", modifier)
                "weather" -> NativeWeatherStaticPreview(modifier)
                else -> if (spec.type.startsWith("music")) {
                    NativeMusicStaticPreview(spec.type, modifier)
                } else {
                    NativeWidgetPagePreview(spec.type, modifier)
                }
            }
        }
    }
}

/** A Widget Studio widget's card in the catalog, drawn still (not live). */
@Composable
internal fun CustomWidgetCard(widget: KoreWidget, onPick: () -> Unit) {
    PickerCard(widget.name, widget.spanX, widget.spanY, onPick) { modifier ->
        KoreWidgetView(widget, modifier, live = false)
    }
}

@Composable
private fun PickerCard(
    title: String,
    spanX: Int,
    spanY: Int,
    onPick: () -> Unit,
    preview: @Composable (Modifier) -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Width over height in cells, as on the Android picker's pages: 4 × 2 gives 2.0; spanY is
    // floored at 1 and the result clamped to 0.25..4.
    val aspect = (spanX.toFloat() / spanY.coerceAtLeast(1)).coerceIn(0.25f, 4f)
    Column(
        Modifier
            .width(176.dp)
            .clip(RoundedCornerShape(dimens.radiusLg))
            .background(colors.surfaceVariant.copy(alpha = 0.38f))
            .clickable(onClick = onPick)
            .padding(dimens.spaceSm),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        BoxWithConstraints(Modifier.fillMaxWidth().height(112.dp), contentAlignment = Alignment.Center) {
            // The largest box of that aspect that fits.
            val previewWidth = minOf(maxWidth, maxHeight * aspect)
            preview(Modifier.size(width = previewWidth, height = previewWidth / aspect))
            // Taps on the preview pick the widget rather than reach the widget's own controls.
            Box(Modifier.matchParentSize().clickable(onClick = onPick))
        }
        Text(title, color = colors.onSurface, style = KoreTheme.typography.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text("$spanX × $spanY", color = colors.onSurfaceMuted, style = KoreTheme.typography.caption)
    }
}
