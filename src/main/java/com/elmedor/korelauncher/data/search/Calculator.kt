/*
 * Evaluates arithmetic text and formats the numeric result as a string. Each evaluate call builds
 * a new Parser whose pos cursor moves left to right through the precedence levels: parseExpression
 * for + and -, parseTerm for * / %, parseFactor for ^, and parsePrimary for signs, parentheses and
 * numbers. A parse error, NaN or infinity makes evaluate return null. looksLikeExpression is a
 * cheap character filter that a caller can apply before evaluate.
 */
package com.elmedor.korelauncher.data.search

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToLong

/**
 * Arithmetic evaluator (recursive descent). Supports + - * / % ^, parentheses, unary minus, and decimals.
 */
object Calculator {

    /** Returns a formatted result, or null if [input] is not a valid expression. */
    fun evaluate(input: String): String? = try {
        val value = Parser(input).parse()
        // Division by zero gives infinity or NaN rather than throwing, so it is caught here; for
        // example "1/0" returns null.
        if (value.isNaN() || value.isInfinite()) null else format(value)
    } catch (e: Exception) {
        null
    }

    /** Whether the query looks like an expression worth attempting calculation on. */
    fun looksLikeExpression(input: String): Boolean {
        val q = input.trim()
        // Single characters such as "5" or "+" are rejected; "1+" passes this filter but still
        // fails in evaluate.
        if (q.length < 2) return false
        // Must contain a digit and an operator, and be made of arithmetic chars.
        val hasDigit = q.any { it.isDigit() }
        val hasOp = q.any { it in "+-*/%^" }
        val onlyMath = q.all { it.isDigit() || it in "+-*/%^(). " }
        return hasDigit && hasOp && onlyMath
    }

    private fun format(v: Double): String {
        // Round to six decimals and drop a trailing ".0" for whole numbers.
        val rounded = if (abs(v * 1e6) < Long.MAX_VALUE.toDouble()) (v * 1e6).roundToLong() / 1e6 else v
        return if (rounded == rounded.toLong().toDouble()) rounded.toLong().toString() else rounded.toString()
    }

    private class Parser(private val text: String) {
        private var pos = 0

        fun parse(): Double {
            val r = parseExpression()
            skipSpaces()
            // Trailing input that was not parsed, such as "2 3" or "1)", is an error rather than
            // being ignored.
            if (pos < text.length) throw IllegalArgumentException("Unexpected: ${text[pos]}")
            return r
        }

        private fun parseExpression(): Double {
            var result = parseTerm()
            while (true) {
                skipSpaces()
                when (peek()) {
                    '+' -> { pos++; result += parseTerm() }
                    '-' -> { pos++; result -= parseTerm() }
                    else -> return result
                }
            }
        }

        private fun parseTerm(): Double {
            var result = parseFactor()
            while (true) {
                skipSpaces()
                when (peek()) {
                    '*' -> { pos++; result *= parseFactor() }
                    '/' -> { pos++; result /= parseFactor() }
                    '%' -> { pos++; result %= parseFactor() }
                    else -> return result
                }
            }
        }

        private fun parseFactor(): Double {
            var base = parsePrimary()
            skipSpaces()
            if (peek() == '^') {
                pos++
                // Right-associative: exponent binds to a full factor.
                val exp = parseFactor()
                base = base.pow(exp)
            }
            return base
        }

        private fun parsePrimary(): Double {
            skipSpaces()
            // Signs attach to the primary before ^ is applied, so "-2^2" gives 4, not -4.
            if (peek() == '-') { pos++; return -parsePrimary() }
            if (peek() == '+') { pos++; return parsePrimary() }
            if (peek() == '(') {
                pos++
                val v = parseExpression()
                skipSpaces()
                if (peek() != ')') throw IllegalArgumentException("Missing )")
                pos++
                return v
            }
            // Number
            val start = pos
            while (pos < text.length && (text[pos].isDigit() || text[pos] == '.')) pos++
            if (pos == start) throw IllegalArgumentException("Expected number")
            return text.substring(start, pos).toDouble()
        }

        private fun skipSpaces() { while (pos < text.length && text[pos] == ' ') pos++ }
        private fun peek(): Char? = if (pos < text.length) text[pos] else null
    }
}
