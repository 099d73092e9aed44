/*
 * Shows an app info screen with the installed version name and one button that checks for an
 * update through the Play app update API, then opens the store listing once an update is found. A
 * single remembered UpdateState drives the whole screen. checkForUpdates sets it to CHECKING, and
 * its asynchronous listeners later set AVAILABLE, UP_TO_DATE or ERROR. Each recomposition then
 * reads that state to pick the status line, its colour, the button content and the button action.
 * The manager comes from the appUpdateManagerFor hook on every check, so reassigning the hook
 * before a tap changes which manager is asked.
 */
package com.elmedor.korelauncher.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.InfoCircle

/** Builds the update manager; tests put the library's FakeAppUpdateManager here. */
internal var appUpdateManagerFor: (Context) -> AppUpdateManager = AppUpdateManagerFactory::create

@Composable
fun AppInfoScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val context = LocalContext.current

    // Read once and kept across recompositions. If getPackageInfo throws or versionName is null,
    // the result is an empty string, so the version line still renders with an empty argument.
    val versionName = remember {
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull().orEmpty()
    }

    // Starts at IDLE, which shows no status text and the check label. Because this uses remember
    // and not rememberSaveable, the result is lost when the screen leaves composition.
    var state by remember { mutableStateOf(UpdateState.IDLE) }

    // Keyed only on context. The lambda writes through the state delegate, so a recreated lambda
    // still updates the same state holder.
    val checkForUpdates = remember(context) {
        {
            // Ignores calls while a check is in flight. The button is also disabled in that state,
            // so both paths block a second concurrent request.
            if (state != UpdateState.CHECKING) {
                state = UpdateState.CHECKING
                // runCatching covers synchronous throws from building the manager or requesting
                // the task, and the failure listener covers asynchronous errors. Both end in
                // ERROR, which re-enables the button as a retry.
                runCatching {
                    val manager = appUpdateManagerFor(context)
                    manager.appUpdateInfo
                        .addOnSuccessListener { info ->
                            state = if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                                UpdateState.AVAILABLE
                            } else {
                                // Any value other than UPDATE_AVAILABLE lands here, so UNKNOWN or
                                // an update already in progress is also shown as up to date.
                                UpdateState.UP_TO_DATE
                            }
                        }
                        .addOnFailureListener { state = UpdateState.ERROR }
                }.onFailure {
                    state = UpdateState.ERROR
                }
            }
        }
    }

    val openStore: () -> Unit = remember(context) {
        {
            val pkg = context.packageName
            // The market scheme targets an installed store app. The https URL is kept for devices
            // where nothing handles that scheme. NEW_TASK is added because the composition context
            // need not be an Activity. If the web intent also fails, nothing happens and state is
            // unchanged.
            val market = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$pkg"),
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val web = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$pkg"),
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Falls back to the web store page when the market intent cannot be handled.
            runCatching { context.startActivity(market) }
                .onFailure { runCatching { context.startActivity(web) } }
        }
    }

    // Three parts stacked vertically: a top bar, a weighted middle column, and the action button
    // at the bottom.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background)
            .padding(dimens.spaceLg),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = dimens.spaceSm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // A 44dp circular back control that only calls onBack. It does not touch the update
            // state.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(colors.surface)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = TablerIcons.ArrowLeft,
                    contentDescription = stringResource(R.string.cd_back),
                    modifier = Modifier.size(dimens.iconSize),
                    tint = colors.onSurface,
                )
            }
            Spacer(Modifier.weight(1f))
            // Same shape as the back control but not clickable, so it serves only as a title icon.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(colors.surface),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = TablerIcons.InfoCircle,
                    contentDescription = stringResource(R.string.app_info_title),
                    modifier = Modifier.size(dimens.iconSize),
                    tint = colors.onSurface,
                )
            }
        }

        // weight(1f) makes this column take all height left over by the top bar and the button.
        // Its content is centred in that space, which keeps the button pinned to the bottom.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.app_name),
                color = colors.onBackground,
                fontWeight = FontWeight.Bold,
                style = KoreTheme.typography.titleLarge,
            )
            Spacer(Modifier.size(dimens.spaceSm))
            Text(
                text = stringResource(R.string.app_info_current_version, versionName),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.body,
            )

            Spacer(Modifier.size(dimens.spaceLg))

            // IDLE and CHECKING map to an empty string, so starting a new check hides the previous
            // result until the listeners report back.
            val statusText = when (state) {
                UpdateState.UP_TO_DATE -> stringResource(R.string.app_info_up_to_date)
                UpdateState.AVAILABLE -> stringResource(R.string.app_info_update_available)
                UpdateState.ERROR -> stringResource(R.string.app_info_check_failed)
                else -> ""
            }
            if (statusText.isNotEmpty()) {
                Text(
                    text = statusText,
                    color = if (state == UpdateState.AVAILABLE) colors.accent else colors.onSurfaceMuted,
                    textAlign = TextAlign.Center,
                    style = KoreTheme.typography.body,
                )
            }
        }

        val isChecking = state == UpdateState.CHECKING
        // Only AVAILABLE sends the tap to the store. IDLE, UP_TO_DATE and ERROR all run a fresh
        // check; for example, after ERROR a tap retries.
        val toAction = if (state == UpdateState.AVAILABLE) openStore else checkForUpdates

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = dimens.spaceLg),
            contentAlignment = Alignment.Center,
        ) {
            // Pill shape from a 50 percent corner. Clicks are disabled during CHECKING, while the
            // spinner is shown.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(colors.accent)
                    .clickable(enabled = !isChecking, onClick = toAction)
                    .padding(horizontal = dimens.spaceXl, vertical = dimens.spaceMd),
                contentAlignment = Alignment.Center,
            ) {
                // Content is swapped with an animation whenever state changes. CHECKING shows a
                // spinner, AVAILABLE shows the store label, and every other state falls to the
                // check label.
                AnimatedContent(targetState = state, label = "updateBtn") { s ->
                    when (s) {
                        UpdateState.CHECKING -> CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            color = colors.onAccent,
                            strokeWidth = 2.dp,
                        )
                        UpdateState.AVAILABLE -> Text(
                            text = stringResource(R.string.app_info_go_to_store),
                            color = colors.onAccent,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        else -> Text(
                            text = stringResource(R.string.app_info_check),
                            color = colors.onAccent,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}
