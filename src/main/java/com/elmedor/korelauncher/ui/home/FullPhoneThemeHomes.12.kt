package com.elmedor.korelauncher.ui.home

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.KoreHaptics
import com.elmedor.korelauncher.ui.components.clockTimePattern
import java.util.Locale

// --- Pocket-style home screen ---

private val PocketBody = Color(0xFFD9D4C7)
private val PocketBodyShade = Color(0xFFB9B3A3)

@Composable
private fun PillButton(label: String, onClick: () -> Unit) {
    val source = remember { MutableInteractionSource() }
    val pressed by source.collectIsPressedAsState()
    // The rotation tilts the button and its label together.
    Column(
        modifier = Modifier.graphicsLayer { rotationZ = -22f },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(width = 50.dp, height = 14.dp)
                .graphicsLayer { val scale = if (pressed) 0.9f else 1f; scaleX = scale; scaleY = scale }
                .clip(RoundedCornerShape(50))
                .background(PocketBodyShade.copy(red = 0.45f, green = 0.45f, blue = 0.47f))
                .clickable(interactionSource = source, indication = null, onClick = onClick),
        )
        Text(
            text = label,
            modifier = Modifier.padding(top = 4.dp),
            color = Color(0xFF2C2B7A),
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
        )
    }
}

@Composable
fun PocketHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val now = rememberMinuteClock()
    val time = formatted(now, clockTimePattern())
    val date = formatted(now, "EEE dd MMM").uppercase(Locale.getDefault())

    // Icon count depends on the screen height.
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    // For example, a height of 650dp shows 5 icons and 600dp shows 4.
    val maxIcons = when {
        screenHeightDp >= 720 -> 6
        screenHeightDp >= 620 -> 5
        else -> 4
    }
    // Duplicates are dropped by key before taking, so a repeated app never uses up one of the
    // maxIcons slots. The result is recomputed only when apps or maxIcons change.
    val visibleApps = remember(apps, maxIcons) { apps.distinctBy { it.key }.take(maxIcons) }
    var currentPageIndex by remember { mutableIntStateOf(0) }
    // Snap back to the first page when the app list shrinks below the current page.
    if (currentPageIndex >= visibleApps.size && visibleApps.isNotEmpty()) {
        // With an empty list the index is left as is. The swipe and open handlers both ignore an
        // empty list.
        currentPageIndex = 0
    }
    val view = LocalView.current
    // Any exception from the haptic call is swallowed, so feedback can never break a swipe.
    val performHapticClick: () -> Unit = remember(view) {
        { runCatching { view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK) } }
    }
    val swipeHome = remember(visibleApps, performHapticClick) {
        { delta: Int ->
            if (visibleApps.isNotEmpty()) {
                // Double modulo wraps negative deltas too: with five apps, page 0 and delta -1
                // gives ((-1 % 5) + 5) % 5 = 4, so swiping back from the first page lands on the
                // last.
                currentPageIndex = ((currentPageIndex + delta) % visibleApps.size + visibleApps.size) % visibleApps.size
                performHapticClick()
            }
        }
    }
    // getOrNull makes an empty list or an out-of-range page a no-op. The trailing Unit keeps the
    // lambda typed () -> Unit. The page index is read through state when invoked, so it is not a
    // remember key.
    val openCurrentPage = remember(onAppClick, visibleApps, view) {
        { visibleApps.getOrNull(currentPageIndex)?.let { app -> KoreHaptics.launch(view.context); onAppClick(app) }; Unit }
    }
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(PocketBody),
    ) {
        pocketHomeBody(
            visibleApps = visibleApps,
            time = time,
            date = date,
            weatherTempC = weatherTempC,
            performHapticClick = performHapticClick,
            onAppClick = onAppClick,
            onAppLongClick = onAppLongClick,
            currentPage = currentPageIndex,
            onSwipePage = swipeHome,
            onOpenDrawer = onOpenDrawer,
            onOpenCurrentPage = openCurrentPage,
        )
    }
}
