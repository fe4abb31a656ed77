/*
 * Formats a millisecond duration as zero-padded hours, minutes and seconds joined by spaced
 * colons, so 100 or more hours keeps every digit.
 */
package com.quaderix.zytC.util

fun getTimeFormat(time: Long): String {
    var hh = ""
    var mm = ""
    var ss = ""

    if (time >= 0) {
        val hours: Long = time / (1000 * 3600)
        hh = hours.toString()
        if (hh.length < 2) {
            hh = "0$hh"
        }
        // For 3,725,000 ms: hours 1, minutes 125,000 / 60,000 = 2, seconds 5,000 / 1000 = 5,
        // giving "01 : 02 : 05".
        val minutes = (time - hours * (1000 * 60 * 60)) / (1000 * 60)
        mm = minutes.toString()
        if (mm.length < 2) {
            mm = "0$mm"
        }
        val seconds = (time - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000
        ss = seconds.toString()
        if (ss.length < 2) {
            ss = "0$ss"
        }
    } else {
        return "00:00:00"
    }
    return "$hh : $mm : $ss"
}
