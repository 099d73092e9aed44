package com.elmedor.korelauncher.ui.components

import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.elmedor.korelauncher.ui.theme.KoreTheme
import kotlinx.coroutines.launch

private val BottomPlacementMaxWidth = 600.dp

@Composable
fun KoreDialog(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    dismissOnBackPress: Boolean = true,
    dismissOnClickOutside: Boolean = true,
    shape: Shape = RoundedCornerShape(28.dp),
    contentPadding: PaddingValues = PaddingValues(KoreTheme.dimens.spaceXl),
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    surface: Modifier = Modifier.background(KoreTheme.colors.surface),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    placement: KoreDialogPlacement = KoreDialogPlacement.Auto,
    content: @Composable ColumnScope.(dismissThen: (() -> Unit) -> Unit) -> Unit,
) {
    KoreDialogHost(
        onDismissRequest = onDismiss,
        dismissOnBackPress = dismissOnBackPress,
        dismissOnClickOutside = dismissOnClickOutside,
        placement = placement,
    ) { dismissThen, modal, dragModifier ->
        val panelModifier = dragModifier
            .widthIn(max = 560.dp)
            .then(modifier)
            .then(if (modal) Modifier.fillMaxWidth() else Modifier.widthIn(min = 280.dp))
            .clip(shape)
            .then(surface)
        Box(modifier = panelModifier, contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier.padding(contentPadding),
                verticalArrangement = verticalArrangement,
                horizontalAlignment = horizontalAlignment,
            ) {
                content(dismissThen)
            }
            // The handle is drawn after the column, so it overlays the top padding rather than
            // taking layout space.
            if (modal) KoreSheetHandle(modifier = Modifier.align(Alignment.TopCenter))
        }
    }
}

/**
 * Modal dialog frame for panels whose own content isn't a single column — the caller owns
 * the inner layout. It shares the modal behaviour of [KoreDialogHost]: scrim, bottom-sheet/
 * centered placement with drag-to-dismiss, and auto-IME.
 */
@Composable
fun KoreDialogFrame(
    onDismiss: () -> Unit,
    properties: DialogProperties = DialogProperties(),
    placement: KoreDialogPlacement = KoreDialogPlacement.Auto,
    content: @Composable () -> Unit,
) {
    KoreDialogHost(
        onDismissRequest = onDismiss,
        dismissOnBackPress = properties.dismissOnBackPress,
        dismissOnClickOutside = properties.dismissOnClickOutside,
        placement = placement,
    ) { _, modal, dragModifier ->
        Box(
            modifier = dragModifier
                .widthIn(max = 560.dp)
                .then(if (modal) Modifier.fillMaxWidth() else Modifier),
            contentAlignment = Alignment.Center,
        ) {
            content()
            if (modal) KoreSheetHandle(modifier = Modifier.align(Alignment.TopCenter))
        }
    }
}

/**
 * Shared modal shell backing [KoreDialog] and [KoreDialogFrame]. Owns the scrim + blur
 * backdrop, non-dimming window, auto-IME and tap-outside dismissal. [content] renders the
 * actual panel, given the shared [dismissThen], whether the sheet-style (modal/bottom)
 * placement applies, and the panel modifier carrying the reveal animation and
 * drag-to-dismiss.
 */
@Composable
internal fun KoreDialogHost(
    onDismissRequest: () -> Unit,
    dismissOnBackPress: Boolean,
    dismissOnClickOutside: Boolean,
    placement: KoreDialogPlacement,
    content: @Composable (dismissThen: (() -> Unit) -> Unit, modal: Boolean, dragModifier: Modifier) -> Unit,
) {
    val motion = koreMotionEnabled()
    val scope = rememberCoroutineScope()
    // With motion off this starts fully revealed, so no frame is drawn hidden or faded.
    val progress = remember { Animatable(if (motion) 0f else 1f) }
    val gone = remember { mutableStateOf(false) }

    // Finger down-drag offset (px); applied on top of the progress-driven slide.
    val dragOffset = remember { mutableFloatStateOf(0f) }
    // The scrim, drag and back handlers outlive recompositions, so they read the latest
    // onDismissRequest through this state.
    val onDismissRef = rememberUpdatedState(onDismissRequest)
    // Keyed on motion, so turning motion off mid-reveal snaps the panel to fully shown.
    LaunchedEffect(motion) {
        if (motion) progress.animateTo(1f, spring(dampingRatio = 0.86f, stiffness = 480f))
        else progress.snapTo(1f)
    }
    val dismissThen = remember(motion, scope, progress) {
        { block: () -> Unit ->
            if (!gone.value) {
                // Set before running anything, so a back press, a backdrop tap and a released drag
                // that land together still call the block only once.
                gone.value = true
                if (!motion) {
                    block()
                } else {
                    // With motion on, the block runs through the exit animation coroutine; with
                    // motion off, it runs immediately.
                    scope.launch { animateRevealOut(progress, block) }
                }
            }
        }
    }

    // Outside taps are turned off on the platform dialog and handled by the scrim below instead,
    // so every dismissal path goes through dismissThen and its exit animation.
    Dialog(
        onDismissRequest = { if (dismissOnBackPress) dismissThen(onDismissRef.value) },
        properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        val view = LocalView.current
        // Blur is skipped for flat surfaces and whenever the blur performance scale is below full.
        val blurActive = !LocalFlatSurfaces.current && LocalBlurPerfScale.current >= 1f

        // Backdrop blur, driven by the reveal progress.
        if (blurActive && motion && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            LaunchedEffect(view) { applyBlurReveal(this, view, progress) }
        }

        // Keep the backdrop un-dimmed and let the window resize for the IME.
        DisposableEffect(view) {
            (view.parent as? DialogWindowProvider)?.window?.apply {
                setDimAmount(0f)                      // disable the black platform scrim
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setWindowAnimations(android.R.style.Animation)  // disable the platform fade
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
            // Nothing is restored here because these settings apply only to this dialog's own
            // window.
            onDispose { }
        }

        val density = LocalDensity.current
        val scrimColor = KoreTheme.colors.scrim
        // Tap on the backdrop dismisses when dismissOnClickOutside is set.
        val scrim = Modifier
            .fillMaxSize()
            // Scrim fades with the reveal, plus a drag-to-dismiss component:
            // as the panel is dragged down the backdrop clears to match.
            .drawBehind {
                val p = progress.value.coerceIn(0f, 1f)
                // The scrim clears linearly over half the window height. For example, with a
                // 2000px-tall window and a 500px drag, dragT = 1 - 500/1000 = 0.5, which halves
                // the scrim alpha; at 1000px or more it is fully clear.
                val dragT = (1f - dragOffset.floatValue / (size.height * 0.5f)).coerceIn(0f, 1f)
                drawRect(scrimColor.copy(alpha = scrimColor.alpha * p * dragT))
            }
            .pointerInput(dismissOnClickOutside) {
                awaitEachGesture {
                    awaitFirstDown()
                    // This is null when the pointer is cancelled or its up is consumed, so only a
                    // completed tap on the backdrop dismisses.
                    val up = waitForUpOrCancellation()
                    if (dismissOnClickOutside && up != null) {
                        dismissThen(onDismissRef.value)
                    }
                }
            }

        // Adaptive placement: narrow portrait windows (< 600dp wide and taller than wide)
        // pin the panel to the bottom; everything else centers it.
        BoxWithConstraints(modifier = scrim) {
            val modal = when (placement) {
                KoreDialogPlacement.Bottom -> true
                KoreDialogPlacement.Center -> false
                // For example, a 411x891dp portrait window gets a bottom sheet, while an
                // 800x1280dp window is centered because its width is at least 600dp.
                KoreDialogPlacement.Auto ->
                    maxWidth < BottomPlacementMaxWidth && maxHeight > maxWidth
            }

            // Slide travel for the reveal. Bottom sheets rise a bit more; centered popups
            // need less lift.
            val travelPx = with(density) { (if (modal) 72.dp else 24.dp).toPx() }
            // Dismiss threshold for a downward drag.
            val dismissPx = with(density) { 110.dp.toPx() }
            val dragState = rememberDraggableState { delta ->
                dragOffset.floatValue = (dragOffset.floatValue + delta).coerceAtLeast(0f) // no upward drag
            }
            // Reveal: slide, scale and fade. The drag offset is added on top.
            val motionModifier = Modifier.graphicsLayer {
                val p = progress.value.coerceIn(0f, 1f)
                // Translation uses the unclamped progress, so any spring overshoot past 1 moves
                // the panel slightly. Scale and alpha use the clamped p. For example, with a 72dp
                // travel at density 3 (216px), progress 0.5 gives 108px plus the drag offset.
                translationY = ((1f - progress.value) * travelPx) + dragOffset.floatValue
                // Centered popups start from a smaller scale than bottom sheets.
                val scale = if (modal) 0.97f + 0.03f * p else 0.92f + 0.08f * p
                scaleX = scale
                scaleY = scale
                alpha = p
                // Sheets scale about their bottom edge so they stay anchored to the screen bottom,
                // and popups scale about their center.
                transformOrigin = TransformOrigin(0.5f, if (modal) 1f else 0.5f)
            }
            // Drag-to-dismiss only on sheet (modal) placement — a centered popup has
            // no drag affordance. Released past the dismissal threshold closes;
            // otherwise it springs back to its rest position.
            val draggableModifier = if (modal && !gone.value) {
                Modifier.draggable(
                    state = dragState,
                    orientation = Orientation.Vertical,
                    onDragStopped = {
                        if (dragOffset.floatValue > dismissPx) {
                            dismissThen(onDismissRef.value)
                        } else {
                            androidx.compose.animation.core.animate(
                                initialValue = dragOffset.floatValue,
                                targetValue = 0f,
                            ) { v, _ -> dragOffset.floatValue = v }
                        }
                    },
                )
            } else {
                Modifier
            }
            // Consuming the down on the Main pass stops taps on the panel from reaching the
            // scrim's awaitFirstDown, which skips consumed downs, so they never dismiss.
            val absorbTap = Modifier.pointerInput(Unit) {
                awaitEachGesture { awaitFirstDown(pass = PointerEventPass.Main).consume() }
            }

            val standardInsets = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .imePadding() // lift above the keyboard
                .padding(horizontal = 12.dp, vertical = if (modal) 10.dp else 24.dp)

            Box(
                modifier = standardInsets,
                contentAlignment = if (modal) Alignment.BottomCenter else Alignment.Center,
            ) {
                content(dismissThen, modal, motionModifier.then(draggableModifier).then(absorbTap))
            }
        }
    }
}

@Composable
fun KoreSheetHandle(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .padding(top = 8.dp)
            .size(width = 36.dp, height = 4.dp)
            .clip(RoundedCornerShape(50))
            .background(KoreTheme.colors.onSurface.copy(alpha = 0.22f)),
    )
}

internal fun density0(view: View): Float = view.resources.displayMetrics.density
