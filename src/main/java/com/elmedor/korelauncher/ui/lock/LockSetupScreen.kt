/*
 * Runs a three-step wizard that sets up a lock for one app: pick a lock type, enter a secret, then
 * repeat it. All wizard state lives in four remembered values inside LockSetupScreen. Only the
 * header back button, the Next button and the two LockInput submit handlers change that state. The
 * step value selects which body is composed, and the secret reaches onComplete only when the
 * confirm entry equals the stored first entry. TypeRow, NextButton, SetupText and SetupIcon hold
 * no state; they only draw what they are given and report clicks.
 */
package com.elmedor.korelauncher.ui.lock

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.lock.LockType
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Check

/**
 * First-time lock setup wizard for a single app:
 *
 * 1. **Type** — choose a [LockType].
 * 2. **Enter** — enter the new secret.
 * 3. **Confirm** — repeat it. On a mismatch we loop back to step 2.
 *
 * Calls [onComplete] with the chosen [LockType] and the entered secret only once both
 * entries match. [onBack] is invoked from the header back button while on the type step;
 * on later steps the back button returns to the previous step.
 */
@Composable
fun LockSetupScreen(
    appLabel: String,
    onComplete: (type: LockType, secret: String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // step starts at TYPE on first composition and survives recomposition but not removal of the
    // screen from composition, since plain remember is used rather than saved state.
    var step by remember { mutableStateOf(SetupStep.TYPE) }
    // PIN is preselected, so pressing Next without touching a row sets up a PIN lock.
    var type by remember { mutableStateOf(LockType.PIN) }
    // Holds the first entry until the confirm step compares against it; going back does not clear
    // it, and only the next ENTER submission overwrites it.
    var first by remember { mutableStateOf("") }
    // Set only by a failed confirmation and cleared only by back from CONFIRM, so after a mismatch
    // every later confirm prompt shows the no-match text in the danger color until the user backs
    // out of that step.
    var mismatch by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = dimens.spaceLg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = dimens.spaceLg),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Keyed only on onBack: the lambda reads step through its state delegate at click
            // time, so it sees the current step without being recreated. Back from ENTER leaves
            // mismatch as it is, while back from CONFIRM also resets it.
            val onBackClick = remember(onBack) {
                {
                    when (step) {
                        SetupStep.TYPE -> onBack()
                        SetupStep.ENTER -> step = SetupStep.TYPE
                        SetupStep.CONFIRM -> {
                            step = SetupStep.ENTER
                            mismatch = false
                        }
                    }
                }
            }
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(colors.surface)
                    .clickable(onClick = onBackClick),
                contentAlignment = Alignment.Center,
            ) {
                SetupIcon(
                    vector = TablerIcons.ArrowLeft,
                    contentDescription = stringResource(R.string.cd_back),
                    tint = colors.onSurface,
                    modifier = Modifier.size(dimens.iconSize),
                )
            }
            SetupText(
                text = stringResource(R.string.lock_setup_title, appLabel),
                style = KoreTheme.typography.title,
                color = colors.onBackground,
                modifier = Modifier.padding(start = dimens.spaceLg),
            )
        }

        // Only one step body is in composition at a time, so each LockInput starts fresh when its
        // step is entered.
        when (step) {
            SetupStep.TYPE -> {
                SetupText(
                    text = stringResource(R.string.lock_choose_type),
                    style = KoreTheme.typography.body,
                    color = colors.onSurfaceMuted,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = dimens.spaceMd),
                )
                for (option in LockType.entries) {
                    val selected = option == type
                    // Remembered per option so each row keeps a stable click lambda across
                    // recompositions; a click writes type, which recomposes every row with the new
                    // selection.
                    val onClick = remember(option) { { type = option } }
                    TypeRow(type = option, selected = selected, onClick = onClick)
                }
                // The weighted spacer takes all free height of the full-size column and pushes the
                // Next button to the bottom; the fixed box below it keeps a space2xl gap under the
                // button.
                Box(modifier = Modifier.weight(1f))
                val onNext = remember { { step = SetupStep.ENTER } }
                NextButton(onClick = onNext)
                Box(modifier = Modifier.size(dimens.space2xl))
            }

            SetupStep.ENTER -> {
                SetupText(
                    text = stringResource(R.string.lock_enter_new, stringResource(type.labelRes)),
                    style = KoreTheme.typography.body,
                    color = colors.onSurfaceMuted,
                    modifier = Modifier.padding(vertical = dimens.spaceLg),
                )
                // No keys are needed because the handler only writes state. Example: submitting
                // "1234" stores it in first and switches to CONFIRM.
                val onFirst = remember {
                    { value: String ->
                        first = value
                        step = SetupStep.CONFIRM
                    }
                }
                LockInput(type = type, onSubmit = onFirst)
            }

            SetupStep.CONFIRM -> {
                SetupText(
                    text = stringResource(if (mismatch) R.string.lock_no_match else R.string.lock_confirm),
                    style = KoreTheme.typography.body,
                    color = if (mismatch) colors.danger else colors.onSurfaceMuted,
                    modifier = Modifier.padding(vertical = dimens.spaceLg),
                )
                // Compares against first at call time through the state delegate. Example: with
                // first "1234", a second entry of "1234" calls onComplete(type, "1234"), while
                // "1243" sets mismatch and returns to ENTER, where the user types a new first
                // entry rather than retrying the confirmation.
                val onSecond = remember(onComplete) {
                    { second: String ->
                        if (second == first) {
                            onComplete(type, second)
                        } else {
                            mismatch = true
                            step = SetupStep.ENTER
                        }
                    }
                }
                LockInput(type = type, onSubmit = onSecond)
            }
        }
    }
}

/**
 * Draws one selectable row styled like a radio option; when selected, the border thickens from 1dp
 * to 2dp and turns accent. The vertical padding comes before clip so the gap between rows lies
 * outside the clickable shape, and the inner padding comes after clickable so the whole padded
 * card reacts to touch.
 */
@Composable
private fun TypeRow(
    type: LockType,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = dimens.spaceXs)
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(colors.surface)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) colors.accent else colors.outline,
                shape = RoundedCornerShape(dimens.radiusMd),
            )
            .clickable(onClick = onClick)
            .padding(dimens.spaceLg),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A 22dp ring that holds a 12dp filled accent dot when selected.
        Box(
            modifier = Modifier
                .size(22.dp)
                .clip(CircleShape)
                .border(2.dp, if (selected) colors.accent else colors.outline, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (selected) {
                Box(
                    modifier = Modifier
                        .size(12.dp)
                        .clip(CircleShape)
                        .background(colors.accent),
                )
            }
        }
        SetupText(
            text = stringResource(type.labelRes),
            style = KoreTheme.typography.body,
            color = colors.onSurface,
            modifier = Modifier.padding(start = dimens.spaceMd),
        )
    }
}

/**
 * Full-width pill button: RoundedCornerShape(50) rounds each corner by 50 percent of the size,
 * giving fully rounded ends.
 */
@Composable
private fun NextButton(onClick: () -> Unit) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(50))
            .background(colors.accent)
            .clickable(onClick = onClick)
            .padding(vertical = dimens.spaceMd),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SetupText(
            text = stringResource(R.string.lock_next),
            style = KoreTheme.typography.label.copy(fontWeight = FontWeight.SemiBold),
            color = colors.onAccent,
        )
        // contentDescription is null because the text label already names the action, so
        // accessibility services treat the icon as decorative.
        SetupIcon(
            vector = TablerIcons.Check,
            contentDescription = null,
            tint = colors.onAccent,
            modifier = Modifier
                .padding(start = dimens.spaceSm)
                .size(dimens.iconSize),
        )
    }
}

/**
 * Thin pass-through to Text so every label on this screen is drawn the same way.
 */
@Composable
private fun SetupText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Text(text = text, style = style, color = color, modifier = modifier)
}

/**
 * Pass-through to Icon with the tint supplied by the caller.
 */
@Composable
private fun SetupIcon(
    vector: ImageVector,
    contentDescription: String?,
    tint: Color,
    modifier: Modifier = Modifier,
) {
    Icon(imageVector = vector, contentDescription = contentDescription, tint = tint, modifier = modifier)
}

/** The wizard's steps, in order: pick the type, enter the secret, repeat it. */
private enum class SetupStep { TYPE, ENTER, CONFIRM }
