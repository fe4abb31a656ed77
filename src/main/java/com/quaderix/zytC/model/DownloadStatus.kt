/*
 * Lifecycle states of a download, each with an explicit integer code.
 */
package com.quaderix.zytC.model

enum class DownloadStatus(val status: Int) {
    Idle(0),
    Prepare(1),
    Wait(2),
    Start(3),
    Stop(4),
    Complete(5),
    Error(6),
    Delete(7),
    File(8);
}
