package com.quaderix.zytC.ui.dialog

/**
 * File-private argument keys; code outside this file cannot refer to them.
 */
private const val PAY_MONEY = "payMoney"

private const val DEFAULT_TYPE = "defaultType"
