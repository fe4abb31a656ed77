/*
 * Single no-argument callback, onViewScore, for viewing the score.
 */
package com.quaderix.zytC.ui.dialog

interface OnSignListener {
    /**
     * 查看积分
     */
    fun onViewScore()
}
