package com.quaderix.zytC.ui.recommend.fragment.recommend

/**
 * Bundle keys for the two fragment parameters.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
