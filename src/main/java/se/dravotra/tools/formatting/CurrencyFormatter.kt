/*
 * Formats amounts as text with a comma decimal separator, space grouping and an optional currency
 * suffix after a non-breaking space, dropping a zero fraction.
 */
package se.dravotra.tools.formatting

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

open class CurrencyFormatter constructor(private val locale: Locale) {

    fun format(value: String?): String? {
        return getAmountFromString(value)
    }

    fun formatValue(value: Double, currency: String): String {
        var formatted = ""
        try {
            val symbols = DecimalFormatSymbols.getInstance(locale)
            symbols.decimalSeparator = ','
            symbols.groupingSeparator = ' '

            val format = DecimalFormat("#,##0.00", symbols)
            format.groupingSize = 3
            format.isGroupingUsed = true

            val formattedValueWithCurrency = if (!currency.isBlank()) {
                format.format(value) + "\u00A0" + currency
            } else {
                format.format(value)
            }
            // Strips any ",00" text, so 1234.0 with "kr" becomes "1 234 kr", while 12.5 keeps
            // "12,50 kr".
            formatted = formattedValueWithCurrency.replace(",00", "")

        } catch (e: Exception) {
            // A value that cannot be formatted yields an empty string
        }

        return formatted
    }

    /**
     * Null gives an empty string, while "-" and text already ending in the currency pass through
     * unformatted.
     */
    fun getAmountFromString(value: String?, currency: String = "kr"): String? {
        if (value == null) {
            return ""
        }
        if ("-" == value) {
            return value
        }
        if (currency.isNotEmpty() && value.endsWith(currency)) {
            return value
        }
        val amount = parseAmount(value)
        return formatValue(amount, currency)
    }

    fun parseAmount(value: String?): Double {

        // Commas become dots before parsing, so "12,5" reads as 12.5. Text that still fails, such
        // as "abc", gives 0.0, which formats as "0 kr".
        return value?.replace(',', '.')?.toDoubleOrNull() ?: 0.0
    }

}
