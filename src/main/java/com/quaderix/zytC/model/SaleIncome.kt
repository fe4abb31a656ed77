/*
 * Earnings figures stored as nullable strings, each defaulting to null.
 */
package com.quaderix.zytC.model

data class SaleIncome(
    var earnings: String? = null,//收益
    var last_day: String? = null,//昨日收益
    var day: String? = null


)
