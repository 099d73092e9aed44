/*
 * Builds a full-screen quick-settings overlay in Jetpack Compose and turns its taps and drags into
 * system actions: opening settings screens, toggling the flashlight, sending media keys, and
 * writing screen brightness and music volume. KoreControlCenter owns the screen state (fade-in,
 * slider values, torch flag) and lays out two card rows, two slider rows and the tile grid. Each
 * control gets a lambda that calls one of the private helpers at the bottom of the file. Most of
 * the helpers' system calls sit in try blocks that swallow any Throwable, so a failed action
 * simply has no effect. The one piece of state outside composition, writeSettingsRequested, is set
 * by setBrightness and cleared when the overlay is first composed.
 */
package com.elmedor.korelauncher.ui.controlcenter

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.view.KeyEvent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Bell
import compose.icons.tablericons.Bluetooth
import compose.icons.tablericons.Brush
import compose.icons.tablericons.Bulb
import compose.icons.tablericons.Camera
import compose.icons.tablericons.DeviceMobile
import compose.icons.tablericons.LayoutGrid
import compose.icons.tablericons.Photo
import compose.icons.tablericons.Plane
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerSkipBack
import compose.icons.tablericons.PlayerSkipForward
import compose.icons.tablericons.Refresh
import compose.icons.tablericons.Search
import compose.icons.tablericons.Settings as SettingsIcon
import compose.icons.tablericons.Sun
import compose.icons.tablericons.Volume
import compose.icons.tablericons.Wifi

/**
 * Overlay quick-actions hub: connectivity and media cards, brightness and
 * volume sliders, and a grid of shortcut tiles with labels below.
 */

private data class CcTile(val icon: ImageVector, val label: String, val active: Boolean = false, val onClick: () -> Unit)

@Composable
fun KoreControlCenter(onDismiss: () -> Unit, onOpenDrawer: () -> Unit, onOpenSearch: () -> Unit, onOpenWallpaper: () -> Unit, onOpenTheme: () -> Unit) {
    val dim = KoreTheme.dimens
    val context = LocalContext.current
    var appeared by remember { mutableStateOf(false) }
    /**
     * Runs once each time this composable enters composition. It flips appeared so ccAlpha springs
     * from 0 to 1, and it clears writeSettingsRequested so setBrightness may open the
     * write-settings permission screen again during this showing.
     */
    LaunchedEffect(Unit) { appeared = true; writeSettingsRequested = false }
    /**
     * ccAlpha drives both the scrim darkness and the content alpha. A damping ratio below 1 lets
     * the value overshoot slightly before it settles.
     */
    val ccAlpha by animateFloatAsState(
        if (appeared) 1f else 0f,
        spring(dampingRatio = 0.75f, stiffness = 400f), label = "ccAppear"
    )

    /**
     * Both slider values are read from the system once, when first remembered. Changes made
     * outside the overlay while it is showing are not picked up.
     */
    var brightness by remember { mutableStateOf(currentBrightness(context)) }
    var volume by remember { mutableStateOf(currentVolume(context)) }
    var torchOn by remember { mutableStateOf(false) }
    /**
     * Keeps torchOn in line with the system torch for whichever camera reports a change. The null
     * handler delivers callbacks on the calling thread's looper. The registration lasts as long as
     * this composable stays in composition with the same context.
     */
    DisposableEffect(context) {
        val cm = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cb = object : CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) { torchOn = enabled }
        }
        cm.registerTorchCallback(cb, null)
        onDispose { cm.unregisterTorchCallback(cb) }
    }

    /**
     * Sets appeared to false so ccAlpha starts springing back toward 0, then calls onDismiss
     * straight away without waiting for that fade.
     */
    fun dismiss() {
        appeared = false
        onDismiss()
    }

    /**
     * The list is rebuilt on every recomposition, so the flashlight tile's active flag always
     * follows torchOn. That flag starts false and is updated from the camera's torch callback.
     */
    val tiles = listOf(
        CcTile(TablerIcons.Bulb, stringResource(R.string.cc_flashlight), torchOn) { setTorch(context, !torchOn) },
        CcTile(TablerIcons.Bell, stringResource(R.string.cc_dnd)) {
            // Opens the priority-mode settings screen rather than changing the mode directly.
            // openSettings falls back to the main settings screen if this one cannot start.
            openSettings(context, Settings.ACTION_ZEN_MODE_PRIORITY_SETTINGS)
        },
        CcTile(TablerIcons.Refresh, stringResource(R.string.cc_rotate)) {
            // Opens display settings; the tile does not toggle rotation itself.
            openSettings(context, Settings.ACTION_DISPLAY_SETTINGS)
        },
        CcTile(TablerIcons.Camera, stringResource(R.string.cc_camera)) { launchCamera(context) },
        CcTile(TablerIcons.LayoutGrid, stringResource(R.string.cc_app_drawer)) { dismiss(); onOpenDrawer() },
        CcTile(TablerIcons.Search, stringResource(R.string.cc_search)) { dismiss(); onOpenSearch() },
        CcTile(TablerIcons.Photo, stringResource(R.string.cc_wallpaper)) { dismiss(); onOpenWallpaper() },
        CcTile(TablerIcons.Brush, stringResource(R.string.cc_theme)) { dismiss(); onOpenTheme() },
        CcTile(TablerIcons.SettingsIcon, stringResource(R.string.cc_settings)) {
            openSettings(context, Settings.ACTION_SETTINGS)
        }
    )

    /**
     * The scrim darkens with the fade: at ccAlpha 0.5 its alpha is 0.45 × 0.5 = 0.225. Any tap
     * that no child consumes reaches this clickable and dismisses the overlay. The fresh
     * interaction source with a null indication gives no ripple.
     */
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.45f * ccAlpha))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                dismiss()
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Content stays inside the system bars and scrolls when it is taller than the screen. Its
        // own clickable also dismisses, so taps in the gaps between controls close the overlay.
        // Cards, tiles and sliders consume their taps before they get here.
        Column(
            Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.systemBars)
                .verticalScroll(rememberScrollState())
                .graphicsLayer { alpha = ccAlpha }
                .padding(horizontal = dim.spaceLg, vertical = dim.spaceLg)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { dismiss() },
            verticalArrangement = Arrangement.spacedBy(dim.spaceMd)
        ) {
            // Development notice banner.
            Text(
                stringResource(R.string.cc_dev_notice),
                color = Color.White.copy(alpha = 0.85f),
                style = KoreTheme.typography.caption,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(50))
                    .background(Color(0xFFF59E0B).copy(alpha = 0.28f))
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            )

            // Row 1: Connectivity (left) + Media (right).
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(150.dp),
                horizontalArrangement = Arrangement.spacedBy(dim.spaceMd),
                verticalAlignment = Alignment.Top
            ) {
                // Each card takes an equal share of the width through weight(1f) and the full 150
                // dp row height.
                ConnectivityCard(context, Modifier.weight(1f).fillMaxHeight())
                MediaCard(context, Modifier.weight(1f).fillMaxHeight())
            }

            // Row 2: tall screen-brightness (left) + volume (right).
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(200.dp),
                horizontalArrangement = Arrangement.spacedBy(dim.spaceMd),
                verticalAlignment = Alignment.Top
            ) {
                // onChange updates the local state before calling setBrightness. The fill
                // therefore follows the finger even when setBrightness cannot apply the value.
                VerticalGlassSlider(
                    brightness, TablerIcons.Sun,
                    Modifier.weight(1f).fillMaxHeight(),
                    onChange = { brightness = it; setBrightness(context, it) }
                )
                // The stored fraction is the raw touch position, while setVolume truncates it to a
                // whole volume step. The fill can therefore sit between steps.
                VerticalGlassSlider(
                    volume, TablerIcons.Volume,
                    Modifier.weight(1f).fillMaxHeight(),
                    onChange = { volume = it; setVolume(context, it) }
                )
            }

            // Tiles, 4 per row; short rows are padded with empty boxes.
            tiles.chunked(4).forEach { row ->
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(dim.spaceMd),
                    verticalAlignment = Alignment.Top
                ) {
                    // The nine tiles split into rows of 4, 4 and 1.
                    row.forEach { tile -> ControlTile(tile, Modifier.weight(1f)) }
                    // The last row gets 4 − 1 = 3 weighted empty boxes. Its lone tile then keeps a
                    // quarter of the width instead of stretching across the row.
                    repeat(4 - row.size) { Box(Modifier.weight(1f)) }
                }
            }
        }
    }
}

@Composable
private fun ConnectivityCard(context: Context, modifier: Modifier = Modifier) {
    val dim = KoreTheme.dimens
    val shape = RoundedCornerShape(dim.radiusLg)
    // A tap on the card itself is taken here, so it does not reach the overlay and dismiss it.
    Box(modifier.clip(shape).koreGlass(shape, tintAlpha = 0.22f).pointerInput(Unit) { detectTapGestures { } }.padding(dim.spaceMd), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.spacedBy(dim.spaceSm)) {
            Row(horizontalArrangement = Arrangement.spacedBy(dim.spaceSm), verticalAlignment = Alignment.Top) {
                // These buttons only open the matching settings screen or panel; they show no
                // on/off state.
                MiniToggle(TablerIcons.Plane) { openSettings(context, Settings.ACTION_AIRPLANE_MODE_SETTINGS) }
                MiniToggle(TablerIcons.Wifi) { openWifi(context) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(dim.spaceSm), verticalAlignment = Alignment.Top) {
                MiniToggle(TablerIcons.DeviceMobile) { openSettings(context, Settings.ACTION_DATA_ROAMING_SETTINGS) }
                MiniToggle(TablerIcons.Bluetooth) { openSettings(context, Settings.ACTION_BLUETOOTH_SETTINGS) }
            }
        }
    }
}

@Composable
private fun MediaCard(context: Context, modifier: Modifier = Modifier) {
    val dim = KoreTheme.dimens
    val shape = RoundedCornerShape(dim.radiusLg)
    // The empty tap handler consumes taps on the card so they do not fall through to the
    // dismissing clickables. SpaceBetween pins the title to the top and the controls to the
    // bottom.
    Column(
        modifier.clip(shape).koreGlass(shape, tintAlpha = 0.22f).pointerInput(Unit) { detectTapGestures { } }.padding(dim.spaceMd),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Text(stringResource(R.string.cc_media), color = Color.White, style = KoreTheme.typography.label, maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
            MiniToggle(TablerIcons.PlayerSkipBack) { dispatchMedia(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS) }
            // KEYCODE_MEDIA_PLAY_PAUSE toggles playback, so this one button both pauses and
            // resumes even though its icon always shows pause.
            MiniToggle(TablerIcons.PlayerPause) { dispatchMedia(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) }
            MiniToggle(TablerIcons.PlayerSkipForward) { dispatchMedia(context, KeyEvent.KEYCODE_MEDIA_NEXT) }
        }
    }
}

@Composable
private fun MiniToggle(icon: ImageVector, onClick: () -> Unit) {
    // A fixed 52 dp circle that keeps clickable's default ripple; its icon has no content
    // description.
    Box(
        Modifier
            .size(52.dp)
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.14f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) { Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = Color.White) }
}

@Composable
private fun ControlTile(tile: CcTile, modifier: Modifier = Modifier) {
    val kColors = KoreTheme.colors
    val dim = KoreTheme.dimens
    // The same interaction source is passed to clickable, so its pressed state drives the scale.
    // With indication null, the shrink to 0.9 is the only press feedback. The low damping of 0.5
    // and high stiffness make the tile snap back with a visible bounce.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val scale by animateFloatAsState(
        if (pressed) 0.9f else 1f,
        spring(dampingRatio = 0.5f, stiffness = 1500f), label = "tilePress"
    )
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // Circular plate: accent fill when active, glass otherwise.
        val plateShape = CircleShape
        // scale comes before clip and clickable, so the drawn plate shrinks while its layout slot
        // stays the same size. aspectRatio(1f) with fillMaxWidth makes the circle as wide as the
        // tile's weighted column.
        Box(
            Modifier
                .scale(scale)
                .aspectRatio(1f)
                .fillMaxWidth()
                .clip(plateShape)
                .then(
                    if (tile.active) Modifier.background(kColors.accent.copy(alpha = 0.92f))
                    else Modifier.koreGlass(shape = plateShape, tintAlpha = 0.3f)
                )
                .clickable(interactionSource = interaction, indication = null, onClick = tile.onClick),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = tile.icon,
                contentDescription = tile.label,
                modifier = Modifier.size(26.dp),
                tint = if (tile.active) kColors.onAccent else Color.White
            )
        }
        // Labels are cut to one line with an ellipsis, so a long label cannot make its row taller.
        Text(
            tile.label,
            color = Color.White.copy(alpha = 0.85f),
            style = KoreTheme.typography.caption,
            maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = dim.spaceXs)
        )
    }
}

@Composable
private fun VerticalGlassSlider(value: Float, icon: ImageVector, modifier: Modifier = Modifier, onChange: (Float) -> Unit) {
    val shape = RoundedCornerShape(30.dp)
    // Starts at 1 and is kept at least 1, so the divisions below never divide by zero, whether
    // before or after layout.
    var heightPx by remember { mutableStateOf(1f) }
    Box(
        modifier
            .clip(shape)
            .koreGlass(shape, tintAlpha = 0.24f)
            .onGloballyPositioned { heightPx = it.size.height.toFloat().coerceAtLeast(1f) }
            .pointerInput(Unit) {
                // Maps the touch point to a fraction measured from the bottom. With a 400 px
                // slider, a tap at y = 100 gives 1 − 100/400 = 0.75. Points above or below the
                // slider clamp to 1 or 0.
                detectTapGestures { off -> onChange((1f - off.y / heightPx).coerceIn(0f, 1f)) }
            }
            .pointerInput(Unit) {
                // Each drag event is consumed and uses the finger's absolute position, so the
                // value jumps to where the finger is rather than moving by the drag delta.
                detectVerticalDragGestures { change, _ ->
                    change.consume()
                    onChange((1f - change.position.y / heightPx).coerceIn(0f, 1f))
                }
            }
    ) {
        // The white fill rises from the bottom to value × height; for example, 0.75 of a 200 dp
        // slider fills 150 dp.
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .fillMaxHeight(value.coerceIn(0f, 1f))
                .background(Color.White.copy(alpha = 0.92f))
        )
        Icon(
            icon, null,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 18.dp)
                .size(28.dp),
            tint = Color(0xFF1A1A1A)
        )
    }
}

// ── System effect helpers (best-effort) ────────────────

private fun currentBrightness(context: Context): Float = try {
    // Reads the raw system brightness, treated as 0–255, and scales it to a fraction: 128 gives
    // about 0.50. Any failure, such as a missing setting, falls back to 0.5.
    Settings.System.getInt(context.contentResolver, "screen_brightness") / 255f
} catch (_: Throwable) { 0.5f }

private fun currentVolume(context: Context): Float = try {
    val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // max is kept at least 1 to avoid dividing by zero; volume 5 of 15 gives about 0.33. Any
    // failure yields 0.5.
    val max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
    am.getStreamVolume(AudioManager.STREAM_MUSIC) / max.toFloat()
} catch (_: Throwable) { 0.5f }

/**
 * Lives at file level, outside any composition, so it persists across recompositions and drag
 * events. Only setBrightness sets it, and only KoreControlCenter's first composition clears it.
 */
private var writeSettingsRequested = false

private fun setBrightness(context: Context, v: Float) {
    // Without write-settings access, the permission screen opens once per showing of the overlay
    // and the brightness value is not applied. The slider's own state has already moved by then.
    if (!Settings.System.canWrite(context)) {
        if (writeSettingsRequested) return
        writeSettingsRequested = true
        try {
            context.startActivity(
                Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:${context.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Throwable) {}
        return
    }
    try {
        // Switches to manual mode first, so the written level is not left to automatic brightness
        // adjustment.
        Settings.System.putInt(context.contentResolver, "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
        // Scales the fraction to the 1–255 range and truncates it. 0.5 gives 127, and 0 gives 1
        // after the clamp, so level 0 is never written.
        Settings.System.putInt(context.contentResolver, "screen_brightness", (v * 255f).toInt().coerceIn(1, 255))
    } catch (_: Throwable) {}
}

private fun setVolume(context: Context, v: Float) {
    try {
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Truncates to a whole step of STREAM_MUSIC: with max 15, 0.5 gives 7. Flags 0 change the
        // volume without showing the system volume UI or playing a sound.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, (v * max).toInt().coerceIn(0, max), 0)
    } catch (_: Throwable) {}
}

private fun setTorch(context: Context, on: Boolean) {
    try {
        val cm = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Uses the first camera that reports a flash unit; if none does, the call returns quietly.
        // The tile's highlighted state is not set here but arrives through the torch callback
        // registered in KoreControlCenter.
        val id = cm.cameraIdList.firstOrNull {
            cm.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        } ?: return
        cm.setTorchMode(id, on)
    } catch (_: Throwable) {}
}

private fun dispatchMedia(context: Context, keyCode: Int) {
    try {
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A press is sent as a down event followed by an up event, as a physical media button
        // would produce.
        am.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        am.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    } catch (_: Throwable) {}
}

private fun launchCamera(context: Context) {
    try {
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context. If no app
        // handles the intent, the exception is swallowed and nothing opens.
        context.startActivity(Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: Throwable) {}
}

private fun openSettings(context: Context, action: String) {
    // If the requested screen cannot be started, the main settings screen is tried. If that fails
    // too, nothing happens.
    try { context.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } catch (_: Throwable) {
        try { context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } catch (_: Throwable) {}
    }
}

private fun openWifi(context: Context) {
    // From Android 10 (API 29) onward, the Wi-Fi settings panel is used; older versions get the
    // full Wi-Fi settings screen.
    val action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Settings.Panel.ACTION_WIFI else Settings.ACTION_WIFI_SETTINGS
    openSettings(context, action)
}
