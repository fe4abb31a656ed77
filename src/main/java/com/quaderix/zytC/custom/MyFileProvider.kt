/*
 * Empty FileProvider subclass; all content URI behavior comes from the androidx FileProvider base
 * class.
 */
package com.quaderix.zytC.custom

import android.annotation.SuppressLint
import androidx.core.content.FileProvider

@SuppressLint("Registered")
class MyFileProvider : FileProvider()
