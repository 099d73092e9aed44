package com.elmedor.korelauncher.data

/**
 * appKeys keep in-folder order; spanX/spanY default to a single home grid cell.
 */
data class HomeFolder(
    val id: String,
    val name: String,
    val appKeys: List<String>,           // ordered app keys dentro la cartella
    val spanX: Int = 1,                  // col span nella griglia home
    val spanY: Int = 1,                  // row span nella griglia home
    val colorName: String? = null,       // tema cartella
    val customImageUri: String? = null,  // immagine personalizzata della cartella
)
