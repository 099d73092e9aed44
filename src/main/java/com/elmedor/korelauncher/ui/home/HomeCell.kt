package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo
import kotlin.collections.indices

/**
 * A single occupant of one or more cells on the home screen grid. Every variant
 * carries a [col]/[row] origin and a [spanX]/[spanY] footprint in grid cells, so
 * widgets/folders/stacks can be larger than one cell.
 */
sealed interface HomeCell {
    val col: Int
    val row: Int
    val spanX: Int
    val spanY: Int
    /**
     * Every variant computes this from its own fields rather than storing it, so moving a cell
     * with at keeps its id.
     */
    val id: String

    /** Copy moved to a new origin. */
    fun at(col: Int, row: Int): HomeCell

    /** A regular launcher app, 1x1 by default. */
    data class App(
        val app: AppInfo,
        override val col: Int,
        override val row: Int,
        override val spanX: Int = 1,
        override val spanY: Int = 1,
    ) : HomeCell {
        override val id: String get() = app.key
        /**
         * Only the origin changes; span and app are kept, so a moved cell keeps its footprint.
         */
        override fun at(col: Int, row: Int) = copy(col = col, row = row)
    }

    /** An app folder (collapsed). [apps] is the list of the apps it contains. */
    data class Folder(
        val folderId: String,
        val name: String,
        val apps: List<AppInfo>,
        override val col: Int,
        override val row: Int,
        override val spanX: Int = 1,
        override val spanY: Int = 1,
        /** Folder color name, or null for the default look. */
        val colorName: String? = null,
        /** Optional custom folder icon image URI, or null for the default. */
        val customImageUri: String? = null,
    ) : HomeCell {
        override val id: String get() = folderId
        override fun at(col: Int, row: Int) = copy(col = col, row = row)
    }

    /**
     * An Android AppWidget hosted on the home grid. [spanX]/[spanY] are the widget's
     * footprint in cells, 2x2 by default.
     */
    data class Widget(
        val appWidgetId: Int,
        override val col: Int,
        override val row: Int,
        override val spanX: Int = 2,
        override val spanY: Int = 2,
    ) : HomeCell {
        /**
         * The prefix keeps AppWidget ids apart from other variants' ids; appWidgetId 7 gives
         * "widget:7".
         */
        override val id: String get() = "widget:$appWidgetId"
        override fun at(col: Int, row: Int) = copy(col = col, row = row)
    }

    /**
     * A built-in (non-AppWidget) widget rendered by the launcher, identified by
     * its [widgetType] key.
     */
    data class NativeWidget(
        val widgetType: String,
        override val col: Int,
        override val row: Int,
        override val spanX: Int = 2,
        override val spanY: Int = 2,
    ) : HomeCell {
        /**
         * Built from widgetType alone, so two native widgets of the same type share one id.
         */
        override val id: String get() = "native:$widgetType"
        override fun at(col: Int, row: Int) = copy(col = col, row = row)
    }

    /**
     * A Kore Widget Studio widget placed on the home grid like any other cell.
     */
    data class KoreWidget(
        val widget: com.elmedor.korelauncher.data.widgetstudio.KoreWidget,
        override val col: Int,
        override val row: Int,
        override val spanX: Int = 2,
        override val spanY: Int = 2,
    ) : HomeCell {
        /**
         * Uses the Widget Studio widget's own id under a "kwidget:" prefix, so it differs from a
         * native or AppWidget id built from the same text.
         */
        override val id: String get() = "kwidget:${widget.id}"
        override fun at(col: Int, row: Int) = copy(col = col, row = row)
    }

    /**
     * A smart stack: several widgets or app shortcuts sharing one cell, with one
     * "active" page the user swipes between. [children] are the pages in swipe
     * order; [activeIndex] is the one currently shown.
     */
    data class Stack(
        val stackId: String,
        val children: List<HomeCell>,
        val activeIndex: Int,
        /**
         * Original index for each [children] entry; defaults to 0 until n - 1.
         */
        val sourceIndices: List<Int> = children.indices.toList(),
        override val col: Int,
        override val row: Int,
        override val spanX: Int = 2,
        override val spanY: Int = 2,
    ) : HomeCell {
        override val id: String get() = stackId
        /**
         * Moves only the stack's origin. Children keep their own col and row, and copy carries
         * over the current sourceIndices instead of recomputing the default from children.
         */
        override fun at(col: Int, row: Int) = copy(col = col, row = row)
    }
}
