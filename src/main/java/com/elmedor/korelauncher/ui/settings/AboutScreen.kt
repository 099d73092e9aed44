/*
 * Draws a scrolling about page as one column: a back row, an identity card, intro text, feature
 * bullets, numbered setup steps, tappable action rows and a footer. Small private composables each
 * read the theme's colours, typography and dimensions themselves, so callers pass only text, icons
 * and click handlers. Taps leave the screen through the onBack and onOpenLicenses callbacks,
 * through intents started from the LocalContext, or by flipping one remembered flag that shows a
 * full-screen accessibility consent dialog. Every intent launch is wrapped in runCatching, so a
 * missing handler leaves the screen unchanged instead of crashing.
 */
package com.elmedor.korelauncher.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.accessibility.AccessibilityConsentScreen
import com.elmedor.korelauncher.accessibility.KoreAccessibilityService
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Bug
import compose.icons.tablericons.DeviceMobileVibration
import compose.icons.tablericons.FileText
import compose.icons.tablericons.Mail
import compose.icons.tablericons.Shield

/**
 * Used both as the mailto recipient and as the visible subtitle of the two email rows, so changing
 * it here updates both.
 */
private const val SUPPORT_EMAIL = "support@studio.example"
/**
 * Opened in an external viewer by openUrl from the privacy row.
 */
private const val PRIVACY_URL = "https://privacy-policy.example/"
/**
 * Same page as PRIVACY_URL plus a fragment, so the viewer opens it at the terms anchor.
 */
private const val TERMS_URL = "https://privacy-policy.example/#terms"

/**
 * "About the app" screen — what Kore is, what it can do, how to set
 * it up, plus a single-tap bug-report button that pre-fills an email
 * with device metadata.
 */
@Composable
fun AboutScreen(
    onBack: () -> Unit,
    onOpenLicenses: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Context is captured during composition because the intents are started from click lambdas,
    // which run outside composition, where LocalContext cannot be read.
    val colors = KoreTheme.colors
    val type = KoreTheme.typography
    val dimens = KoreTheme.dimens
    val context = LocalContext.current
    // Whether the accessibility consent card is shown as a dialog.
    val showA11y = remember { mutableStateOf(false) }

    // verticalScroll comes before padding, so the horizontal padding sits inside the scrolling
    // content. There are no lazy items, so every row is composed at once.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = dimens.spaceLg),
    ) {
        // Header row: a round back button followed by the screen title.
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = dimens.spaceLg),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // clip comes before background and clickable, so both the fill and the press ripple
            // follow the 44dp circle.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(colors.surface)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                // The description comes from a string resource, so screen readers can announce the
                // clickable Box, which has no label of its own.
                Icon(
                    TablerIcons.ArrowLeft,
                    contentDescription = stringResource(R.string.cd_back),
                    tint = colors.onSurface,
                    modifier = Modifier.size(dimens.iconSize),
                )
            }
            // The gap comes from start padding rather than from the Row, because Arrangement.Start
            // adds no spacing between children.
            Text(
                text = stringResource(R.string.settings_about_app),
                style = type.titleLarge,
                color = colors.onBackground,
                modifier = Modifier.padding(start = dimens.spaceLg),
            )
        }

        // ── Hero — app identity ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimens.radiusLg))
                .background(colors.surface)
                .padding(dimens.spaceLg),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The same shape clips both the Box and the Image, so the launcher icon shows as a
            // 52dp square with 14dp rounded corners.
            val logoShape = RoundedCornerShape(14.dp)
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(logoShape),
                contentAlignment = Alignment.Center,
            ) {
                // contentDescription is null, so screen readers skip the logo and read the name
                // text beside it instead.
                Image(
                    painter = painterResource(R.mipmap.ic_launcher_v31),
                    contentDescription = null,
                    modifier = Modifier
                        .size(52.dp)
                        .clip(logoShape),
                )
            }
            Column(modifier = Modifier.padding(start = dimens.spaceMd)) {
                // The name is a literal, while the by-line comes from resources, so only the
                // by-line follows the device locale.
                Text("Kore Launcher", style = type.title, color = colors.onSurface)
                Text(
                    stringResource(R.string.about_by_line),
                    style = type.caption,
                    color = colors.onSurfaceMuted,
                )
            }
        }

        Spacer(Modifier.height(dimens.spaceLg))

        // ── Intro paragraph ──
        Para(stringResource(R.string.about_intro))

        // ── What you can do ──
        SectionTitle(stringResource(R.string.about_features_title))
        // Each call adds one bulleted row, in display order. These lines are literals, unlike the
        // section titles, so they are not localised through resources.
        Feature("Liquid glass surfaces with real refraction, reflection, tint & blur")
        Feature("Dynamic Island — charging, ringer, unlock & now-playing; drag anywhere")
        Feature("Kore Intelligence — learns your usage and auto-organizes apps into folders")
        Feature("Powerful app drawer with universal search (apps, contacts, settings, files, calculator)")
        Feature("Widgets + Widget Studio with Samsung-style corner resizing")
        Feature("Themes, icon packs, adaptive icon backdrops, custom fonts & wallpapers")
        Feature("Multiple homes: classic pages, minimal, Agenda, minimal-setup & dashboard")
        Feature("Folders you can enlarge to 2×2, smart dock & scrollable dock")
        Feature("App Lock with fingerprint / face / PIN")
        Feature("Gestures: swipe for notifications & quick settings")
        Feature("120fps-smooth, private & ad-free — everything stays on your device")

        // ── How to use ──
        SectionTitle(stringResource(R.string.about_howto_title))
        // num is passed in as text and is not computed. Inserting a step means renumbering every
        // later call by hand.
        HowTo(num = "1", title = "Set as default", body = "Open Settings → set Kore as your default launcher (or use the prompt on the home screen).")
        HowTo(num = "2", title = "Customize", body = "Long-press the home screen or open Settings to change themes, grid, icons, dock and wallpaper.")
        HowTo(num = "3", title = "Organize apps", body = "Long-press an app for options, drag onto another app to make a folder, or use Kore Intelligence → Organize into folders.")
        HowTo(num = "4", title = "Add widgets", body = "Long-press home → Widgets, or open Widget Studio to build your own.")
        HowTo(num = "5", title = "Search", body = "Swipe up (or tap the search icon) to open the drawer and search anything instantly.")

        Spacer(Modifier.height(dimens.spaceLg))

        // ── Bug report row ──
        ActionRow(
            icon = TablerIcons.Bug,
            title = stringResource(R.string.about_report_bug),
            subtitle = SUPPORT_EMAIL,
            onClick = {
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle
                    // mailto, so apps that cannot send email are not offered.
                    data = Uri.parse("mailto:$SUPPORT_EMAIL")
                    putExtra(Intent.EXTRA_SUBJECT, "Kore Launcher — Bug report")
                    // The body starts with two blank lines and a marker line, so the user types
                    // above the appended device details. The manufacturer, model and release
                    // values come from Build at tap time.
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "\n\n— Describe the issue above —\n\nDevice: ${Build.MANUFACTURER} ${Build.MODEL}\nAndroid: ${Build.VERSION.RELEASE}",
                    )
                }
                runCatching { context.startActivity(Intent.createChooser(intent, null)) }
            },
        )
        // Plain contact row: it uses the same mailto target as the bug report but adds no subject
        // or body extras.
        ActionRow(
            icon = TablerIcons.Mail,
            title = stringResource(R.string.about_contact),
            subtitle = SUPPORT_EMAIL,
            onClick = {
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:$SUPPORT_EMAIL")
                }
                runCatching { context.startActivity(Intent.createChooser(intent, null)) }
            },
        )
        // Opens the accessibility consent card in a dialog.
        ActionRow(
            icon = TablerIcons.DeviceMobileVibration,
            title = stringResource(R.string.a11y_card_title),
            subtitle = stringResource(R.string.a11y_about_row_subtitle),
            onClick = { showA11y.value = true },
        )
        // The privacy and terms rows both go through openUrl, so either one opens in whatever app
        // handles ACTION_VIEW for that URL.
        ActionRow(
            icon = TablerIcons.Shield,
            title = stringResource(R.string.settings_privacy_policy),
            subtitle = null,
            onClick = { openUrl(context, PRIVACY_URL) },
        )
        ActionRow(
            icon = TablerIcons.FileText,
            title = stringResource(R.string.settings_terms),
            subtitle = null,
            onClick = { openUrl(context, TERMS_URL) },
        )
        // Licenses are not opened here. Navigation is left to the caller through onOpenLicenses,
        // which defaults to doing nothing.
        ActionRow(
            icon = TablerIcons.FileText,
            title = stringResource(R.string.licenses_title),
            subtitle = stringResource(R.string.licenses_summary),
            onClick = { onOpenLicenses() },
        )

        Spacer(Modifier.height(dimens.spaceLg))

        Text(
            text = stringResource(R.string.about_footer),
            style = type.caption,
            color = colors.onSurfaceMuted,
        )
        // The space after the footer is larger than the gaps between sections (space2xl versus
        // spaceLg).
        Spacer(Modifier.height(dimens.space2xl))
    }

    // The dialog is composed only while showA11y is true. Either consent callback sets the flag
    // false, which removes the dialog on the next recomposition.
    if (showA11y.value) {
        // Back press and outside taps are turned off and onDismissRequest is empty, so the dialog
        // closes only through the consent screen's cancel or continue. usePlatformDefaultWidth =
        // false lets the content fill the window instead of the platform dialog width.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
            ),
        ) {
            // Both callbacks clear the flag first. Continue then launches the settings intent, and
            // any failure is swallowed, so the dialog is closed whether or not the launch
            // succeeds.
            AccessibilityConsentScreen(
                onCancel = { showA11y.value = false },
                onContinue = {
                    showA11y.value = false
                    runCatching {
                        context.startActivity(KoreAccessibilityService.settingsIntent())
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * One tappable card row: an icon in a tinted 36dp circle, a title, and an optional subtitle. It is
 * shared by every action on the page.
 */
@Composable
private fun ActionRow(
    icon: ImageVector,
    title: String,
    subtitle: String?,
    onClick: () -> Unit,
) {
    val colors = KoreTheme.colors
    val type = KoreTheme.typography
    val dimens = KoreTheme.dimens
    // The first padding sits outside the clip, giving the gap above each card. The padding after
    // clickable sits inside it, so the inner spacing is also part of the tap area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = dimens.spaceSm)
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(colors.surface)
            .clickable(onClick = onClick)
            .padding(dimens.spaceMd),
        horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(colors.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                icon,
                contentDescription = null,
                tint = colors.accent,
                modifier = Modifier.size(dimens.iconSize),
            )
        }
        // weight(1f) gives the text all the width left after the icon, so long titles wrap instead
        // of overflowing the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = type.body, color = colors.onSurface)
            // A null subtitle draws nothing, which leaves the row with a single line.
            subtitle?.let { Text(it, style = type.caption, color = colors.onSurfaceMuted) }
        }
    }
}

/**
 * One bullet line: a 6dp accent dot beside body text that can wrap.
 */
@Composable
private fun Feature(text: String) {
    val colors = KoreTheme.colors
    val type = KoreTheme.typography
    val dimens = KoreTheme.dimens
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The Row aligns to Top, so the dot stays at the first line when the text wraps. The 7dp
        // top padding moves the dot down from the row top toward that first line.
        Box(
            modifier = Modifier
                .padding(top = 7.dp)
                .size(6.dp)
                .clip(CircleShape)
                .background(colors.accent),
        )
        Text(
            text = text,
            style = type.body,
            color = colors.onSurface,
            modifier = Modifier.padding(start = dimens.spaceMd),
        )
    }
}

/**
 * Numbered step: num is drawn in a 26dp circle, with a semibold title and a muted caption beside
 * it. Top alignment keeps the badge level with the title when the body wraps.
 */
@Composable
private fun HowTo(num: String, title: String, body: String) {
    val colors = KoreTheme.colors
    val type = KoreTheme.typography
    val dimens = KoreTheme.dimens
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = dimens.spaceXs),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .size(26.dp)
                .clip(CircleShape)
                .background(colors.surface),
            contentAlignment = Alignment.Center,
        ) {
            Text(num, style = type.caption, color = colors.accent, fontWeight = FontWeight.Bold)
        }
        Column(modifier = Modifier.padding(start = dimens.spaceMd)) {
            // copy keeps the rest of the body style and changes only the weight.
            Text(title, style = type.body.copy(fontWeight = FontWeight.SemiBold), color = colors.onSurface)
            Text(body, style = type.caption, color = colors.onSurfaceMuted)
        }
    }
}

/**
 * Muted body text with no padding of its own. Its spacing comes from the neighbouring elements.
 */
@Composable
private fun Para(text: String) {
    val colors = KoreTheme.colors
    val type = KoreTheme.typography
    Text(text, style = type.body, color = colors.onSurfaceMuted)
}

/**
 * Emits two siblings into the caller's Column, a spacer and then the title. Each section therefore
 * gets spaceLg above the heading and spaceSm below it.
 */
@Composable
private fun SectionTitle(text: String) {
    val type = KoreTheme.typography
    val dimens = KoreTheme.dimens
    Spacer(Modifier.height(dimens.spaceLg))
    Text(text, style = type.title, color = KoreTheme.colors.onBackground, modifier = Modifier.padding(bottom = dimens.spaceSm))
}

/**
 * Starts an ACTION_VIEW intent for url. FLAG_ACTIVITY_NEW_TASK is added because the context passed
 * in may not be an Activity. Failures, such as no app matching the intent, are caught and ignored,
 * so the tap simply has no effect.
 */
private fun openUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
