package com.elmedor.korelauncher.data

/** Intermediate build state for [HomeRepository.reflowToVisibleRows]. */
private class ReflowBuild(val id: String) {
    val items = ArrayList<HomeItemPosition>()
    /**
     * A set, so each folder id is recorded once per build.
     */
    val folderIds = HashSet<String>()
}
