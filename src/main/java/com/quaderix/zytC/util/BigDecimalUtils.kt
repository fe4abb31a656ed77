/*
 * Formats amounts that arrive as strings, through BigDecimal and a DecimalFormat set to half-up
 * rounding.
 */
package com.quaderix.zytC.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

object BigDecimalUtils {
    /**
     * Formats an amount with [pattern]: money by default with two decimals ("12.5" gives
     * "12.50"); "0" gives whole numbers for scores. A null or unreadable amount counts as 0.
     */
    @JvmStatic
    fun decimalFormatMoney(money: String?, pattern: String = "0.00"): String {
        val value = try {
            BigDecimal(money?.trim() ?: "0")
        } catch (e: NumberFormatException) {
            // Text BigDecimal cannot parse, such as "abc", becomes 0 and formats as "0.00".
            BigDecimal.ZERO
        }
        // HALF_UP turns 12.345 into "12.35", and with pattern "0" turns 7.5 into "8".
        // DecimalFormat(pattern) uses the default locale's symbols.
        return DecimalFormat(pattern).apply { roundingMode = RoundingMode.HALF_UP }.format(value)
    }
}
