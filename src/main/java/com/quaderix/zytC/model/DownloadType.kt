/*
 * Integer codes stored in DownloadInfo.type to say what kind of item it is.
 */
package com.quaderix.zytC.model

object DownloadType {
    const val Dir:Int=0
    const val AUDIO:Int=1
    const val Video:Int=2
    const val File:Int=3
}
