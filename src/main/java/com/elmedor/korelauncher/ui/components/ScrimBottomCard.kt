package com.elmedor.korelauncher.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.ui.theme.KoreTheme

/**
 * A scrolling card at the bottom over a scrim: a tap on the scrim or Back calls [onDismiss], taps
 * on the card stay on it. [padding] goes inside the card, around [content]. A [frosted] card is
 * frosted glass (the background blurred, as the hint cards are) in place of the plain surface.
 */
@Composable
fun ScrimBottomCard(
    onDismiss: () -> Unit,
    padding: Modifier,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    frosted: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = KoreTheme.colors
    val shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
    BackHandler(onBack = onDismiss)
    Box(
        Modifier.fillMaxSize().background(colors.scrim).clickable(onClick = onDismiss),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .then(if (frosted) Modifier.koreGlass(shape, tintAlpha = 0.5f, allowLiquid = false, allowFlat = false) else Modifier.clip(shape).background(colors.surface))
                .clickable(enabled = false) {}
                .verticalScroll(rememberScrollState())
                .then(padding),
            verticalArrangement = verticalArrangement,
            content = content,
        )
    }
}
