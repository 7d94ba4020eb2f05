/*
 * Lists the toast severities that InkToastHost maps to background colors.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

enum class InkToastType {
    INFO, SUCCESS, WARNING, ERROR
}
