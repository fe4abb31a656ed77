/*
 * Filters a value into a new ArrayList of the elements of type T, returning null unless it is a
 * List.
 */
package com.quaderix.zytC.util

inline fun <reified T : Any> Any.toList(): ArrayList<T>? {
    var list: ArrayList<T>? = null
    if (this is List<*>) {
        val result = ArrayList<T>()
        this.map { if (it is T) result.add(it) }
        list = result
    }
    return list
}
