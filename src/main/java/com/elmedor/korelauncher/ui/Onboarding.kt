/*
 * Walks a first start through three pages chosen by a saved step index: a welcome, a language
 * list, and a notification-permission page. The bottom button moves the index forward. On the last
 * page it either asks for POST_NOTIFICATIONS or finishes. onDone can be reached in three ways:
 * from Skip, from the permission result (whatever the user answered), or straight from the button
 * below Android 13. Picking a language only reports the tag through onLanguage. The highlight
 * moves once the caller passes the new languageTag back in.
 */
package com.elmedor.korelauncher.ui

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.AppLanguages
import com.elmedor.korelauncher.ui.theme.KoreTheme

/** Welcome, language and permissions: the three steps a first start walks through. */
private const val ONBOARDING_STEPS = 3

/**
 * First-start walk-through: a welcome page, the app language, and the notification permission that
 * reminders need. [onDone] runs from the last step or from Skip; the caller marks onboarding complete.
 */
@Composable
fun Onboarding(
    languageTag: String,
    onLanguage: (String) -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // rememberSaveable keeps the page across rotation and activity recreation, so a user on the
    // language page stays there. The index runs 0, 1, 2, and any value of 2 or more reaches the
    // permission branch.
    var step by rememberSaveable { mutableIntStateOf(0) }
    // Asked for on the last step; the answer doesn't change where onboarding goes next.
    val notificationPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { onDone() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background)
            .systemBarsPadding()
            .padding(dimens.spaceLg),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The counter is 1-based: index 0 is passed as 1 with a total of 3.
            Text(
                text = stringResource(R.string.onboarding_step_of, step + 1, ONBOARDING_STEPS),
                style = KoreTheme.typography.caption,
                color = colors.onSurfaceMuted,
                modifier = Modifier.weight(1f),
            )
            // Skip finishes from any page at once, so the notification permission is never
            // requested on that path.
            Text(
                text = stringResource(R.string.onboarding_skip),
                style = KoreTheme.typography.label,
                color = colors.accent,
                modifier = Modifier.clickable(onClick = onDone).padding(dimens.spaceSm),
            )
        }
        Spacer(Modifier.height(dimens.spaceXl))
        // The weight gives the page content all height left over, which keeps the button pinned at
        // the bottom. It also gives the LazyColumn below a bounded height, so a long language list
        // scrolls.
        Column(Modifier.weight(1f)) {
            when (step) {
                0 -> OnboardingHeader(R.string.onboarding_welcome_title, R.string.onboarding_welcome_subtitle)
                1 -> {
                    OnboardingHeader(R.string.onboarding_choose_language, R.string.onboarding_language_hint)
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(dimens.spaceXs)) {
                        // Keying by tag keeps rows stable and requires tags to be unique, as
                        // LazyColumn keys must be. If languageTag matches no tag, no row is
                        // highlighted.
                        items(AppLanguages.all, key = { it.tag }) { language ->
                            val selected = language.tag == languageTag
                            // The selected row swaps to accent fill with onAccent text. Tapping
                            // only calls onLanguage and leaves the step unchanged.
                            Text(
                                text = language.nativeName,
                                style = KoreTheme.typography.body,
                                color = if (selected) colors.onAccent else colors.onSurface,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(dimens.radiusMd))
                                    .background(if (selected) colors.accent else colors.surface)
                                    .clickable { onLanguage(language.tag) }
                                    .padding(dimens.spaceMd),
                            )
                        }
                    }
                }
                else -> {
                    // This else branch is the final page, index 2.
                    OnboardingHeader(R.string.onboarding_perm_title, R.string.onboarding_perm_subtitle)
                    Text(
                        text = stringResource(R.string.onboarding_perm_notifications),
                        style = KoreTheme.typography.body,
                        color = colors.onSurface,
                    )
                }
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimens.radiusLg))
                .background(colors.accent)
                .clickable {
                    // Trace: the button moves index 0 to 1 and index 1 to 2. At 2, the test 2 < 2
                    // fails and the click falls through to the permission request. From Android
                    // 13, the launcher's callback then calls onDone. Below Android 13, onDone runs
                    // directly.
                    when {
                        step < ONBOARDING_STEPS - 1 -> step++
                        // POST_NOTIFICATIONS is a runtime permission only from Android 13.
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                        else -> onDone()
                    }
                }
                .padding(dimens.spaceMd),
            contentAlignment = Alignment.Center,
        ) {
            // The label uses the same test as the click, so "next" shows on the first two pages
            // and "continue" on the last.
            Text(
                text = stringResource(
                    if (step < ONBOARDING_STEPS - 1) R.string.onboarding_next else R.string.onboarding_continue,
                ),
                style = KoreTheme.typography.label,
                color = colors.onAccent,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Every page shares this header: the title and subtitle are string resource ids. A small gap sits
 * between them and a larger one after, so each page's own content starts at the same offset.
 */
@Composable
private fun OnboardingHeader(title: Int, subtitle: Int) {
    Text(
        text = stringResource(title),
        style = KoreTheme.typography.titleLarge,
        color = KoreTheme.colors.onBackground,
        fontWeight = FontWeight.Bold,
    )
    Spacer(Modifier.height(KoreTheme.dimens.spaceSm))
    Text(
        text = stringResource(subtitle),
        style = KoreTheme.typography.body,
        color = KoreTheme.colors.onSurfaceMuted,
    )
    Spacer(Modifier.height(KoreTheme.dimens.spaceLg))
}
