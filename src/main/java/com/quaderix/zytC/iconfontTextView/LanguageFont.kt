/*
 * Picks a font asset path from Lingver's current language on every call. Each loaded Typeface is
 * cached by path under a lock.
 */
package com.quaderix.zytC.iconfontTextView

import android.content.Context
import android.graphics.Typeface
import com.yariksoffice.lingver.Lingver
import java.util.Locale

/**
 * The font of the app's language: Jomolhari for Tibetan ("bo"), ctbiaoSongsj otherwise; each
 * loaded once from assets.
 */
internal object LanguageFont {
    private val typefaces = HashMap<String, Typeface>()

    fun typeface(context: Context): Typeface? {
        val path = if (Lingver.getInstance().getLanguage() == Locale("bo").language) "font/Jomolhari.ttf"
        else "font/ctbiaoSongsj.ttf"
        return synchronized(typefaces) {
            typefaces[path] ?: try {
                Typeface.createFromAsset(context.applicationContext.assets, path).also { typefaces[path] = it }
            } catch (e: RuntimeException) {
                // A failed load is not cached, so the next call tries again; callers keep their
                // default font on null.
                null
            }
        }
    }
}
