package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.theme.KoreTheme

@Composable
private fun DashIconButton(icon: ImageVector, onClick: () -> Unit) {
    val c = KoreTheme.colors
    // Clip comes before background and clickable so both the fill and the touch ripple stay inside
    // the shape; RoundedCornerShape(50) means 50 percent of the 34dp side, which makes a full
    // circle.
    Box(
        modifier = Modifier
            .size(34.dp)
            .clip(RoundedCornerShape(50))
            .background(c.surfaceVariant.copy(alpha = 0.55f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, null, modifier = Modifier.size(18.dp), tint = c.onSurface.copy(alpha = 0.85f)) }
}

@Composable
private fun DashboardCard(content: @Composable ColumnScope.() -> Unit) {
    val d = KoreTheme.dimens
    // Padding comes after koreGlass, so the glass spans the whole card and only the content is
    // inset by spaceMd.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .koreGlass(RoundedCornerShape(d.radiusLg), tintAlpha = 0.22f)
            .padding(d.spaceMd),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}
