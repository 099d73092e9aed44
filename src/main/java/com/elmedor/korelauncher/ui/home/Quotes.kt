/*
 * Picks one quote from a fixed in-memory list based on the current calendar year and day. Every
 * call on the same local day returns the same quote.
 */
package com.elmedor.korelauncher.ui.home

import java.util.Calendar

/** Built-in motivational quotes; one is shown per day (stable seed). */
object Quotes {
    /**
     * The daily pick is made by position in this list, so reordering, adding or removing entries
     * changes which quote a given day shows.
     */
    private val all = listOf(
        Quote("Simplicity is the ultimate sophistication.", "Leonardo da Vinci"),
        Quote("Well done is better than well said.", "Benjamin Franklin"),
        Quote("The secret of getting ahead is getting started.", "Mark Twain"),
        Quote("What you do every day matters more than what you do once in a while.", "Gretchen Rubin"),
        Quote("Focus is saying no to a thousand good ideas.", "Steve Jobs"),
        Quote("Action is the foundational key to all success.", "Pablo Picasso"),
        Quote("It always seems impossible until it's done.", "Nelson Mandela"),
        Quote("Quality means doing it right when no one is looking.", "Henry Ford"),
        Quote("The future depends on what you do today.", "Mahatma Gandhi"),
        Quote("Make each day your masterpiece.", "John Wooden"),
        Quote("Discipline is choosing between what you want now and what you want most.", "Augusta F. Kantra"),
        Quote("小さな一歩が大きな旅になる。", "Kore"), // "A small step becomes a big journey."
        Quote("Start where you are. Use what you have. Do what you can.", "Arthur Ashe"),
        Quote("Calm mind brings inner strength and self-confidence.", "Dalai Lama"),
        Quote("Do the hard things first.", "Unknown"),
    )

    /**
     * Reads the date in the default time zone on every call, so the choice changes at local
     * midnight.
     */
    fun today(): Quote {
        // Stable per calendar day.
        val c = Calendar.getInstance()
        // Day of year never exceeds 366, so multiplying the year by 1000 gives each day of a year
        // its own seed. Consecutive days within a year then land on consecutive indices.
        val seed = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR)
        // The extra addition and second modulo keep the index between 0 and size minus one even if
        // the seed is negative. With 15 quotes, seed -4 gives -4, then 11, then index 11. Seed 31
        // gives index 1.
        return all[((seed % all.size) + all.size) % all.size]
    }
}
