/*
 * Reads, writes, removes and clears values in a SharedPreferences file chosen by name and opened
 * in private mode. The file name and context have defaults, so callers usually pass only a key.
 * Each function looks the file up again on every call. Writes, removals and clears go through
 * apply, so later reads in the same process see the change at once while the disk write happens in
 * the background.
 */
package com.quaderix.zytC.util

import android.content.Context
import com.quaderix.zytC.MyApp

/**
 * 获取保存在Sp里面的数据
 */
@JvmOverloads
fun <T> getSpValue(
        filename: String = "sp_key",
        context: Context = MyApp.instance,
        key: String,
        default: T
): T {
    // The type of default picks the getter, so a key must be read with a default of the same
    // type it was stored with. A null or other type throws.
    val sharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
    val res: Any? = when (default) {
        is Boolean -> {
            sharedPreferences.getBoolean(key, default)
        }
        is String -> {
            sharedPreferences.getString(key, default)
        }
        is Int -> {
            sharedPreferences.getInt(key, default)
        }
        is Long -> {
            sharedPreferences.getLong(key, default)
        }
        is Float -> {
            sharedPreferences.getFloat(key, default)
        }
        is Set<*> -> {
            sharedPreferences.getStringSet(key, default as Set<String>)
        }
        else -> throw IllegalArgumentException("Unrecognized default value $default")
    }
    return res as T
}

/**
 * 存储数据到Sp中
 */
@JvmOverloads
fun <T> putSpValue(
        filename: String = "sp_key",
        context: Context = MyApp.instance,
        key: String,
        value: T
) {
    val sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
    val editor = sp.edit()
    // The runtime type of value picks the putter. For example, an Int 5 goes through putInt and
    // must later be read with an Int default. A Double or a null value reaches the else branch and
    // throws before anything is written, since apply is never reached.
    when (value) {
        is Boolean -> {
            editor.putBoolean(key, value)
        }
        is String -> {
            editor.putString(key, value)
        }
        is Int -> {
            editor.putInt(key, value)
        }
        is Long -> {
            editor.putLong(key, value)
        }
        is Float -> {
            editor.putFloat(key, value)
        }
        is Set<*> -> {
            editor.putStringSet(key, value as Set<String>)
        }
        else -> throw UnsupportedOperationException("Unrecognized value $value")
    }
    editor.apply()
}

/**
 * 删除Sp中保存的数据
 */
@JvmOverloads
fun removeSpValue(
        filename: String = "sp_key",
        context: Context = MyApp.instance,
        key: String
) {
    val sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
    // Only the given key is dropped; other keys in the same file stay.
    sp.edit().remove(key).apply()
}

/**
 * 清空Sp中保存的数据
 */
@JvmOverloads
fun clearSpValue(
        filename: String = "sp_key",
        context: Context = MyApp.instance
) {
    val sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
    // Empties only the named file; other preference files are untouched.
    sp.edit().clear().apply()
}
