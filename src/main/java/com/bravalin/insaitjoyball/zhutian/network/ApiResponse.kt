/*
 * Wraps a server reply with status flags, a message and optional typed data.
 */
package com.bravalin.insaitjoyball.zhutian.network

data class ApiResponse<T>(
    val success: Boolean = false,
    val code: Int = 0,
    val message: String = "",
    val data: T? = null
) {
    /** 判断请求是否成功：success 为真或 code 为 0 */
    val isSuccess: Boolean get() = success || code == 0
}
