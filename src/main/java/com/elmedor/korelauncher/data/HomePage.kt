package com.elmedor.korelauncher.data

/**
 * Folder contents live in folders; items places each folder by its "folder:" key.
 */
data class HomePage(
    val id: String,
    val items: List<HomeItemPosition>,       // app + folder + widget proprie di questa pagina
    val folders: List<HomeFolder> = emptyList(),
)
