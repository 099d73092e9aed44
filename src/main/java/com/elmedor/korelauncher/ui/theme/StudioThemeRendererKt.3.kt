package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.theme.ThemeDocument

// Home screen composable: lays out the paged theme canvas over the background,
// the page-dot row and the dock.
@Composable
fun StudioThemeHome(
    document: ThemeDocument,
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDescription: String?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenSearch: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // coerceIn clamps a stored page that is out of range, e.g. currentPage 5 with 3 pages opens
    // page 2. With no pages, lastIndex is -1 and coerceIn throws, so the document must hold at
    // least one page.
    val pagerState = rememberPagerState(
        initialPage = document.currentPage.coerceIn(0, document.pages.lastIndex),
        pageCount = { document.pages.size },
    )

    // Children draw in order, so the background sits beneath the pager, and the dots and dock sit
    // on top of it.
    Box(modifier = modifier) {
        StudioThemeBackground(
            background = document.background,
            modifier = Modifier.matchParentSize(),
        )

        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
        ) { page ->
            StudioThemeCanvas(
                document = document,
                pageIndex = page,
                apps = apps,
                weatherTempC = weatherTempC,
                weatherDescription = weatherDescription,
                onAppClick = onAppClick,
                onAppLongClick = onAppLongClick,
                onOpenSearch = onOpenSearch,
                editable = false,
                showSelection = false,
                modifier = Modifier.fillMaxSize(),
            )
        }

        // A single page gets no indicator row.
        if (document.pages.size > 1) {
            androidx.compose.foundation.layout.Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 92.dp),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp),
            ) {
                for (index in document.pages.indices) {
                    // The current page shows as an 18x6 pill and the others as 6x6 dots.
                    // CircleShape rounds the wider box into a stadium.
                    Box(
                        modifier = Modifier
                            .size(
                                width = if (index == pagerState.currentPage) 18.dp else 6.dp,
                                height = 6.dp,
                            )
                            .clip(CircleShape)
                            .background(
                                Color.White.copy(
                                    alpha = if (index == pagerState.currentPage) 0.9f else 0.4f,
                                ),
                            ),
                    )
                }
            }
        }

        // The dock sits outside the pager, so it stays fixed while pages swipe.
        if (document.showDock) {
            StudioDock(
                document = document,
                apps = apps,
                snapToGrid = false,
                onAppClick = onAppClick,
                onAppLongClick = onAppLongClick,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 20.dp, vertical = 14.dp),
            )
        }
    }
}
