/*
 * Shows a lock gate for one app and hands the outcome to the caller through callbacks. LockInput
 * passes each submitted secret to onVerify. A false result sets the error flag, which swaps the
 * status text, and bumps the shake counter, which replays a decaying horizontal wobble on the
 * input box. BiometricAuth runs only with a FragmentActivity and when biometric is enabled and
 * available, once automatically and again from the fingerprint button. All state lives in
 * remembered Compose values, so it survives recomposition but resets when the screen leaves
 * composition.
 */
package com.elmedor.korelauncher.ui.lock

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.lock.LockType
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Fingerprint
import compose.icons.tablericons.ShieldLock
import kotlin.math.sin

/**
 * Full-screen "enter password to open this app" screen.
 *
 * The secret entered is checked with [onVerify]; a match calls [onSuccess], a mismatch shows an
 * error message and shakes the input. The screen auto-prompts biometric once on entry (when
 * enabled + available) and offers a manual fingerprint button; the close control calls [onCancel].
 */
@Composable
fun AppUnlockScreen(
    appLabel: String,
    type: LockType,
    biometricEnabled: Boolean,
    biometricSubtitleRes: Int = R.string.lock_biometric_subtitle,
    onVerify: (String) -> Boolean,
    onSuccess: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val context = LocalContext.current
    // The safe cast yields null when the host is not a FragmentActivity; each biometric path
    // checks this and then leaves only the manual entry on screen.
    val activity = context as? androidx.fragment.app.FragmentActivity

    // Nothing here clears error once it is set, so the wrong-entry message stays for the rest of
    // this composition.
    var error by remember { mutableStateOf(false) }
    // A counter rather than a flag, so every wrong entry gives the LaunchedEffect a new key and
    // restarts the animation even while a previous shake is still running.
    var shake by remember { mutableStateOf(0) }
    val shakeAnim = remember { Animatable(0f) }
    LaunchedEffect(shake) {
        if (shake > 0) {
            // Snapping back to 0 first makes a repeated failure replay the full wobble instead of
            // continuing from a partly finished value.
            shakeAnim.snapTo(0f)
            shakeAnim.animateTo(1f)
        }
    }

    // Shared by the automatic prompt and the fingerprint button; a successful scan calls onSuccess
    // directly and never passes through onVerify.
    fun launchBiometric() {
        val act = activity ?: return
        BiometricAuth.authenticate(
            activity = act,
            title = context.getString(R.string.lock_unlock_title, appLabel),
            subtitle = context.getString(biometricSubtitleRes),
            negativeLabel = context.getString(R.string.lock_use_password),
            onSuccess = onSuccess,
            onFail = { /* keeps PIN/pattern entry */ },
        )
    }

    // Auto-prompt biometric once on entry; a dismissal simply leaves the manual entry usable.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // The Unit key runs this once per entry into composition; the condition matches the one
        // guarding the fingerprint button.
        if (biometricEnabled && activity != null && BiometricAuth.isAvailable(context)) launchBiometric()
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background)
            .padding(horizontal = dimens.spaceLg),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(dimens.space2xl))

        // Combined with the Spacer above, the badge sits two space2xl steps below the top edge.
        Box(
            modifier = Modifier
                .padding(top = dimens.space2xl)
                .size(72.dp)
                .clip(androidx.compose.foundation.shape.CircleShape)
                .background(colors.surface),
            contentAlignment = Alignment.Center,
        ) {
            Icon(TablerIcons.ShieldLock, contentDescription = null, tint = colors.accent, modifier = Modifier.size(38.dp))
        }
        Text(
            text = stringResource(R.string.lock_unlock_title, appLabel),
            color = colors.onBackground,
            style = KoreTheme.typography.titleLarge,
            modifier = Modifier.padding(top = dimens.spaceLg),
        )
        // The error flag picks both the string and the colour, so the message and its tint always
        // change together.
        Text(
            text = stringResource(if (error) R.string.lock_wrong else R.string.lock_enter_to_open),
            color = if (error) colors.danger else colors.onSurfaceMuted,
            style = KoreTheme.typography.body,
            modifier = Modifier.padding(top = dimens.spaceXs),
        )

        Spacer(Modifier.height(dimens.spaceLg))

        // The input fills the remaining height and shakes horizontally after a wrong entry.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .graphicsLayer {
                    // The offset is in pixels, with its amplitude falling linearly from 14 to 0 as
                    // the animation runs to 1; shake*3 shifts the phase so each attempt starts in
                    // a different direction, e.g. value 0.5 and shake 1 give sin(13)*14*0.5, about
                    // 2.9.
                    translationX = if (shakeAnim.value > 0f) sin(shakeAnim.value * 20f + shake * 3f) * 14f * (1f - shakeAnim.value) else 0f
                },
            contentAlignment = Alignment.Center,
        ) {
            // Verification is synchronous, and a match calls onSuccess without touching error or
            // shake.
            LockInput(
                type = type,
                onSubmit = { secret ->
                    if (onVerify(secret)) onSuccess() else {
                        error = true
                        shake++
                    }
                },
            )
        }

        // BiometricAuth.isAvailable is checked again on every recomposition, so the button appears
        // or disappears as that result changes.
        if (biometricEnabled && activity != null && BiometricAuth.isAvailable(context)) {
            Box(
                modifier = Modifier
                    .padding(bottom = dimens.spaceMd)
                    .size(56.dp)
                    .clip(androidx.compose.foundation.shape.CircleShape)
                    .background(colors.surface)
                    .clickable(onClick = ::launchBiometric),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    TablerIcons.Fingerprint,
                    contentDescription = stringResource(R.string.lock_use_biometric),
                    tint = colors.accent,
                    modifier = Modifier.size(30.dp),
                )
            }
        }
        // clickable comes before padding, so the padded area is part of the touch target, and the
        // clip keeps the ripple inside the circle shape.
        Text(
            stringResource(R.string.action_close),
            color = colors.onSurfaceMuted,
            style = KoreTheme.typography.label.copy(fontWeight = FontWeight.Medium),
            modifier = Modifier
                .clip(CircleShape)
                .clickable(onClick = onCancel)
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
        )
        Spacer(Modifier.height(dimens.spaceLg))
    }
}
