/*
 * Turns a possibly null jackpot into display text by formatting its amount, or gives an empty
 * string when the jackpot or its amount is null.
 */
package app.content.mapping

import se.dravotra.swagger.model.ApiCurrentJackpot
import se.dravotra.tools.formatting.CurrencyFormatter

class JackpotFormatter(private val amountFormatter: CurrencyFormatter) {

    fun format(jackpot: ApiCurrentJackpot?): String =
        jackpot?.amount?.run { amountFormatter.format(this) } ?: ""
}
