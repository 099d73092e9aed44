package com.elmedor.korelauncher.ui.widgetstudio

/** One entry of the AI chat transcript. */
internal data class AiChatMessage(val fromUser: Boolean, val text: String)
