/*
 * Defines the launcher's type scale and the font families it can use, and maps each clock style
 * setting to a family. Most families are built from one variable font file that is pinned to a
 * fixed set of weights, and the display faces are loaded from a single file each. koreTypography
 * turns a family and a user scale into a full KoreTypography. DefaultKoreTypography is the
 * unscaled Inter version and backs LocalKoreTypography when nothing else is provided. The clock
 * family chosen through clockFontFamilyFor is passed to koreTypography by callers not shown here.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.ClockStyle

/**
 * Kore's type scale. Themes may keep the defaults or override any of these to
 * change the launcher's type character.
 */
data class KoreTypography(
    val clock: TextStyle,
    val clockDate: TextStyle,
    val titleLarge: TextStyle,
    val title: TextStyle,
    val body: TextStyle,
    val bodyMuted: TextStyle,
    val label: TextStyle,
    val caption: TextStyle,
)

/** Resolves a chosen [ClockStyle] to the font family its clock is drawn with. */
fun clockFontFamilyFor(style: ClockStyle): FontFamily = when (style) {
    /**
     * Because this when is used as an expression over the enum, it must be exhaustive, so adding a
     * ClockStyle constant fails to compile until it gets a branch here.
     */
    ClockStyle.PANCHANG -> panchangFamily
    ClockStyle.SF_NUMERIC -> SFNumericFamily
    ClockStyle.SF_SOFT -> SFSoftNumericFamily
    ClockStyle.SF_ROUNDED -> SFRoundedNumericFamily
    ClockStyle.SF_RAIL -> SFRailNumericFamily
    ClockStyle.SF_RAIL_ROUNDED -> SFRailRoundedNumericFamily
    ClockStyle.SF_STENCIL -> SFStencilNumericFamily
    ClockStyle.SF_ADAPTIVE -> SFAdaptiveNumericFamily
    ClockStyle.SF_ADAPTIVE_SOFT -> SFAdaptiveSoftNumericFamily
    ClockStyle.SF_COMPACT -> SFCompactSoftFamily
    ClockStyle.NEW_YORK -> NewYorkNumericFamily
    ClockStyle.NEW_YORK_SOFT -> NewYorkSoftNumericFamily
    ClockStyle.ADT_SLAB -> ADTSlabNumericFamily
    ClockStyle.ADT_SLAB_SOFT -> ADTSlabSoftNumericFamily
    ClockStyle.ROUNDED -> manropeFamily
    ClockStyle.TALL -> spaceGroteskFamily
    ClockStyle.SERIF -> loraFamily
    /**
     * LIGHT and DEFAULT both resolve to interFamily, so switching between them changes no glyphs.
     */
    ClockStyle.LIGHT -> interFamily
    ClockStyle.DISPLAY -> bebasNeueFamily
    ClockStyle.STACKED -> BlackStackedFamily
    ClockStyle.NUNITO -> nunitoFamily
    ClockStyle.PANDORA -> SuperPandoraFamily
    ClockStyle.LED -> LedDisplayFamily
    ClockStyle.DEFAULT -> interFamily
}

// Inter instance pinned to a single weight via the variable font's weight axis.
@OptIn(ExperimentalTextApi::class)
private fun interFont(w: Int) = Font(
    R.font.inter_variable,
    FontWeight(w),
    variationSettings = FontVariation.Settings(FontVariation.weight(w)),
)

/**
 * Top-level properties initialize in file order, so this must stay above DefaultKoreTypography,
 * which reads it during its own initialization. It yields the same five pinned weights that
 * variableFamily would build from the same file.
 */
val interFamily: FontFamily = FontFamily(interFont(300), interFont(400), interFont(500), interFont(600), interFont(700))

// Builds a family from one variable font file, with an instance for each weight
// from 300 to 700 set on the weight axis.
@OptIn(ExperimentalTextApi::class)
private fun variableFamily(res: Int): FontFamily = FontFamily(
    listOf(300, 400, 500, 600, 700).map { w ->
        Font(res, FontWeight(w), variationSettings = FontVariation.Settings(FontVariation.weight(w)))
    },
)

/**
 * With instances at 300 to 700, every weight the styles ask for gets an exact match; a weight
 * outside that range, such as 800, falls back through Compose's nearest-weight matching, which
 * picks 700.
 */
val manropeFamily: FontFamily = variableFamily(R.font.manrope_variable)
val loraFamily: FontFamily = variableFamily(R.font.lora_variable)
val spaceGroteskFamily: FontFamily = variableFamily(R.font.space_grotesk_variable)
val nunitoFamily: FontFamily = variableFamily(R.font.nunito_variable)

// Single-file display faces, loaded with the default weight.
val bebasNeueFamily: FontFamily = FontFamily(Font(R.font.bebas_neue))
/**
 * Each single-file family has only one normal-weight font, so the clock's requested weight 300 and
 * the title's 700 both resolve to that font, and Compose may synthesize a bolder look for the
 * heavier request.
 */
val AislingFamily: FontFamily = FontFamily(Font(R.font.saiyan_sans))
val whispersFamily: FontFamily = FontFamily(Font(R.font.a_dash_of_salt))
val GondensFamily: FontFamily = FontFamily(Font(R.font.bebas_neue))
val BlackStackedFamily: FontFamily = FontFamily(Font(R.font.bethoven))
val SuperPandoraFamily: FontFamily = FontFamily(
    Font(R.font.super_pandora),
)

val BlackGothicsFamily: FontFamily = FontFamily(Font(R.font.black_gothics))

val LedDisplayFamily: FontFamily = FontFamily(Font(R.font.the_led_display))

/**
 * The file is registered without a weight, so it counts as the normal weight in matching, whatever
 * its name suggests.
 */
val panchangFamily: FontFamily = FontFamily(Font(R.font.panchang_semibold))

// Numeric clock faces, each a variable font spread over the standard weights.
val SFNumericFamily: FontFamily = variableFamily(R.font.sf_numeric)
/**
 * Each call builds five Font entries over one resource, and the weight axis setting selects the
 * rendered instance.
 */
val SFSoftNumericFamily: FontFamily = variableFamily(R.font.sf_soft_numeric)
val SFRoundedNumericFamily: FontFamily = variableFamily(R.font.sf_rounded_numeric)
val SFRailNumericFamily: FontFamily = variableFamily(R.font.sf_rail_numeric)
val SFRailRoundedNumericFamily: FontFamily = variableFamily(R.font.sf_rail_rounded_numeric)
val SFStencilNumericFamily: FontFamily = variableFamily(R.font.sf_stencil_numeric)
val SFAdaptiveNumericFamily: FontFamily = variableFamily(R.font.sf_adaptive_numeric)
val SFAdaptiveSoftNumericFamily: FontFamily =
    variableFamily(R.font.sf_adaptive_soft_numeric)
val SFCompactSoftFamily: FontFamily = variableFamily(R.font.sf_compact_soft)
val NewYorkNumericFamily: FontFamily = variableFamily(R.font.new_york_numeric)
val NewYorkSoftNumericFamily: FontFamily = variableFamily(R.font.new_york_soft_numeric)
val ADTSlabNumericFamily: FontFamily = variableFamily(R.font.adt_slab_numeric)
val ADTSlabSoftNumericFamily: FontFamily = variableFamily(R.font.adt_slab_soft_numeric)

/**
 * Styles are passed by position, so their order must match the KoreTypography constructor. These
 * values equal koreTypography(interFamily, 1f).
 */
val DefaultKoreTypography: KoreTypography = KoreTypography(
    TextStyle(fontSize = 72.sp, fontWeight = FontWeight(300), fontFamily = interFamily, letterSpacing = (-2).sp, lineHeight = 76.sp),
    TextStyle(fontSize = 16.sp, fontWeight = FontWeight(500), fontFamily = interFamily, letterSpacing = 0.2.sp, lineHeight = 20.sp),
    TextStyle(fontSize = 28.sp, fontWeight = FontWeight(700), fontFamily = interFamily, letterSpacing = (-0.5).sp, lineHeight = 34.sp),
    TextStyle(fontSize = 18.sp, fontWeight = FontWeight(600), fontFamily = interFamily, lineHeight = 24.sp),
    TextStyle(fontSize = 15.sp, fontWeight = FontWeight(400), fontFamily = interFamily, lineHeight = 21.sp),
    TextStyle(fontSize = 14.sp, fontWeight = FontWeight(400), fontFamily = interFamily, lineHeight = 20.sp),
    TextStyle(fontSize = 12.sp, fontWeight = FontWeight(500), fontFamily = interFamily, letterSpacing = 0.1.sp, lineHeight = 15.sp),
    TextStyle(fontSize = 11.sp, fontWeight = FontWeight(500), fontFamily = interFamily, lineHeight = 14.sp),
)

/**
 * A static local means that providing a different KoreTypography recomposes everything inside the
 * provider, not only the readers. Composables outside any provider get the unscaled Inter
 * defaults.
 */
val LocalKoreTypography: ProvidableCompositionLocal<KoreTypography> = staticCompositionLocalOf { DefaultKoreTypography }

/** Builds the typography for [family], with sizes scaled by [scale] clamped to 0.7–1.6. */
fun koreTypography(family: FontFamily, scale: Float): KoreTypography {
    // Out-of-range scales are clamped, not rejected. For example, 2.0 becomes 1.6, so the clock is
    // 72 × 1.6 = 115.2sp with a 121.6sp line height, and 0.5 becomes 0.7, so the clock is 50.4sp.
    val s = scale.coerceIn(0.7f, 1.6f)
    // Only fontSize and lineHeight are multiplied. Letter spacing and weights stay fixed, so at s
    // = 1.6 the clock's −2sp tracking is relatively looser than at 1.0. The positional order must
    // match the constructor, exactly as DefaultKoreTypography's does.
    return KoreTypography(
        TextStyle(fontSize = (72f * s).sp, fontWeight = FontWeight(300), fontFamily = family, letterSpacing = (-2).sp, lineHeight = (76f * s).sp),
        TextStyle(fontSize = (16f * s).sp, fontWeight = FontWeight(500), fontFamily = family, letterSpacing = 0.2.sp, lineHeight = (20f * s).sp),
        TextStyle(fontSize = (28f * s).sp, fontWeight = FontWeight(700), fontFamily = family, letterSpacing = (-0.5).sp, lineHeight = (34f * s).sp),
        TextStyle(fontSize = (18f * s).sp, fontWeight = FontWeight(600), fontFamily = family, lineHeight = (24f * s).sp),
        TextStyle(fontSize = (15f * s).sp, fontWeight = FontWeight(400), fontFamily = family, lineHeight = (21f * s).sp),
        TextStyle(fontSize = (14f * s).sp, fontWeight = FontWeight(400), fontFamily = family, lineHeight = (20f * s).sp),
        TextStyle(fontSize = (12f * s).sp, fontWeight = FontWeight(500), fontFamily = family, letterSpacing = 0.1.sp, lineHeight = (15f * s).sp),
        TextStyle(fontSize = (11f * s).sp, fontWeight = FontWeight(500), fontFamily = family, lineHeight = (14f * s).sp),
    )
}
