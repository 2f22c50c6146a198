/*
 * Converts between LocalDate and ISO yyyy-MM-dd day-key strings, then derives month keys and month
 * ranges from valid keys.
 */
package top.role.android.core.model.note

import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

object DayKey {
    private val formatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

    fun today(): String {
        return format(LocalDate.now())
    }

    fun format(date: LocalDate): String {
        return date.format(formatter)
    }

    /**
     * Trims the input and returns null on any parse failure, which isValid relies on.
     */
    fun parse(dayKey: String): LocalDate? {
        return try {
            LocalDate.parse(dayKey.trim(), formatter)
        } catch (e: Throwable) {
            null
        }
    }

    fun isValid(dayKey: String): Boolean {
        return parse(dayKey) != null
    }

    /**
     * Throws IllegalArgumentException for an invalid key instead of returning null.
     */
    fun monthKey(dayKey: String): String {
        val date = parse(dayKey)
            ?: throw IllegalArgumentException("Invalid dayKey: $dayKey")
        // YearMonth.toString gives the yyyy-MM form.
        return YearMonth.from(date).toString()
    }

    fun monthRange(dayKey: String): MonthRange {
        val date = parse(dayKey)
            ?: throw IllegalArgumentException("Invalid dayKey: $dayKey")
        val month = YearMonth.from(date)
        // Half-open range from the first of the month to the first of the next; December rolls
        // into the next year.
        return MonthRange(
            start = format(month.atDay(1)),
            endExclusive = format(month.plusMonths(1).atDay(1)),
        )
    }

    data class MonthRange(
        val start: String,
        val endExclusive: String,
    )
}
