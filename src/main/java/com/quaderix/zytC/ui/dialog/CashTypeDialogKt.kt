/*
 * Public names for the two radio button ids that CashTypeDialog reports as the chosen type.
 */
package com.quaderix.zytC.ui.dialog

import com.quaderix.zytC.R

const val CASH_TYPE_WX = R.id.rbWx
const val CASH_TYPE_ZFB = R.id.rbZfb
