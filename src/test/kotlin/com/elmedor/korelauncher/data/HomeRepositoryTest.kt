/*
 * Drives HomeRepository end to end under Robolectric: each test calls its suspend writers and then
 * reads the result back through the repository's flows with first(). Every test begins from an
 * emptied home DataStore, and an empty store reads back as one page, so page counts start at one.
 * The helpers layout and item take a fresh snapshot on each call, so every assertion sees the
 * state left by all earlier writes. The trailing 4, 5 pair goes with every grid write;
 * repairLayout(1, 5) forcing every column to 0 shows that the first number bounds the columns.
 */
package com.elmedor.korelauncher.data

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each home job writes through HomeRepository and reads back through its flows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeRepositoryTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own repository over the
     * same process-wide store.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val repo = HomeRepository(context)

    // The DataStore singleton outlives each test's app, so every test starts from a cleared store.
    @Before
    fun clear() = runBlocking<Unit> { context.homeDataStore.edit { it.clear() } }

    /**
     * Takes the current value of the layout flow once, not a live stream.
     */
    private suspend fun layout() = repo.layout.first()
    /**
     * Searches every page's items and returns null when the key is on no page, which is what the
     * removal and hiding checks rely on.
     */
    private suspend fun item(key: String) = layout().pages.flatMap { it.items }.firstOrNull { it.key == key }

    @Test
    fun pagesAreAddedMovedAndRemoved() = runBlocking {
        repo.addPage()
        repo.addPage()
        val ids = layout().pages.map { it.id }
        // Starting from one page, two addPage calls give three ids.
        assertEquals(3, ids.size)
        // Moving index 0 to 2 shifts the other two pages down by one: [p0, p1, p2] becomes [p1,
        // p2, p0].
        repo.movePage(0, 2)
        assertEquals(listOf(ids[1], ids[2], ids[0]), layout().pages.map { it.id })
        // Removing every known id still leaves one page, so the layout never ends up with zero
        // pages.
        ids.forEach { repo.removePage(it) }
        assertEquals(1, layout().pages.size)
    }

    @Test
    fun itemsArePinnedMovedHiddenAndRemoved() = runBlocking {
        repo.pin("a/A", 4, 5)
        repo.pin("b/B", 4, 5)
        repo.pin("c/C", 4, 5)
        // Puts a/A at column 3, row 2, which the next assertion reads back as the pair (3, 2).
        repo.moveItem("a/A", 0, 3, 2, 4, 5)
        assertEquals(3 to 2, item("a/A")!!.let { it.col to it.row })
        repo.addPage()
        // Needs the page added just above; index 1 is that second page.
        repo.moveItemToPage("b/B", 1, 4, 5)
        assertTrue(layout().pages[1].items.any { it.key == "b/B" })
        // Hiding takes the key off the grid and adds it to hiddenKeys; unhide only empties that
        // set.
        repo.hide("c/C", 4, 5)
        assertNull(item("c/C"))
        assertEquals(setOf("c/C"), repo.hiddenKeys.first())
        repo.unhide("c/C")
        assertEquals(emptySet<String>(), repo.hiddenKeys.first())
        // Removes both remaining grid keys at once, and c/C is still gone from its earlier hide,
        // so allKeys ends empty.
        repo.removeItems(listOf("a/A", "b/B"), 4, 5)
        assertTrue(layout().allKeys.isEmpty())
    }

    @Test
    fun gridFoldersGroupMergeEditAndDissolve() = runBlocking {
        listOf("a/A", "b/B", "c/C").forEach { repo.pin(it, 4, 5) }
        // The tilde and newline are stripped from the folder name, giving MyFolder.
        repo.groupIntoNewFolder("My~Folder\n", listOf("a/A", "b/B"), 4, 5)
        var folder = layout().pages[0].folders.single()
        assertEquals("MyFolder", folder.name)
        assertEquals(listOf("a/A", "b/B"), folder.appKeys)
        repo.mergeIntoFolder("c/C", folder.id, layout().pages[0].id, 4, 5, "x")
        repo.renameFolder(folder.id, "Work")
        repo.setFolderColor(folder.id, "BLUE")
        repo.setFolderImage(folder.id, "/img.png")
        // The folder ends with spans 2 and 2, which the full HomeFolder value below checks
        // together with its name, apps, color and image.
        repo.resizeFolder(folder.id, 2, 2, 4, 5, 5)
        folder = layout().pages[0].folders.single()
        assertEquals(HomeFolder(folder.id, "Work", listOf("a/A", "b/B", "c/C"), 2, 2, "BLUE", "/img.png"), folder)
        // Taking an app out puts it back on the grid; the folder keeps the other two.
        repo.removeFromFolder(folder.id, "a/A", 4, 5)
        assertTrue(item("a/A") != null)
        // The folder keeps its remaining apps in their original order.
        assertEquals(listOf("b/B", "c/C"), layout().pages[0].folders.single().appKeys)
        // Deleting a folder puts all three of its apps back on the page as single items.
        repo.deleteFolder(folder.id, 4, 5)
        assertTrue(layout().pages[0].folders.isEmpty())
        assertEquals(setOf("a/A", "b/B", "c/C"), layout().pages[0].items.map { it.key }.toSet())
    }

    @Test
    fun removingFromATwoAppFolderDissolvesIt() = runBlocking {
        // Grouping works on keys that were never pinned on their own.
        repo.groupIntoNewFolder("F", listOf("a/A", "b/B"), 4, 5)
        val id = layout().pages[0].folders.single().id
        // A folder left with one app is dissolved, and both apps come back as grid items.
        repo.removeFromFolder(id, "a/A", 4, 5)
        assertTrue(layout().pages[0].folders.isEmpty())
        assertEquals(setOf("a/A", "b/B"), layout().pages[0].items.map { it.key }.toSet())
    }

    @Test
    fun dockAndDockFoldersKeepTheirOrderAndNames() = runBlocking {
        listOf("a/A", "b/B", "c/C").forEach { repo.addToDock(it) }
        // The duplicate a/A is dropped and the first occurrence keeps its place.
        repo.setDockApps(listOf("c/C", "a/A", "b/B", "a/A"))
        assertEquals(listOf("c/C", "a/A", "b/B"), repo.dockApps.first())
        repo.removeFromDock("a/A")
        // b/B goes into the new folder and leaves the dock list; the returned folder id appears
        // after c/C. The name loses its tilde and newline.
        val id = repo.createDockFolder("x~y\nz", listOf("b/B"))!!
        assertEquals(listOf("c/C", id), repo.dockApps.first())
        assertEquals("xyz", repo.dockFolders.first().single().name)
        // An unknown folder leaves the app in the dock.
        repo.addAppToDockFolder("folder:none", "c/C")
        assertEquals(listOf("c/C", id), repo.dockApps.first())
        // Moving c/C into the folder also takes it out of the dock list, leaving only the folder
        // id.
        repo.addAppToDockFolder(id, "c/C")
        repo.renameDockFolder(id, "Tools~")
        assertEquals(listOf(HomeFolder(id, "Tools", listOf("b/B", "c/C"))), repo.dockFolders.first())
        assertEquals(listOf(id), repo.dockApps.first())
        repo.removeAppFromDockFolder(id, "b/B")
        // Emptying the folder deletes it and its dock entry, so both flows read back empty.
        repo.removeAppFromDockFolder(id, "c/C")
        assertTrue(repo.dockFolders.first().isEmpty())
        assertTrue(repo.dockApps.first().isEmpty())
    }

    @Test
    fun widgetsStackSwitchAndSplit() = runBlocking {
        // Returns the id of the page that received the widget, here the only page.
        val page = repo.addNativeWidget("clock", 2, 2, 4, 5, 0, 5)
        assertEquals(layout().pages[0].id, page)
        repo.addNativeWidget("weather", 2, 1, 4, 5, 0, 5)
        // The dragged widget joins the target's stack; members list the target first, and the
        // stack keeps the clock's 2 by 2 span on the grid.
        repo.stackWidgets("native:weather", "native:clock", 4, 5)
        val stack = repo.widgetStacks.first().single()
        assertEquals(listOf("native:clock", "native:weather"), stack.members)
        // The stack sits on the grid under its own id, while the weather widget's own item is
        // removed.
        assertEquals(2 to 2, item(stack.id)!!.let { it.spanX to it.spanY })
        assertNull(item("native:weather"))
        // Index 9 is past the last of two members and is stored as 1.
        repo.setStackActive(stack.id, 9)
        assertEquals(1, repo.widgetStacks.first().single().activeIndex)
        // A stack left with one member is dissolved, and that widget returns at its own 2 by 2
        // size.
        repo.removeFromStack(stack.id, "native:weather", 4, 5)
        assertTrue(repo.widgetStacks.first().isEmpty())
        assertEquals(2 to 2, item("native:clock")!!.let { it.spanX to it.spanY })
    }

    @Test
    fun appSetsDrawerOrderAndTabsReadBackAsWritten() = runBlocking {
        repo.setMinimalApps(setOf("a/A", "b/B"))
        repo.setFocusApps(setOf("c/C"))
        repo.toggleDrawerPinned("a/A")
        repo.toggleDrawerPinned("b/B")
        // A second toggle unpins a/A, so only b/B remains pinned.
        repo.toggleDrawerPinned("a/A")
        repo.setDrawerOrder(listOf("c/C", "a/A", "b/B"))
        assertEquals(setOf("a/A", "b/B"), repo.minimalApps.first())
        assertEquals(setOf("c/C"), repo.focusApps.first())
        assertEquals(setOf("b/B"), repo.drawerPinned.first())
        assertEquals(listOf("c/C", "a/A", "b/B"), repo.drawerOrder.first())
        val tab = repo.createDrawerTab("Games", listOf("a/A"))
        repo.renameDrawerTab(tab, "Play")
        // Duplicates and the blank entry are dropped, keeping the first-seen order b/B, c/C.
        repo.setDrawerTabApps(tab, listOf("b/B", "b/B", " ", "c/C"))
        assertEquals(listOf(DrawerTab(tab, "Play", listOf("b/B", "c/C"))), repo.drawerTabs.first())
        repo.deleteDrawerTab(tab)
        assertTrue(repo.drawerTabs.first().isEmpty())
    }

    @Test
    fun drawerTabNamedWithATildeKeepsItsApps() = runBlocking {
        val tab = repo.createDrawerTab("Games~2", listOf("a/A", "b/B"))
        // The tilde is dropped from the name and the tab's app list comes back whole.
        assertEquals(listOf(DrawerTab(tab, "Games2", listOf("a/A", "b/B"))), repo.drawerTabs.first())
    }

    @Test
    fun labelsIconsAndLaunchStats() = runBlocking {
        // Surrounding spaces are trimmed and the inner newline becomes a single space.
        repo.setLabelOverride("a/A", "  Mail\nBox ")
        repo.setIconOverride("a/A", "/icons/a=1.png")
        repo.setIconOverride("b/B", "/icons/b.png")
        // An empty path clears b/B's override, so only a/A's remains.
        repo.setIconOverride("b/B", "")
        assertEquals(mapOf("a/A" to "Mail Box"), repo.labelOverrides.first())
        assertEquals(mapOf("a/A" to "/icons/a=1.png"), repo.iconOverrides.first())
        repo.recordLaunch("a/A")
        repo.recordLaunch("b/B")
        repo.recordLaunch("a/A")
        assertEquals(mapOf("a/A" to 2, "b/B" to 1), repo.launchCounts.first())
        // Recent apps are ordered from the latest launch and list each key once: a/A was opened
        // last.
        assertEquals(listOf("a/A", "b/B"), repo.recentApps.first())
        // Hourly counts are keyed by the current time bucket, a bar and the app key.
        assertEquals(2, repo.hourlyCounts.first()["${currentHomeTimeBucket()}|a/A"])
        assertEquals(setOf("a/A", "b/B"), repo.lastOpened.first().keys)
        // appUsage takes the part before the slash here and still counts both a/A launches.
        assertEquals(2, repo.appUsage("a").launchCount)
    }

    @Test
    fun fluidBackupImportAndBackupRoundTrip() = runBlocking {
        repo.pin("a/A", 4, 5)
        repo.backupForFluid()
        repo.resetLayout()
        // The backup made before the reset brings a/A back.
        assertTrue(repo.restoreFromFluid())
        assertEquals(setOf("a/A"), layout().allKeys)
        // A second restore finds no backup to use and returns false.
        assertFalse(repo.restoreFromFluid())

        val imported = HomeLayout(listOf(HomePage("p1", listOf(HomeItemPosition("b/B", 0, 0)))))
        // The import replaces the layout as given, keeps the dock once per key and stores the
        // hidden set.
        repo.applyLauncherImport(LauncherImportPlan(imported, listOf("b/B", "b/B", "c/C"), setOf("d/D")))
        assertEquals(imported, layout())
        assertEquals(listOf("b/B", "c/C"), repo.dockApps.first())
        assertEquals(setOf("d/D"), repo.hiddenKeys.first())

        // Dumps the whole store, clears it, then loads the dump; layout and hidden keys must match
        // what was there before.
        val dump = repo.dumpPrefs()
        context.homeDataStore.edit { it.clear() }
        repo.loadPrefs(dump)
        assertEquals(imported, layout())
        assertEquals(setOf("d/D"), repo.hiddenKeys.first())
    }

    @Test
    fun drawerlessModePlacesEveryAppAndRestoresTheDockedLayout() = runBlocking {
        repo.pin("a/A", 4, 5)
        // Drawerless mode puts every listed app on the grid alongside the pinned one.
        repo.setDrawerless(true, listOf("a/A", "b/B", "c/C"), 4, 5)
        assertEquals(setOf("a/A", "b/B", "c/C"), layout().allKeys)
        // Turning it off brings back the layout from before, holding only a/A.
        repo.setDrawerless(false, emptyList(), 4, 5)
        assertEquals(setOf("a/A"), layout().allKeys)
    }

    @Test
    fun pagesArePopulatedReservedAndReflowed() = runBlocking {
        // Creates pages up to the requested minimum of three.
        repo.ensureMinPages(3)
        assertEquals(3, layout().pages.size)
        val keys = (0 until 10).map { "app$it/A" }
        val clock = HomeItemPosition("native:clock", 0, 0, 4, 2)
        // With a 4 by 4 grid and the 4 by 2 clock on page 0, that page fits 8 apps in rows 2 and
        // 3, giving 9 items; the remaining 2 apps go to a second page, replacing the three pages
        // made above.
        repo.populateAllApps(keys, 1, 2, 4, 4, mapOf(0 to listOf(clock)))
        var pages = layout().pages
        assertEquals(listOf(9, 2), pages.map { it.items.size })
        assertEquals(0 to 2, pages[0].items.first { it.key == "app0/A" }.let { it.col to it.row })
        // Reflowing to one visible row on the first page moves its second app row onwards.
        repo.reflowToVisibleRows(3, 4, 4)
        pages = layout().pages
        // Page 0's row 3 apps move off, so the apps left there are all in row 2, and no key is
        // lost.
        assertTrue(pages[0].items.filterNot { it.isAnyWidget }.all { it.row == 2 })
        assertEquals(keys.toSet(), layout().allKeys)
        // The two-row clock no longer fits the one free row, so it moves to the appended page.
        repo.reserveTopRows(setOf(0), 3, 4, 4)
        // The clock lands unchanged at column 0, row 0 with its 4 by 2 span.
        assertEquals(clock, layout().pages.last().items.first { it.isAnyWidget })
        assertEquals(keys.toSet(), layout().allKeys)
    }

    @Test
    fun reservingTopRowsPacksAroundAWidgetsSpan() = runBlocking {
        val clock = HomeItemPosition("native:clock", 0, 0, 2, 2)
        repo.populateAllApps((0 until 6).map { "app$it/A" }, 1, 2, 4, 5, mapOf(0 to listOf(clock)))
        repo.reserveTopRows(setOf(0), 1, 4, 5)
        val items = layout().pages[0].items
        // Reserving row 0 moves the 2 by 2 clock down one row to row 1.
        assertEquals(clock.copy(row = 1), items.first { it.isAnyWidget })
        // No two items share a cell, and none is in the reserved row.
        val cells = items.flatMap { i -> (i.col until i.col + i.spanX).flatMap { c -> (i.row until i.row + i.spanY).map { c to it } } }
        // Any overlap would repeat a pair and make the set smaller than the list.
        assertEquals(cells.size, cells.toSet().size)
        assertTrue(cells.all { it.second >= 1 })
    }

    @Test
    fun organizeKeepsWidgetsAndFoldsGroups() = runBlocking {
        repo.addNativeWidget("clock", 2, 2, 4, 5, 0, 5)
        repo.groupIntoNewFolder("Old", listOf("x/X", "y/Y"), 4, 5)
        // The one-app group is not made into a folder: c/C stays a plain item, like the ungrouped
        // d/D.
        repo.organizeIntoFolders(listOf("Games" to listOf("a/A", "b/B"), "Solo" to listOf("c/C")), listOf("d/D"), 4, 5)
        val page = layout().pages.single()
        assertEquals(listOf("Games"), page.folders.map { it.name })
        // The old folder and its apps are gone; the clock, the new folder and the two single apps
        // are the page's items.
        assertEquals(setOf("native:clock", page.folders[0].id, "c/C", "d/D"), page.items.map { it.key }.toSet())
    }

    @Test
    fun defaultShelfClockAndDockAreSeededOnce() = runBlocking {
        // Returns the page that received the default clock and places the given apps.
        val clockPage = repo.migrateDefaultClockToWidget(true, 4, 5, listOf("a/A", "b/B"))
        assertEquals(layout().pages[0].id, clockPage)
        // allKeys lists app keys only; the clock widget is found through item instead.
        assertEquals(setOf("a/A", "b/B"), layout().allKeys)
        assertEquals(4 to 2, item("native:clock")!!.let { it.spanX to it.spanY })
        // A second call seeds nothing and returns null.
        assertNull(repo.migrateDefaultClockToWidget(true, 4, 5, listOf("c/C")))
        repo.ensureDock(listOf("a/A", "b/B", "c/C", "d/D"), 4)
        repo.ensureDock(listOf("e/E"), 1)
        // Only the first ensureDock seeds: e/E never appears and the dock holds a/A, b/B, c/C.
        assertEquals(listOf("a/A", "b/B", "c/C"), repo.dockApps.first())
    }

    @Test
    fun boundsResizeAndPageWritesKeepTheGridValid() = runBlocking {
        repo.addNativeWidget("clock", 2, 2, 4, 5, 0, 5)
        repo.pin("a/A", 4, 5)
        // The clock never shrinks below 2x2.
        repo.setItemBounds("native:clock", 1, 1, 1, 1, 4, 5)
        assertEquals(listOf(1, 1, 2, 2), item("native:clock")!!.let { listOf(it.col, it.row, it.spanX, it.spanY) })
        repo.resizeItem("a/A", 2, 1, 4, 5)
        assertEquals(2, item("a/A")!!.spanX)
        val pageId = layout().pages[0].id
        // Both items ask for cell 0, 0; both are kept and moved apart so each has its own cell.
        repo.setPageItems(pageId, listOf(HomeItemPosition("a/A", 0, 0), HomeItemPosition("b/B", 0, 0)), 4, 5)
        val items = layout().pages.flatMap { it.items }
        assertEquals(setOf("a/A", "b/B"), items.map { it.key }.toSet())
        assertEquals(2, items.map { it.col to it.row }.distinct().size)
        // With one column allowed, every item ends in column 0.
        repo.repairLayout(1, 5)
        assertTrue(layout().pages.flatMap { it.items }.all { it.col == 0 })
    }

    @Test
    fun legacyPinnedListBecomesTheLayout() = runBlocking {
        // Writes only the legacy pinned list, two keys joined by a newline; the layout flow reads
        // it as the layout.
        context.homeDataStore.edit { it[HomeRepository.Keys.LEGACY_PINNED] = "a/A\nb/B" }
        assertEquals(setOf("a/A", "b/B"), layout().allKeys)
        repo.pin("c/C", 4, 5)
        assertEquals(setOf("a/A", "b/B", "c/C"), layout().allKeys)
    }
}
