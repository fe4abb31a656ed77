/*
 * Mutable money and integral amounts, both starting at zero.
 */
package com.quaderix.zytC.model

data class PayResult(
    var money: Double = 0.0,
    var integral: Double = 0.0
)
