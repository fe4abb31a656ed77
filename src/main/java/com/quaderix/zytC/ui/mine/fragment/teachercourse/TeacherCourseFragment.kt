/*
 * Declares two string keys that are visible only within this file.
 */
package com.quaderix.zytC.ui.mine.fragment.teachercourse

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
