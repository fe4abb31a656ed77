/*
 * Enumerates the data kinds an input box shows, each with an integer code.
 */
package com.brivalor.inputboxview.enum_

/**
 * @Description: 输入框显示的数据类型
 */
enum class InputDataType(val type: Int) {
    NUMBER(0),
    //数字键盘，以密文显示
    NUMBER_PASSWORD(1),
    //字母加数字
    TEXT(2),
    TEXT_PASSWORD(3)

}
