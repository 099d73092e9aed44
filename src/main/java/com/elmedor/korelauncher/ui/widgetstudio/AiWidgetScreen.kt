/*
 * Builds a chat-style screen that pairs a live widget preview with a message list and a text
 * composer. Typed text or a tapped example prompt goes through the local send function, which
 * appends a user message and a fixed assistant reply to the shared messages list. That list drives
 * the chat bubbles, decides whether the example prompts show, and its size keys the auto-scroll
 * effect. The widget and thinking states gate the Save and Send buttons and decide whether the
 * preview or a placeholder hint appears. ChatBubble, ExamplePrompts, RoundIconButton and
 * ThinkingBubble are stateless pieces that only render what they are given.
 */
package com.elmedor.korelauncher.ui.widgetstudio

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.widgetstudio.KoreWidget
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.theme.KoreTheme

import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Bulb
import compose.icons.tablericons.Check
import compose.icons.tablericons.Send

/**
 * A Widget Studio chat for generating widgets with Kore Intelligence.
 *
 * The layout, chat list, input bar and save/preview gating are in place,
 * but every send shows a "still under development / not stable yet"
 * response — there is no generation backend wired up.
 */
@Composable
fun AiWidgetScreen(
    onSave: (KoreWidget) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = KoreTheme.colors
    val d = KoreTheme.dimens
    val scope = rememberCoroutineScope()

    // The single source for the chat list. Because it is a snapshot state list, each add
    // recomposes the LazyColumn and changes messages.size, which re-runs the scroll effect. Each
    // entry's fromUser flag picks the bubble side and colour, and also hides the example prompts
    // once any user entry exists.
    val messages = remember { mutableStateListOf<AiChatMessage>() }
    // Not used yet.
    val history = remember { mutableStateListOf<AiChatMessage>() }
    // The widget shown in the preview; nothing produces one yet.
    val widget = remember { mutableStateOf<KoreWidget?>(null) }
    // Holds the composer text. An empty value shows the placeholder hint, and a blank value keeps
    // Send disabled.
    val input = remember { mutableStateOf("") }
    // While true, both Send and Save are disabled and a ThinkingBubble is appended after the
    // messages. It is also a key of the scroll effect, so the list scrolls again when the bubble
    // appears or goes away.
    val thinking = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()

    // Both the Send button and the example chips call this. Whitespace-only text such as "  "
    // trims to "" and returns before the input is cleared, so the composer keeps it. Otherwise the
    // input is cleared first, then exactly two entries are appended, the user's trimmed text
    // followed by the reply, so each accepted call grows the list by two.
    fun send(text: String) {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return
        input.value = ""
        messages.add(AiChatMessage(true, trimmed))
        // Every attempt gets the same stub response for now.
        messages.add(
            AiChatMessage(
                fromUser = false,
                text = "Make with Kore Intelligence is still under development and isn't stable yet, so it's switched off for now. It's coming in a future update — thanks for your patience!",
            ),
        )
    }

    // Re-runs whenever the message count or the thinking flag changes, and cancels any scroll
    // still running from the previous keys. The index is clamped to 0, so an empty list asks for
    // item 0 instead of -1.
    LaunchedEffect(messages.size, thinking.value) {
        val last = (messages.size - 1).coerceAtLeast(0)
        // The scroll animation is a suspending call. Any exception it throws is caught here, so
        // the effect ends quietly instead of propagating.
        runCatching {
            listState.animateScrollToItem(last)
        }
    }

    // Runs once when the screen enters composition. The isEmpty guard adds the notice only to an
    // empty list. The example prompts at the top of the chat stay visible until the user sends a
    // message.
    LaunchedEffect(Unit) {
        if (messages.isEmpty()) {
            messages.add(
                AiChatMessage(
                    fromUser = false,
                    text = "Heads up — Make with Kore Intelligence is still under development and not stable yet. It's coming soon!",
                ),
            )
        }
    }

    // imePadding lifts the whole column above the soft keyboard, so the composer at the bottom
    // stays visible while typing. The children stack as header, preview, chat list and composer,
    // and the chat list's weight(1f) gives it whatever height is left.
    Column(modifier.fillMaxSize().imePadding()) {
        // Header
        Row(
            Modifier.fillMaxWidth().padding(d.spaceLg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RoundIconButton(TablerIcons.ArrowLeft, stringResource(R.string.cd_back), onBack)
            Column(Modifier.weight(1f).padding(start = d.spaceLg)) {
                Text(
                    stringResource(R.string.ai_widget_title),
                    style = KoreTheme.typography.titleLarge,
                    color = c.onBackground,
                )
                Text(
                    stringResource(R.string.ai_widget_subtitle),
                    style = KoreTheme.typography.caption,
                    color = c.onSurfaceMuted,
                )
            }
            // Save needs a widget present and no request in progress. The clickable is disabled
            // otherwise, and the null-safe let also skips onSave if the widget is null at click
            // time.
            val canSave = widget.value != null && !thinking.value
            Box(
                Modifier
                    .clip(RoundedCornerShape(d.radiusMd))
                    .background(if (canSave) c.accent else c.surfaceVariant)
                    .clickable(enabled = canSave) { widget.value?.let(onSave) }
                    .padding(horizontal = d.spaceLg, vertical = d.spaceSm),
                contentAlignment = Alignment.Center,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The icon passes a null content description because the Save text next to it
                    // already carries the label. Both tint and text colour follow canSave, so the
                    // disabled look matches the disabled click.
                    Icon(TablerIcons.Check, null, Modifier.size(18.dp), tint = if (canSave) c.onAccent else c.onSurfaceMuted)
                    Text(
                        stringResource(R.string.ai_widget_save),
                        color = if (canSave) c.onAccent else c.onSurfaceMuted,
                        style = KoreTheme.typography.label,
                        modifier = Modifier.padding(start = d.spaceXs),
                    )
                }
            }
        }

        // Live preview of the latest generated widget
        Box(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 180.dp, max = 240.dp)
                .padding(horizontal = d.spaceLg)
                .clip(RoundedCornerShape(d.radiusLg))
                .koreGlass(RoundedCornerShape(d.radiusLg), tintAlpha = 0.16f),
            contentAlignment = Alignment.Center,
        ) {
            val preview = widget.value
            if (preview != null) {
                // Converting spanX to Float makes the division fractional. The ratio is then
                // clamped so extreme shapes stay readable: 4 by 1 gives 4.0, clamped to 2.0, while
                // 2 by 3 gives about 0.667 and stays as is.
                val aspect = (preview.spanX.toFloat() / preview.spanY).coerceIn(0.5f, 2.0f)
                // The height is fixed first at 82% of the preview box, which is itself held
                // between 180 and 240 dp. With matchHeightConstraintsFirst the width then follows
                // the aspect ratio, so a wide widget takes its size from height rather than width.
                KoreWidgetView(
                    preview,
                    live = true,
                    modifier = Modifier
                        .padding(d.spaceLg)
                        .fillMaxHeight(0.82f)
                        .aspectRatio(aspect, matchHeightConstraintsFirst = true),
                )
            } else {
                // Placeholder shown whenever no widget is set.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(TablerIcons.Bulb, null, Modifier.size(40.dp), tint = c.accent)
                    Text(
                        stringResource(R.string.ai_widget_preview_hint),
                        style = KoreTheme.typography.body,
                        color = c.onSurfaceMuted,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = d.spaceLg).padding(top = d.spaceSm),
                    )
                }
            }
        }

        // Chat history
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(vertical = d.spaceMd),
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = d.spaceLg),
            verticalArrangement = Arrangement.spacedBy(d.spaceSm),
        ) {
            // Shown only until the user sends a message. Tapping a chip sends its text straight away
            // rather than filling the input.
            if (messages.none { it.fromUser }) {
                // A chip sends its prompt directly through send, so it appears as a user message
                // and the prompts row then disappears.
                item { ExamplePrompts(onPick = { send(it) }) }
            }
            // Items are addressed by index with no keys, so each bubble's identity is its position
            // in the list.
            items(messages.size) { i -> ChatBubble(messages[i]) }
            if (thinking.value) {
                // Always the last item, placed after every message bubble.
                item { ThinkingBubble() }
            }
        }

        // Composer
        Row(
            Modifier.fillMaxWidth().padding(d.spaceLg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(50))
                    .background(c.surfaceVariant)
                    .padding(horizontal = d.spaceLg, vertical = d.spaceMd),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The hint and the text field share one Box. The field is declared later, so it
                // draws on top, and the hint only shows while the input is empty.
                if (input.value.isEmpty()) {
                    Text(
                        stringResource(R.string.ai_widget_input_hint),
                        style = KoreTheme.typography.body,
                        color = c.onSurfaceMuted,
                    )
                }
                // With singleLine false, Enter inserts a newline instead of sending. The field
                // grows to four lines and scrolls its content beyond that.
                BasicTextField(
                    value = input.value,
                    onValueChange = { input.value = it },
                    textStyle = KoreTheme.typography.body.copy(color = c.onSurface),
                    cursorBrush = SolidColor(c.accent),
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = false,
                    maxLines = 4,
                )
            }
            Spacer(Modifier.size(d.spaceSm))
            // isNotBlank matches the trim check in send, so a whitespace-only input never enables
            // the button.
            val canSend = input.value.isNotBlank() && !thinking.value
            Box(
                Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(if (canSend) c.accent else c.surfaceVariant)
                    .clickable(enabled = canSend) { send(input.value) },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    TablerIcons.Send,
                    stringResource(R.string.ai_widget_send),
                    modifier = Modifier.size(20.dp),
                    tint = if (canSend) c.onAccent else c.onSurfaceMuted,
                )
            }
        }
    }
}

@Composable
private fun ChatBubble(message: AiChatMessage) {
    val c = KoreTheme.colors
    val d = KoreTheme.dimens
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (message.fromUser) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The bottom corner on the sender's side is squared to 4 dp, forming a tail: bottom-end
        // for user messages, bottom-start for all others.
        val shape = RoundedCornerShape(
            topStart = d.radiusLg,
            topEnd = d.radiusLg,
            bottomStart = if (message.fromUser) d.radiusLg else 4.dp,
            bottomEnd = if (message.fromUser) 4.dp else d.radiusLg,
        )
        // The bubble always takes 82% of the row width, whatever the text length. The row's
        // arrangement only decides whether that block sits at the start or the end.
        Box(
            Modifier
                .fillMaxWidth(0.82f)
                .clip(shape)
                .background(if (message.fromUser) c.accent else c.surfaceVariant)
                .padding(horizontal = d.spaceLg, vertical = d.spaceMd),
        ) {
            Text(
                message.text,
                style = KoreTheme.typography.body,
                color = if (message.fromUser) c.onAccent else c.onSurface,
            )
        }
    }
}

@Composable
private fun ExamplePrompts(onPick: (String) -> Unit) {
    val d = KoreTheme.dimens
    val c = KoreTheme.colors
    // Read from string resources on every composition, in a fixed order, so the chips follow the
    // current locale.
    val prompts = listOf(
        stringResource(R.string.ai_widget_ex_battery),
        stringResource(R.string.ai_widget_ex_music),
        stringResource(R.string.ai_widget_ex_clock),
        stringResource(R.string.ai_widget_ex_weather),
    )
    Column {
        Text(
            stringResource(R.string.ai_widget_try),
            style = KoreTheme.typography.label,
            color = c.onSurfaceMuted,
            modifier = Modifier.padding(bottom = d.spaceSm),
        )
        // Horizontal scrolling lets the chips run past the screen edge instead of wrapping or
        // shrinking.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(d.spaceSm),
        ) {
            prompts.forEach { text ->
                Box(
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .background(c.surfaceVariant)
                        .clickable { onPick(text) }
                        .padding(horizontal = d.spaceLg, vertical = d.spaceSm),
                ) {
                    Text(text, style = KoreTheme.typography.label, color = c.onSurface)
                }
            }
        }
    }
}

@Composable
private fun RoundIconButton(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    val c = KoreTheme.colors
    // The clip comes before clickable, so the touch ripple is confined to the 44 dp circle.
    Box(
        Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(c.surface)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription, modifier = Modifier.size(22.dp), tint = c.onSurface)
    }
}

@Composable
private fun ThinkingBubble() {
    val c = KoreTheme.colors
    val d = KoreTheme.dimens

    // One infinite transition drives all three dots, so they share a single clock and stay in step
    // with each other.
    val transition = rememberInfiniteTransition(label = "thinking")
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Row(
            Modifier
                .clip(RoundedCornerShape(d.radiusLg))
                .background(c.surfaceVariant)
                .padding(horizontal = d.spaceLg, vertical = d.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Three dots pulsing one after another.
            repeat(3) { i ->
                val alpha by transition.animateFloat(
                    initialValue = 0.3f,
                    targetValue = 1f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(durationMillis = 600, delayMillis = i * 150),
                        repeatMode = RepeatMode.Reverse,
                    ),
                    label = "dot$i",
                )
                // Each dot fades between 0.3 and 1 over 600 ms, reversing on each repeat, with
                // start offsets of 0, 150 and 300 ms, giving the rolling pulse. The alpha is read
                // inside the graphicsLayer block, so each frame only updates the layer instead of
                // recomposing the dot.
                Box(
                    Modifier
                        .padding(horizontal = 3.dp)
                        .size(7.dp)
                        .graphicsLayer { this.alpha = alpha }
                        .clip(CircleShape)
                        .background(c.onSurfaceMuted),
                )
            }
        }
    }
}
