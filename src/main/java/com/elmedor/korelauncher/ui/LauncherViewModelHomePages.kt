/*
 * Converts a stored home layout into lists of UI cells, one list per page. Lookup maps for visible
 * apps, widgets and stacks are built once, and then each item reference on each page is resolved
 * by its kind. A reference whose target is missing, hidden or cannot be parsed is dropped instead
 * of being rendered. Folders keep only their visible apps, stacks shrink as their members fail to
 * resolve, and widget keys are decoded by their prefix in resolveWidget.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.HomeLayout
import com.elmedor.korelauncher.data.WidgetStack
import com.elmedor.korelauncher.data.widgetstudio.KoreWidget
import com.elmedor.korelauncher.ui.home.HomeCell
import com.elmedor.korelauncher.ui.home.HomePageUi

/** Builds the UI pages of the home screen from the apps, layout, hidden keys, widgets and stacks. */
internal object LauncherViewModelHomePages {
    suspend operator fun invoke(
        apps: List<AppInfo>,
        layout: HomeLayout,
        hiddenKeys: Set<String>,
        widgets: List<KoreWidget>,
        stacks: List<WidgetStack>,
    ): List<HomePageUi> {
        // Hidden apps are removed before indexing, so they drop out both as standalone cells and
        // from inside folders. When two apps share a key, associateBy keeps the last one.
        val byKey = apps.filterNot { it.key in hiddenKeys }.associateBy { it.key }
        val widgetById = widgets.associateBy { it.id }
        val stackById = stacks.associateBy { it.id }

        return layout.pages.map { page ->
            HomePageUi(
                id = page.id,
                cells = page.items.mapNotNull { ref ->
                    when {
                        // The branches are checked in order: folder, then stack, then the widget
                        // flags, then app. A reference with several flags set takes the first
                        // branch that matches.
                        ref.isFolder -> {
                            // The folder is looked up only among this page's folders, and a
                            // missing folder drops the cell.
                            val folder = page.folders.firstOrNull { it.id == ref.key } ?: return@mapNotNull null
                            val folderApps = folder.appKeys.mapNotNull(byKey::get)
                            // A folder whose apps are all hidden or missing is dropped rather than
                            // shown empty.
                            if (folderApps.isNotEmpty()) {
                                HomeCell.Folder(
                                    folder.id,
                                    folder.name,
                                    folderApps,
                                    ref.col,
                                    ref.row,
                                    folder.spanX,
                                    folder.spanY,
                                    folder.colorName,
                                    folder.customImageUri,
                                )
                            } else {
                                null
                            }
                        }

                        ref.isStack -> {
                            val stack = stackById[ref.key] ?: return@mapNotNull null
                            // The active member is captured by its key before any filtering, so it
                            // can still be found after other members fail to resolve.
                            val activeComp = stack.members.getOrNull(stack.activeIndex)
                            // Each entry is ((original index, key), cell). For example, with
                            // members [a, b, c] where b does not resolve, the result is [((0, a),
                            // cellA), ((2, c), cellC)].
                            val members = stack.members.mapIndexedNotNull { index, comp ->
                                val span = stack.memberSpans[comp]
                                resolveWidget(
                                    widgetById,
                                    comp,
                                    ref.col,
                                    ref.row,
                                    span?.spanX ?: ref.spanX,
                                    span?.spanY ?: ref.spanY,
                                )?.let { index to comp to it }
                            }
                            val onlyMembers = members.map { it.second }
                            // In the example above with activeIndex 2, c sits at slot 1. If the
                            // active member did not resolve, or activeIndex was out of range, the
                            // slot falls back to 0.
                            val activeSlot = members.indexOfFirst { it.first.second == activeComp }
                                .let { if (it >= 0) it else 0 }
                            when {
                                onlyMembers.isEmpty() -> null
                                // A stack with one surviving member is shown as that plain widget
                                // cell, using the member's span rather than the stack's.
                                onlyMembers.size == 1 -> onlyMembers.first()
                                else -> HomeCell.Stack(
                                    stackId = stack.id,
                                    children = onlyMembers,
                                    activeIndex = activeSlot.coerceIn(0, onlyMembers.lastIndex),
                                    sourceIndices = members.map { it.first.first },
                                    col = ref.col,
                                    row = ref.row,
                                    spanX = ref.spanX,
                                    spanY = ref.spanY,
                                )
                            }
                        }

                        // All three widget flags share the same decoding, so the key's prefix, not
                        // the flag, decides the cell type.
                        ref.isWidget || ref.isKoreWidget || ref.isNativeWidget ->
                            resolveWidget(widgetById, ref.key, ref.col, ref.row, ref.spanX, ref.spanY)

                        else -> byKey[ref.key]?.let { app ->
                            HomeCell.App(app, ref.col, ref.row, ref.spanX, ref.spanY)
                        }
                    }
                },
            )
        }
    }

    private fun resolveWidget(
        widgetById: Map<String, KoreWidget>,
        key: String,
        col: Int,
        row: Int,
        spanX: Int,
        spanY: Int,
    ): HomeCell? = when {
        // Only a numeric id is accepted after "widget:", and anything else yields null.
        key.startsWith("widget:") ->
            key.removePrefix("widget:").toIntOrNull()?.let { widgetId ->
                HomeCell.Widget(widgetId, col, row, spanX, spanY)
            }

        // The widget is dropped if no widget with that id is among the provided widgets.
        key.startsWith("kwidget:") ->
            widgetById[key.removePrefix("kwidget:")]?.let { widget ->
                HomeCell.KoreWidget(widget, col, row, spanX, spanY)
            }

        // Any key with this prefix produces a cell, and the remaining text is not checked.
        key.startsWith("native:") -> HomeCell.NativeWidget(
            widgetType = key.removePrefix("native:"),
            col = col,
            row = row,
            spanX = spanX,
            spanY = spanY,
        )

        else -> null
    }
}
