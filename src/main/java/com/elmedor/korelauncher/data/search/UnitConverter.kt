/*
 * Converts a typed query such as "5 kg to lb" into a result string like "11.023113 lb", or returns
 * null. convert matches the query against PATTERN and looks up both unit tokens, lowercased, in
 * the read-only UNITS table. It rejects unknown units or units from different categories. Linear
 * units are scaled through their category's base unit, while temperature goes through Celsius in
 * convertTemperature. The number is then rounded and trimmed by format.
 */
package com.elmedor.korelauncher.data.search

import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * On-device unit conversion for queries such as "5 kg to lb" or "30c to f". Strategy: every unit
 * is described as a factor to a per-category base unit (m / g / L / byte). Temperature is affine
 * and handled separately.
 */
object UnitConverter {

    private enum class Category { LENGTH, MASS, TEMPERATURE, VOLUME, DATA }

    /** [factor] converts this unit to its category's base unit; temperature is routed by [display] instead. */
    private data class Unit(val category: Category, val factor: Double, val display: String)

    /**
     * Group 1 is the number, with an optional minus sign and decimals but no exponent or leading
     * dot. Groups 2 and 3 are unit tokens. No space is needed between number and unit, so "30c to
     * f" matches.
     */
    private val PATTERN =
        Regex("^\\s*(-?\\d+(?:\\.\\d+)?)\\s*([a-zA-Z°\"']+)\\s*(?:to|in|->|>|=)\\s*([a-zA-Z°\"']+)\\s*$", RegexOption.IGNORE_CASE)

    /**
     * Every key is lowercase because convert lowercases tokens before lookup, so "KB", "Kb" and
     * "kb" all resolve to the same entry.
     */
    private val UNITS: Map<String, Unit> = buildMap {
        /**
         * Each helper registers every alias name under one shared Unit, so all spellings of a unit
         * carry the same factor and display.
         */
        fun len(factor: Double, display: String, vararg names: String) = names.forEach { put(it, Unit(Category.LENGTH, factor, display)) }
        fun mass(factor: Double, display: String, vararg names: String) = names.forEach { put(it, Unit(Category.MASS, factor, display)) }
        fun vol(factor: Double, display: String, vararg names: String) = names.forEach { put(it, Unit(Category.VOLUME, factor, display)) }
        fun data(factor: Double, display: String, vararg names: String) = names.forEach { put(it, Unit(Category.DATA, factor, display)) }

        // Length → meter
        len(0.001, "mm", "mm", "millimeter", "millimeters", "millimetre", "millimetres")
        len(0.01, "cm", "cm", "centimeter", "centimeters", "centimetre", "centimetres")
        len(1.0, "m", "m", "meter", "meters", "metre", "metres")
        len(1000.0, "km", "km", "kilometer", "kilometers", "kilometre", "kilometres")
        /**
         * The quote aliases let inputs like 12" or 6' parse, since PATTERN allows both characters
         * in unit tokens.
         */
        len(0.0254, "in", "in", "inch", "inches", "\"")
        len(0.3048, "ft", "ft", "foot", "feet", "'")
        len(0.9144, "yd", "yd", "yard", "yards")
        len(1609.344, "mi", "mi", "mile", "miles")
        len(1852.0, "nmi", "nmi", "nauticalmile", "nauticalmiles")

        // Mass → gram
        mass(0.001, "mg", "mg", "milligram", "milligrams")
        mass(1.0, "g", "g", "gram", "grams")
        mass(1000.0, "kg", "kg", "kilogram", "kilograms")
        mass(28.349523, "oz", "oz", "ounce", "ounces")
        mass(453.59237, "lb", "lb", "lbs", "pound", "pounds")
        mass(6350.29318, "st", "st", "stone", "stones")
        mass(1_000_000.0, "t", "t", "ton", "tons", "tonne", "tonnes")

        // Temperature (offset units): tag them so they're routed to the affine path.
        put("c", Unit(Category.TEMPERATURE, 1.0, "°C")); put("celsius", Unit(Category.TEMPERATURE, 1.0, "°C")); put("°c", Unit(Category.TEMPERATURE, 1.0, "°C"))
        put("f", Unit(Category.TEMPERATURE, 1.0, "°F")); put("fahrenheit", Unit(Category.TEMPERATURE, 1.0, "°F")); put("°f", Unit(Category.TEMPERATURE, 1.0, "°F"))
        put("k", Unit(Category.TEMPERATURE, 1.0, "K")); put("kelvin", Unit(Category.TEMPERATURE, 1.0, "K"))

        // Volume → liter
        vol(0.001, "ml", "ml", "milliliter", "milliliters", "millilitre", "millilitres")
        vol(1.0, "l", "l", "liter", "liters", "litre", "litres")
        vol(3.785411, "gal", "gal", "gallon", "gallons")
        vol(0.946353, "qt", "qt", "quart", "quarts")
        vol(0.473176, "pt", "pt", "pint", "pints")
        vol(0.236588, "cup", "cup", "cups")
        vol(0.0295735, "floz", "floz", "fluidounce", "fluidounces")

        // Data → byte (binary)
        data(1.0, "B", "b", "byte", "bytes")
        data(1024.0, "KB", "kb", "kilobyte", "kilobytes")
        data(1024.0 * 1024.0, "MB", "mb", "megabyte", "megabytes")
        data(1024.0 * 1024.0 * 1024.0, "GB", "gb", "gigabyte", "gigabytes")
        data(1024.0 * 1024.0 * 1024.0 * 1024.0, "TB", "tb", "terabyte", "terabytes")
    }

    fun convert(query: String): String? {
        val m = PATTERN.matchEntire(query.trim()) ?: return null
        val value = m.groupValues[1].toDoubleOrNull() ?: return null
        val from = UNITS[m.groupValues[2].lowercase()] ?: return null
        val to = UNITS[m.groupValues[3].lowercase()] ?: return null
        // Mixing categories, as in "5 kg to m", yields null rather than a result.
        if (from.category != to.category) return null

        val result = if (from.category == Category.TEMPERATURE) {
            convertTemperature(value, from.display, to.display)
        } else {
            // Multiplying converts to the base unit and dividing converts out of it. For example,
            // 5 kg gives 5 × 1000 = 5000 g, and 5000 / 453.59237 ≈ 11.0231131 lb.
            value * from.factor / to.factor
        }
        return "${result.format()} ${to.display}"
    }

    /**
     * The input is normalized to Celsius first, then converted to the target unit; the else
     * branches cover °C. For example, 30 °C gives 30 × 9 / 5 + 32 = 86 °F.
     */
    private fun convertTemperature(value: Double, fromDisplay: String, toDisplay: String): Double {
        val celsius = when (fromDisplay) {
            "°F" -> (value - 32) * 5.0 / 9.0
            "K" -> value - 273.15
            else -> value
        }
        return when (toDisplay) {
            "°F" -> celsius * 9.0 / 5.0 + 32
            "K" -> celsius + 273.15
            else -> celsius
        }
    }

    /**
     * The value is rounded to six decimal places only when value × 1e6 fits in a Long. Whole
     * results print without ".0", so 86.0 prints as "86". Magnitudes beyond Long range keep
     * Double's own toString.
     */
    private fun Double.format(): String {
        val rounded = if (abs(this * 1_000_000.0) < Long.MAX_VALUE.toDouble()) (this * 1_000_000.0).roundToLong() / 1_000_000.0 else this
        return if (rounded == rounded.toLong().toDouble()) rounded.toLong().toString() else rounded.toString()
    }
}
