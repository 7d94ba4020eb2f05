package com.bravalin.insaitjoyball.zhutian.ui.screen

// items() 默认的 contentType：始终返回 null。
object NullContentType : (Any?) -> Any? {
    /**
     * Every item gets null, so no item has its own content type.
     */
    override fun invoke(item: Any?): Any? = null
}
