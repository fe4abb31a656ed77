/*
 * Applies an in-app language choice to Android contexts. A saved integer picks system, English,
 * Chinese or Japanese; setApplicationLanguage resolves it to a Locale and installs it as the
 * default and in the configuration, and setLocal is the entry point that returns the context to
 * use. getLocalSaveLanguage turns the same choice into a language tag string, while getAppLocale
 * and getSystemLocale report the current process and device locales.
 */
package com.quaderix.zytC.util

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.util.DisplayMetrics
import android.util.Log
import java.util.Locale

class LocalManageUtil {
    companion object {
        //保存设置的语言
        fun saveSelectLanguage(context: Context, select: Int) {
            // The same key is read back by getSetLanguageLocale, where a missing value counts as
            // 0, meaning follow the system.
            putSpValue(key = "sp_key_language", value = select)
            //改变app的语言
            setApplicationLanguage(context)
        }

        fun setLocal(context: Context): Context {
            return setApplicationLanguage(context)
        }

        fun setApplicationLanguage(context: Context): Context {
            val resources: Resources = context.resources
            val dm: DisplayMetrics = resources.displayMetrics
            val config: android.content.res.Configuration = resources.configuration
            // 获取设置的语言,先获取自己app内设置的语言，然后获取系统的语言，
            // 是否需要内设置语言  / 使用 系统默认的
            val locale = getSetLanguageLocale(context)
            Log.d("SNN", "修改的 语言 : ${locale.language}")
            // From API 24 the locale list and process defaults are set and a new context is
            // returned, so callers must use the returned context; older versions update the
            // resources in place and return the same context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val localeList = LocaleList(locale)
                LocaleList.setDefault(localeList)
                config.setLocales(localeList)
                Locale.setDefault(locale)
                return context.createConfigurationContext(config)
            } else {
                config.locale = locale
                resources.updateConfiguration(config, dm)
            }

            return context
        }
        //获取应用内设置的语言
        private fun getSetLanguageLocale(context: Context): Locale {
            val result = getSpValue(context = context, key = "sp_key_language", default = 0)
            // Stored codes map as 0 to system, 1 to English, 2 to Chinese, 3 to Japanese; any
            // other value, such as 5, also gives Chinese.
            return when (result) {
                0 ->
                    // 获取系统的locale
                    getSystemLocale()
                1 -> Locale.ENGLISH
                2->{
                    Locale.CHINESE
                }
                3->{
                    Locale.JAPANESE
                }
                else -> {
                    // 中文
                    Locale.CHINESE
                }
            }
        }
        fun getAppLocale(): Locale {
            val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Takes the first entry of the default locale list, which setApplicationLanguage
                // replaces on API 24 and up.
                LocaleList.getDefault()[0]
            } else {
                Locale.getDefault()
            }
            Log.d("SNN", " 版本 获取 getLanguage : ${locale.language}")
            return locale
        }
        fun getSystemLocale(): Locale {
            // Reads the system resources rather than the app's, so it reports the device language;
            // the process default is only logged.
            val locale = Resources.getSystem().configuration.locale
            val defaultLocale = Locale.getDefault()
            Log.d("SNN", "系统获取  ：getLanguage : ${defaultLocale.language}")
            return locale
        }


        fun getLocalSaveLanguage(context: Context): String {
            val language = getSetLanguageLocale(context).language
            // Turns the language into a tag, with Chinese becoming "zh-CN"; another system
            // language, such as French, passes through as its own code "fr".
            return when (language) {
                Locale.ENGLISH.language -> {
                    "en"
                }
                Locale.CHINESE.language -> {
                    "zh-CN"
                }
                Locale.JAPANESE.language -> {
                    "ja"
                }
                else -> {
                    language
                }
            }
        }
    }
}
