/*
 * Presents any text as a run of identical dot characters with the same length, for password-style
 * display.
 */
package com.brivalor.inputboxview.listener

class MaskedCharSequence(private val source: CharSequence?) : CharSequence {
    /**
     * Every index yields the dot, whatever the source character.
     */
    override fun get(index: Int): Char {
        return PASSWORD_RIGHT_DOT
    }

    override val length: Int
        get() = source?.length ?: 0

    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
        return source!!.subSequence(startIndex, endIndex)
    }

    companion object {
        private const val PASSWORD_RIGHT_DOT: Char = '\u25CF'
    }
}
